/* Stand-in for the host platform's KDDateUtils: date arithmetic. */
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;

public class KDDateUtils {

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
