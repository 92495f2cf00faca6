/* Stand-in for the HR base platform's HRInteDateTimeUtil: formats a field's date as yyyy-MM-dd, or with the time for a date-time field. */
package kd.hr.hbp.common.util;

import java.util.Date;

import host.Meta;
import kd.bos.entity.property.DateProp;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityName, String fieldKey, Date date) {
        if (date == null) {
            return "";
        }
        boolean dateOnly = Meta.type(entityName).getProperty(fieldKey) instanceof DateProp;
        return HRDateTimeUtils.format(date, dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
    }
}
