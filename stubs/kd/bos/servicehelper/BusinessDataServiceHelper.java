/* Stand-in for the host platform's BusinessDataServiceHelper: new empty records of an entity, and typed loads by id from the host store. */
package kd.bos.servicehelper;

import host.Meta;
import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Meta.type(entityName));
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return Query.typed(type.getName(), null, new QFilter("id", "in", ids).toArray(), null, -1);
    }
}
