/* Stand-in for the host platform's kd.bos.util.StringUtils: null-safe emptiness. */
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
