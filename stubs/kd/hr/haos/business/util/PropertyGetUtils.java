/* Stand-in for the admin-org app's PropertyGetUtils: the id a basedata field of a record refers to, 0 when empty. */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class PropertyGetUtils {

    public static long getDyBdPropId(DynamicObject object, String property) {
        DynamicObject referenced = object.getDynamicObject(property);
        return referenced == null ? 0L : referenced.getLong("id");
    }
}
