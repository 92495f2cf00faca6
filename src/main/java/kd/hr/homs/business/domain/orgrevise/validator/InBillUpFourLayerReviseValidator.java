/*
 * Checks the revised administrative organisation against in-progress bills when its parent
 * organisation also appears in one of those bills. It reads the revised record and its parent id
 * from ReviseValidateData. It then maps each bill row's organisation type to a standard id and
 * walks the bill rows held in getCheckDtoList. If the revised organisation's type standard is the
 * group or company standard and the parent's standard is not in the allowed set, it appends a
 * CalibratorBean. This happens only when validateDateOverLap also returns true.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 在途单据上级组织四层数据校验
 */
public class InBillUpFourLayerReviseValidator extends ReviseValidator {

    public InBillUpFourLayerReviseValidator() {
        // Registers InBillDownFourLayerReviseValidator through setNext, so the default
        // construction links both validators.
        this.setNext(new InBillDownFourLayerReviseValidator());
    }

    public InBillUpFourLayerReviseValidator(boolean flag) {
        // With flag false, this constructor sets no next validator.
        if (flag) {
            this.setNext(new InBillDownFourLayerReviseValidator());
        }
    }

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        DynamicObject parentOrg = needRevisedHisOrg.getDynamicObject("parentorg");
        // A revised organisation with no parent has nothing above it to check.
        if (parentOrg == null) {
            return;
        }

        Long parentId = parentOrg.getLong("id");
        // Maps an organisation type id to its standard id. Bill rows are looked up by
        // dto.getOrgTypeId().
        Map<Long, Long> orgTypeStdIdMap = OrgBatchBillCheckHelper.queryOrgTypeTypeStdIdMap();

        // 此组织选择的组织类型的标准id
        long orgtypeStdId = needRevisedHisOrg.getLong("adminorgtype.adminorgtypestd.id");
        // 获取在途单据所有组织
        List<OrgBatchCheckDto> billOrgList = reviseValidateData.getCheckDtoList();
        // Used as the first message argument.
        String orgTypeName = needRevisedHisOrg.getString("adminorgtype.name");
        // Every bill row whose organisation id equals the parent id is checked separately. Two
        // bills that both hold the parent can therefore produce two messages, each naming its own
        // bill number.
        billOrgList.forEach(dto -> {
            // 如果父组织在在途单据中
            if (parentId.equals(dto.getOrgId())) {

                Long parentStdId = orgTypeStdIdMap.get(dto.getOrgTypeId());
                // A bill row whose type has no standard id in the map is skipped and produces no
                // message.
                if (Objects.isNull(parentStdId)) {
                    return;
                }
                // Only group and company type standards are checked; any other type never produces
                // a message here. The allowed type name comes from getAdminOrgTypeNameMap under
                // the "level4_above_group" or "level4_above_company" key. When that map is null,
                // the literal text "null" is used instead.
                if (AdminOrgType.GROUP.getId() == orgtypeStdId && !OrgBatchCheckConstants.LEVEL4_ABOVE_GROUP.contains(parentStdId)
                        && validateDateOverLap(needRevisedHisOrg, dto)) {
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillUpFourLayerReviseValidator_0", ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，目前有在途单“%3$s”数据不满足，请修改。", "InBillUpFourLayerReviseValidator_0", "odc-homs-business", new Object[]{}),
                            new Object[]{orgTypeName, reviseValidateData.getAdminOrgTypeNameMap() != null ? reviseValidateData.getAdminOrgTypeNameMap().get("level4_above_group")
                                    : "null", dto.getBillNo()}));
                } else if (AdminOrgType.COMPANY.getId() == orgtypeStdId && !OrgBatchCheckConstants.LEVEL4_ABOVE_COMPANY.contains(parentStdId)
                        && validateDateOverLap(needRevisedHisOrg, dto)) {
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillUpFourLayerReviseValidator_0", ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，目前有在途单“%3$s”数据不满足，请修改。", "InBillUpFourLayerReviseValidator_0", "odc-homs-business", new Object[]{}),
                            new Object[]{orgTypeName, reviseValidateData.getAdminOrgTypeNameMap() != null ? reviseValidateData.getAdminOrgTypeNameMap().get("level4_above_company")
                                    : "null", dto.getBillNo()}));
                }

            }
        });
    }
}
