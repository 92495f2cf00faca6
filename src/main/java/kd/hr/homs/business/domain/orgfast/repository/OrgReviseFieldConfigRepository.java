/*
 * Reads the revise field configuration (homs_orgrevisefieldconf): each record names, by its
 * "number", a field of the admin org that the revise history shows. One instance is shared,
 * created on the first getInstance call by the nested holder class.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class OrgReviseFieldConfigRepository extends HAOSBaseRepository {

    private OrgReviseFieldConfigRepository() {
        super("homs_orgrevisefieldconf");
    }

    private static class Instance {
        private static final OrgReviseFieldConfigRepository INSTANCE = new OrgReviseFieldConfigRepository();
    }

    public static OrgReviseFieldConfigRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 查询全部修订展示字段配置
     */
    public DynamicObject[] queryAllField() {
        return serviceHelper.query("number", null);
    }
}
