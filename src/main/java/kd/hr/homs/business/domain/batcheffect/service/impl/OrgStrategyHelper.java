/*
 * Works out whether an admin org revision touches the org tree strategy and, if it does, hands it
 * to OrgStrategyService. changeStrategyModify builds a StrategyChangeBo through convertModify by
 * comparing the old and new objects. It calls the service only when the parent or the standard org
 * type differs, so a pure info change costs no service call.
 */
package kd.hr.homs.business.domain.batcheffect.service.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.models.StrategyChangeBo;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStrategyService;
import kd.hr.homs.business.domain.batcheffect.models.EffectBillConstant;

public class OrgStrategyHelper {

    /**
     * 计算 修改的组织树策略
     */
    public static void changeStrategyModify(DynamicObject oldDy, DynamicObject newDy){
        // Both objects must carry boid, the parent BOID and the standard org type id, because each
        // is read with getLong.
        StrategyChangeBo bo = convertModify(oldDy, newDy);

        //编制/分析维度 策略
        //父级编码策略变更/组织类型变更
        if (bo.isParentChange() || bo.isOrgTypeChange()){
            // Wraps the single change in a list because the service takes a list.
            OrgStrategyService.getInstance().changeOrgStrategy(Collections.singletonList(bo));
        }
    }



    /**
     * 单据转换成策略对象-修改
     */
    private static StrategyChangeBo convertModify(DynamicObject oldAdminOrg, DynamicObject newAdminOrg){
        StrategyChangeBo bo = new StrategyChangeBo();
        bo.setOrgTeamId(oldAdminOrg.getLong("boid"));
        // 父组织是否有变化
        long newParent = newAdminOrg.getLong(EffectBillConstant.PARENT_ORG_BO_ID);
        // For example, old parent 100 and new parent 200 set the flag and record 200. Equal ids
        // leave the flag false and the parent id unset.
        if(newParent != oldAdminOrg.getLong(EffectBillConstant.PARENT_ORG_BO_ID)){
            bo.setParentChange(true);
            bo.setParentOrgTeamId(newParent);
        }
        // 组织类型是否有变化
        long newOrgType = newAdminOrg.getLong(EffectBillConstant.ORG_TYPE_STD);
        long oldOrgType = oldAdminOrg.getLong(EffectBillConstant.ORG_TYPE_STD);
        // Both type ids are recorded, so the service sees the old type and the new one.
        if(newOrgType != oldOrgType){
            bo.setOrgTypeChange(true);
            bo.setOldOrgTypeId(oldOrgType);
            bo.setOrgTypeId(newOrgType);
        }
        return bo;
    }
}
