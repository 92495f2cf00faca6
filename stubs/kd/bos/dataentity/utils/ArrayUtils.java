/* Stand-in for the host platform's ArrayUtils: null-safe emptiness of arrays. */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
