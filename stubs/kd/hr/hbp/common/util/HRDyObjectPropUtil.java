/* Stand-in for the HR base platform's HRDyObjectPropUtil: the id of a referenced record, or null. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static Long getIdLongObject(DynamicObject object) {
        return object == null ? null : object.getLong("id");
    }

    public static Long getId(DynamicObject object) {
        return getIdLongObject(object);
    }
}
