/* Stand-in for the HR base platform's HRDateTimeUtils: date parsing (yyyy-MM-dd by default), formatting (yyyy-MM-dd by default), adding days and comparing by day, today, the current time and the system's latest date, 2999-12-31. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Whether the two dates fall on the same day. */
    public static boolean dayEquals(Date one, Date other) {
        return one != null && other != null && format(one, "yyyyMMdd").equals(format(other, "yyyyMMdd"));
    }

    /** The date at the start of its day; no date gives none. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        try {
            return parseDate(format(date, "yyyy-MM-dd"), "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Date getSysMaxDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }

    public static Date addDay(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }

    /** Whether the first date falls on a later day than the second. */
    public static boolean dayAfter(Date one, Date other) {
        return truncateDate(one).after(truncateDate(other));
    }

    /** Whether the first date falls on an earlier day than the second. */
    public static boolean dayBefore(Date one, Date other) {
        return truncateDate(one).before(truncateDate(other));
    }

    /** Today, at the start of the day. */
    public static Date getNowDate() {
        return truncateDate(new Date());
    }
}
