/*
 * Checks whether the revised organisation's number is already used by another organisation in
 * bills that are still in progress. It keys the bill rows by number, then applies the same date
 * rule as the other in-bill checks before adding one calibration message.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillNumberReviseValidator extends ReviseValidator {

    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        String number = needRevisedHisOrg.getString("number");
        // A blank number cannot collide with anything, so a number made only of whitespace ends
        // the check the same way null does.
        if (number == null || "".equals(number.trim())) {
            // 编号为空，直接返回
            return;
        }
        long orgId = needRevisedHisOrg.getLong("id");
        Long orgBoId = needRevisedHisOrg.getLong("boid");
        // Rows of this organisation, in any version, are left out of the map built below, as
        // another version of it is no conflict; if several remaining rows share a number, the
        // later row in list order wins, so only that row's bill is checked.
        // Example: rows from bills B1 and B2 that both use A01 leave only B2.
        List<OrgBatchCheckDto> checkDtoList = reviseValidateData.getCheckDtoList();
        // 校验编号
        Map<String, OrgBatchCheckDto> numberBillNoMap = checkDtoList.stream()
                .filter(dto -> !dto.getOrgId().equals(orgId) && !orgBoId.equals(dto.getOrgBoId()))
                .collect(Collectors.toMap(OrgBatchCheckDto::getNumber, dto -> dto, (v1, v2) -> v2));
        if (numberBillNoMap.containsKey(number) && numberBillNoMap.get(number) != null) {
            OrgBatchCheckDto dto = numberBillNoMap.get(number);
            // Added organisations are checked by establishment date, and info or parent changes by
            // effective date; other change types and missing dates add nothing.
            if (OrgBatchChgBillConstants.CHANGE_TYPE_ADD.equals(dto.getChangeTypeId()) &&
                    dto.getEstablishmentDate() != null && isOverLap(dto.getEstablishmentDate(),needRevisedHisOrg)) {
                reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillNumberReviseValidator_0",
                        ResManager.loadKDString("行政组织编码“%1$s”已存在在途单据（单据编号：%2$s）中，请修改。",
                                "InBillNumberReviseValidator_0", "odc-homs-business"),
                        new Object[]{number, numberBillNoMap.get(number).getBillNo()}));
            } else if ((OrgBatchChgBillConstants.CHANGE_TYPE_INFO.equals(dto.getChangeTypeId())
                    || OrgBatchChgBillConstants.CHANGE_TYPE_PARENT.equals(dto.getChangeTypeId()))
                    && dto.getEffectDate() != null && isOverLap(dto.getEffectDate(), needRevisedHisOrg)) {
                reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillNumberReviseValidator_0",
                        ResManager.loadKDString("行政组织编码“%1$s”已存在在途单据（单据编号：%2$s）中，请修改。",
                                "InBillNumberReviseValidator_0", "odc-homs-business"),
                        new Object[]{number, numberBillNoMap.get(number).getBillNo()}));
            }
        }
    }
}
