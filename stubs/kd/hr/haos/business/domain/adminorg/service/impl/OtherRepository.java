/*
 * Stand-in for the admin-org app's OtherRepository: the versions (iscurrentversion false, not set
 * aside by a revise) of an admin org's other versioned parts, such as haos_adminorgcompany, by the
 * org they belong to (adminorg).
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OtherRepository {
    private static final OtherRepository INSTANCE = new OtherRepository();

    public static OtherRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject generateEmptyDy(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public DynamicObject[] loadByAdminOrg(String entityName, long orgBoId) {
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(
                AdOrgRepository.versions(new QFilter("adminorg", "=", orgBoId), new Date(0L), HRDateTimeUtils.getSysMaxDate()).toArray());
    }

    /** The part's version in effect on the day. */
    public DynamicObject loadByAdminOrgAndDate(String entityName, Long orgBoId, Date date) {
        return new HRBaseServiceHelper(entityName).loadDynamicObject(AdOrgRepository.versions(new QFilter("adminorg", "=", orgBoId), date, date));
    }
}
