/* Stand-in for the HR base platform's HRObjectUtils: whether a value is null or an empty text or collection. */
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value instanceof String && ((String) value).isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
