/*
 * Looks up organization batch-change bills that reference a given administrative organization, and
 * returns only their id and billno. A single lazily created instance, obtained through
 * getInstance, holds one service helper that getOrgWillEnableBill reuses, while getOrgEnableBill
 * builds its own helper for the same entity. Both lookups keep only bills in status B or D, match
 * the organization by the boid of adminorgid in entryentity_all, and then narrow the result by
 * change type.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * @description: 行政组织单据仓储, 仅查询
 */
public class HOMSAdminOrgBillRepository {

    /**
     * Built once in the private constructor and shared by every caller of the single instance.
     */
    private HRBaseServiceHelper serviceHelper;

    private HOMSAdminOrgBillRepository(){
        this.serviceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
    };

    /**
     * The holder class is initialized only on the first getInstance call, so INSTANCE is created
     * lazily without explicit locking.
     */
    private static class AdminOrgBillInstance {
        private static final HOMSAdminOrgBillRepository INSTANCE = new HOMSAdminOrgBillRepository();
    }

    public static HOMSAdminOrgBillRepository getInstance() {
        return HOMSAdminOrgBillRepository.AdminOrgBillInstance.INSTANCE;
    }

    /**
     * @desc : 查询该组织所在的、状态为B或D且变更类型为1040的单据
     * @param orgBoId orgBoId
     */
    public DynamicObject getOrgEnableBill(Long orgBoId) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        String[] auditStausArr = {"B", "D"};
        QFilter billQf = new QFilter("billstatus", "in", auditStausArr)
                .and(new QFilter("entryentity_all.adminorgid.boid", "=", orgBoId))
                .and(new QFilter("entryentity_all.changetype", "in", Long.valueOf(1040L)));
        DynamicObject billDy = billHelper.queryOne("id,billno", billQf.toArray());
        return billDy;
    }

    /**
     * @desc : 查询该组织所在的、状态为B或D、变更类型为上级或信息变更且标记为待禁用的单据
     * @param orgBoId orgBoId
     */
    public DynamicObject getOrgWillEnableBill(Long orgBoId) {
        Long[] chgTypeArr = {OrgBatchChgBillConstants.CHANGE_SCENE_PARENT,OrgBatchChgBillConstants.CHANGE_SCENE_INFO};
        String[] auditStausArr = {"B", "D"};
        QFilter tobeDisableFlagQf = new QFilter("billstatus", "in", auditStausArr)
                .and(new QFilter("entryentity_all.adminorgid.boid", "=", orgBoId))
                .and(new QFilter("entryentity_all.changetype", "in", chgTypeArr))
                .and(new QFilter("entryentity_all.tobedisableflag", "=", "1"));
        DynamicObject billDy = serviceHelper.queryOne("id,billno", tobeDisableFlagQf.toArray());
        return billDy;
    }


}
