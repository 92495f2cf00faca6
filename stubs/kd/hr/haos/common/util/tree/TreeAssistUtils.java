/* Stand-in for the admin-org app's TreeAssistUtils: the common prefix of structure long numbers. */
package kd.hr.haos.common.util.tree;

import java.util.List;

public class TreeAssistUtils {

    public static String getCommonPrefixStructLongNumber(List<String> longNumbers) {
        if (longNumbers.isEmpty()) {
            return "";
        }
        String prefix = longNumbers.get(0);
        for (String longNumber : longNumbers) {
            int length = 0;
            while (length < prefix.length() && length < longNumber.length() && prefix.charAt(length) == longNumber.charAt(length)) {
                length++;
            }
            prefix = prefix.substring(0, length);
        }
        return prefix;
    }
}
