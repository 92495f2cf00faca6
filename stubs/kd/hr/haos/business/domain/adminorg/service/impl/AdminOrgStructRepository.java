/*
 * Stand-in for the admin-org app's AdminOrgStructRepository: the structure rows
 * (haos_adminorgstruct) of the host store: the enabled ones of a structure project, those valid on
 * a date when one is given; and the versions of the admin structure's rows (structure project
 * 1010), on a day or over a span of days, by org or by long number.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

public class AdminOrgStructRepository extends HAOSBaseRepository {
    private static final AdminOrgStructRepository INSTANCE = new AdminOrgStructRepository();
    private static final String COLUMNS = "id,adminorg.id,structlongnumber,bsed,bsled";

    private AdminOrgStructRepository() {
        super("haos_adminorgstruct");
    }

    public static AdminOrgStructRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryStructInfoByStructWithEnable(String selectFields, Long structProjectId, Date date) {
        QFilter filter = new QFilter("structproject", "=", structProjectId).and("enable", "=", "1");
        if (date != null) {
            filter.and(OrgStructRepository.createDateQFilter(date));
        }
        return serviceHelper.query(selectFields, filter.toArray());
    }

    public DynamicObject[] loadByIds(Collection<Long> ids) {
        return serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /** The org's row in effect on the day. */
    public DynamicObject loadByAdminOrgAndDate(Long orgBoId, Date date) {
        return serviceHelper.loadDynamicObject(versions(new QFilter("adminorg", "=", orgBoId), date, date));
    }

    /** The rows of the orgs over the days. */
    public DynamicObjectCollection queryHisColByBoDate(Set<Long> orgBoIds, Date startDate, Date endDate) {
        return serviceHelper.queryOriginalCollection(COLUMNS, versions(new QFilter("adminorg", "in", orgBoIds), startDate, endDate).toArray());
    }

    /** The rows over the days whose long number is one of the first set or below it, or one of the second set. */
    public DynamicObjectCollection queryHisColBySLN(Set<String> longNumbers, Set<String> otherLongNumbers, Date startDate, Date endDate) {
        QFilter filter = new QFilter("structlongnumber", "in", otherLongNumbers == null ? Collections.emptySet() : otherLongNumbers);
        for (String longNumber : longNumbers == null ? Collections.<String>emptySet() : longNumbers) {
            filter.or("structlongnumber", "=", longNumber).or("structlongnumber", "like", longNumber + "!%");
        }
        return serviceHelper.queryOriginalCollection(COLUMNS, versions(filter, startDate, endDate).toArray());
    }

    private static QFilter versions(QFilter filter, Date startDate, Date endDate) {
        return AdOrgRepository.versions(new QFilter("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT).and(filter), startDate, endDate);
    }
}
