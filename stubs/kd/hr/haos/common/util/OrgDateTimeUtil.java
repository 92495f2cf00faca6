/* Stand-in for the admin-org app's OrgDateTimeUtil: BSLED, the end date of an open-ended version, 2999-12-31. */
package kd.hr.haos.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OrgDateTimeUtil {
    public static final Date BSLED = HRDateTimeUtils.getSysMaxDate();
}
