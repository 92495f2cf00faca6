/* Stand-in for the admin-org app's OrgStructRepository: the filter of structure rows valid on a date (startdate <= day <= enddate). */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OrgStructRepository {

    public static QFilter createDateQFilter(Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        return new QFilter("startdate", "<=", day).and("enddate", ">=", day);
    }
}
