/* Stand-in for the HR base platform's HRDynamicObjectUtils: copies the values of the fields two objects share (or that a map of names pairs), entries aside, compares field values, and gives an object's values by field name (records as their ids, entries as lists of such maps). */
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

    /** Copies each field of the source to the target's field that the map names for it, where the target has that field. */
    public static void copy(DynamicObject source, DynamicObject target, Map<String, String> names) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = names.getOrDefault(property.getName(), property.getName());
            if (target.containsProperty(name) && !(property instanceof EntryProp)) {
                target.set(name, source.get(property.getName()));
            }
        }
    }

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject object) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            Object value = object.get(property.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).stream().map(HRDynamicObjectUtils::convertDynamicObjectToMap).collect(Collectors.toList());
            }
            values.put(property.getName(), value);
        }
        return values;
    }
}
