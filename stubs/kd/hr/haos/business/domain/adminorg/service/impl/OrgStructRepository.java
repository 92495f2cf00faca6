/*
 * Stand-in for the admin-org app's OrgStructRepository: the structure rows (haos_adminorgstruct) of
 * admin orgs valid on a date (startdate <= day <= enddate), in one structure project or in all, a
 * row's span being its startdate to enddate.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import host.Query;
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

    /** The rows of one org (by boid). */
    public DynamicObject[] queryOriginalOrgHisDateStructDys(Long structProjectId, Date date, long orgBoId) {
        return queryOriginalHisDateStructDys(structProjectId, date, new QFilter("adminorg", "=", orgBoId), null);
    }

    public DynamicObject[] queryOriginalHisDateStructDys(Long structProjectId, Date date, QFilter filter, String orderBy) {
        QFilter dated = createDateQFilter(date).and(filter);
        if (structProjectId != null) {
            dated.and(new QFilter("structproject", "=", structProjectId));
        }
        return Query.flat("haos_adminorgstruct", "id,adminorg,structproject.id,parentorg.id,structlongnumber", dated.toArray(), orderBy, -1)
                .toArray(new DynamicObject[0]);
    }
}
