/*
 * Blocks moving an organisation under a parent that an in-progress bill marks as to be disabled,
 * unless a system parameter for the business unit allows it. Organisations without a parent are
 * not checked.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.adminorg.models.Pair;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillTobeDisabledReviseValidator extends ReviseValidator {

    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        List<OrgBatchCheckDto> checkDtoList = reviseValidateData.getCheckDtoList();
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        // 上级组织是空则不判断
        DynamicObject parentorg = needRevisedHisOrg.getDynamicObject("parentorg");
        if (parentorg == null) {
            return;
        }
        // The business unit id selects the system parameter that may allow changes under an
        // organisation that is to be disabled.
        long buOrgId = needRevisedHisOrg.getLong("org.id");
        // The parent is matched by id against each row's org id, not by boid; if an organisation
        // is marked in several bills, the first row's bill number is kept.
        long parentOrgId = needRevisedHisOrg.getLong("parentorg.id");
        // 待停用组织集合
        Map<Long, Pair<String, String>> billTobeDisableOrgIdSet = checkDtoList.stream()
                .filter(dto -> dto.isTobeDisableFlag())
                .collect(Collectors.toMap(dto -> dto.getOrgId(), dto -> new Pair<>(dto.getBillNo(),dto.getName()), (k1, k2) -> k1));
        // 校验上级是否待停用组织
        if (billTobeDisableOrgIdSet.containsKey(parentOrgId)) {
            // A message is added only when the parent is pending disablement and the parameter for
            // this business unit does not allow the change.
            if(!SystemParamHelper.getAllowTobeDisableChg(buOrgId)) {
                reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillTobeDisabledReviseValidator_0",
                        ResManager.loadKDString("上级行政组织在在途单据（编号：%s）中做了“待停用”操作，不能调整到该组织下，请修改。",
                                "InBillTobeDisabledReviseValidator_0", "odc-homs-business"),
                        new Object[]{billTobeDisableOrgIdSet.get(parentOrgId).getKey()}));
            }
        }

    }
}
