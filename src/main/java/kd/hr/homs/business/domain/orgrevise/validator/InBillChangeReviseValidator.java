/*
 * Blocks revising an organization version that already appears in a batch change bill of certain
 * change types. For each check record with the same org id and a listed change type, it adds one
 * message naming the organization, bill number and change type. Several matching records produce
 * several messages.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillChangeReviseValidator extends ReviseValidator{

    // 变更场景
    private static Set<Long> changeScenes =  Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE,
                    OrgBatchChgBillConstants.CHANGE_SCENE_INFO,
                    OrgBatchChgBillConstants.CHANGE_SCENE_PARENT,
                    OrgBatchChgBillConstants.CHANGE_TYPE_MERGE,
                    OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)));
    /**
     * Change types outside changeScenes, such as any not listed above, never block a revision.
     */
    @Override
    public void valid(ReviseValidateData reviseValidateData) {

        // Loads the id-to-name map of change types on every call, even when no record matches; it
        // is used only for the message text.
        Map<Long, String> changeTypeIdNameMap = OrgBatchBillCheckHelper.queryBaseDataInfo(
                "haos_orgchangetype", "id,name");

        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        String orgName = needRevisedHisOrg.getString("name");
        long orgId = needRevisedHisOrg.getLong("id");
                for (OrgBatchCheckDto dto : reviseValidateData.getCheckDtoList()) {
                    long billOrgId = dto.getOrgId();
                    // Bill records are matched on the version's id field, not on boid.
                    if(billOrgId != orgId){
                        continue;
                    }
                    String billNo = dto.getBillNo();
                    long changeTypeId = dto.getChangeTypeId();
                    // 1、不属于本次变更类型 不校验
                    if (!changeScenes.contains(changeTypeId)) {
                        continue;
                    }
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean(
                            InBillChangeReviseValidator.class.getSimpleName() + "_0",
                            ResManager.loadKDString("“%1$s”已存在单据“%2$s” 的“%3$s”中，需等单据生效后再进行修订。", "InBillChangeReviseValidator_0", "odc-homs-business", new Object[0]),
                            new Object[]{orgName,billNo,changeTypeIdNameMap.get(changeTypeId)}));
                }
    }


}
