/* Stand-in for the HR base platform's HRDynamicObjectUtils: copies the values of the fields two objects share, entries aside. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            if (target.containsProperty(property.getName()) && !(property instanceof EntryProp)) {
                target.set(property.getName(), source.get(property.getName()));
            }
        }
    }
}
