/* Stand-in for the host platform's KDDateUtils: date arithmetic and the system time zone (the JVM's here). */
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class KDDateUtils {

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
