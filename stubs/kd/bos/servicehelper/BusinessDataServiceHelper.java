/* Stand-in for the host platform's BusinessDataServiceHelper: new empty records of an entity, and typed loads from the host store. */
package kd.bos.servicehelper;

import host.Meta;
import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Meta.type(entityName));
    }
}
