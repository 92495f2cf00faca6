/* Stand-in for the admin-org app's TreeAssistUtils: the common prefix of structure long numbers, in whole "!"-separated segments. */
package kd.hr.haos.common.util.tree;

import java.util.List;

public class TreeAssistUtils {

    public static String getCommonPrefixStructLongNumber(List<String> longNumbers) {
        if (longNumbers.isEmpty()) {
            return "";
        }
        String[] prefix = longNumbers.get(0).split("!");
        int length = prefix.length;
        for (String longNumber : longNumbers) {
            String[] segments = longNumber.split("!");
            int same = 0;
            while (same < length && same < segments.length && prefix[same].equals(segments[same])) {
                same++;
            }
            length = same;
        }
        return String.join("!", java.util.Arrays.copyOf(prefix, length));
    }
}
