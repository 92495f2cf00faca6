/* Stand-in for the host platform's StringUtils: null-safe emptiness, blankness and equality. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean equals(String one, String other) {
        return one == null ? other == null : one.equals(other);
    }
}
