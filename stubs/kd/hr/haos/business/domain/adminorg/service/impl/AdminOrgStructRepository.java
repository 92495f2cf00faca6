/* Stand-in for the admin-org app's AdminOrgStructRepository: the enabled structure rows (haos_adminorgstruct) of a structure project, those valid on a date when one is given. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class AdminOrgStructRepository extends HAOSBaseRepository {
    private static final AdminOrgStructRepository INSTANCE = new AdminOrgStructRepository();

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
}
