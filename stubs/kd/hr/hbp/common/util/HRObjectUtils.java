/* Stand-in for the HR base platform's HRObjectUtils: null-safe emptiness of any value (null, "", an empty collection, map or array). */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty() || value instanceof Object[] && ((Object[]) value).length == 0;
    }
}
