/* Stand-in for the HR base platform's HRArrayUtils: whether an array is null or empty. */
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
