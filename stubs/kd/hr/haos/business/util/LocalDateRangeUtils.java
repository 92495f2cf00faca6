/* Stand-in for the admin-org app's LocalDateRangeUtils: a record's effect range is its bsed to bsled, both days included. */
package kd.hr.haos.business.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.util.LocalDateRange;

public class LocalDateRangeUtils {

    public static LocalDateRange getEffectRange(DynamicObject dy) {
        return LocalDateRange.ofClosed(dy.getDate("bsed"), dy.getDate("bsled"));
    }

    public static void setEffectRange(DynamicObject dy, LocalDateRange range) {
        dy.set("bsed", getStartDate(range));
        dy.set("bsled", getEndInclusiveDate(range));
    }

    public static Date getStartDate(LocalDateRange range) {
        return getDate(range.getStart());
    }

    public static Date getEndInclusiveDate(LocalDateRange range) {
        return getDate(range.getEndInclusive());
    }

    public static Date getDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
