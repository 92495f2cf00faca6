/* Stand-in for the HR base platform's HRDynamicObjectUtils: copies the values of the fields two objects share, entries aside, and compares field values. */
package kd.hr.hbp.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class HRDynamicObjectUtils {

    /** Whether two field values are the same: records by id, numbers by value, others by equals. */
    public static boolean compareValues(Object one, Object other) {
        if (one instanceof DynamicObject && other instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) one).getPkValue()).equals(String.valueOf(((DynamicObject) other).getPkValue()));
        }
        if (one instanceof Number && other instanceof Number) {
            return new BigDecimal(one.toString()).compareTo(new BigDecimal(other.toString())) == 0;
        }
        return one.equals(other);
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            if (target.containsProperty(property.getName()) && !(property instanceof EntryProp)) {
                target.set(property.getName(), source.get(property.getName()));
            }
        }
    }
}
