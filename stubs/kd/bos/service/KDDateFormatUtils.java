/* Stand-in for the host platform's KDDateFormatUtils: the current user's date format in their time zone; here yyyy-MM-dd in the machine's zone. */
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class KDDateFormatUtils {

    public static DateFormat getUserZoneDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
