/*
 * Reads and writes admin-org revise logs (homs_adminorgreviselog): a header with its detail rows
 * ("entryentity") and its org rows ("orgentryentity"). One instance is shared, created on the first
 * getInstance call by the nested holder class.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class AdminOrgReviseLogRepository extends HAOSBaseRepository {

    private AdminOrgReviseLogRepository() {
        super("homs_adminorgreviselog");
    }

    private static class Instance {
        private static final AdminOrgReviseLogRepository INSTANCE = new AdminOrgReviseLogRepository();
    }

    public static AdminOrgReviseLogRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 按主键加载修订日志（含明细分录）
     */
    public DynamicObject[] loadLogInfoById(Set<Long> idSet) {
        return serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", idSet).toArray());
    }

    public DynamicObject generateEmptyDy() {
        return serviceHelper.generateEmptyDynamicObject();
    }

    public void save(DynamicObject[] logDys) {
        serviceHelper.save(logDys);
    }
}
