/* Stand-in for the host platform's StringUtils: null-safe emptiness. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
