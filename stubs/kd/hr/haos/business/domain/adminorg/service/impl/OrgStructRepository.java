/*
 * Stand-in for the admin-org app's OrgStructRepository: the timeline rows of the org structures
 * (haos_adminorgstruct), a row's span being its startdate to enddate, and the filter of the rows
 * valid on a date.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OrgStructRepository extends HAOSBaseRepository {
    private static final OrgStructRepository INSTANCE = new OrgStructRepository();

    private OrgStructRepository() {
        super("haos_adminorgstruct");
    }

    public static OrgStructRepository getInstance() {
        return INSTANCE;
    }

    public static QFilter createDateQFilter(Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        return new QFilter("startdate", "<=", day).and("enddate", ">=", day);
    }

    public DynamicObject genEmptyDy() {
        return serviceHelper.generateEmptyDynamicObject();
    }

    /** The rows of the structure project that pass the filter and whose span holds the day. */
    public DynamicObject[] loadHisDateStructDys(Long structProject, Date date, QFilter filter) {
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("structproject", "=", structProject),
                new QFilter("iscurrentversion", "=", "0"), createDateQFilter(date), filter});
    }
}
