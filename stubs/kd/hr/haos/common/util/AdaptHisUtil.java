/* Stand-in for the admin-org app's AdaptHisUtil: the end date of an open-ended version, 2999-12-31. */
package kd.hr.haos.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AdaptHisUtil {

    public static Date getDate2999(Object any) {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
