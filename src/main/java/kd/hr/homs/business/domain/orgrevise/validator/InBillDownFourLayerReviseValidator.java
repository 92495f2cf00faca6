/*
 * Checks a revised organisation's version against child rows in bills that are still in progress.
 * It finds the rows whose parent is this organisation and whose dates overlap this version, and it
 * maps each child's type to a standard type id. When this organisation's standard type is company
 * or department and a child's standard type is outside the allowed set for that parent, it adds
 * one calibration message per bill number. It returns early when the organisation has no type,
 * which can happen during editing.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

public class InBillDownFourLayerReviseValidator extends ReviseValidator {

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        Long orgBoId = needRevisedHisOrg.getLong("boid");
        DynamicObject adminOrgType = needRevisedHisOrg.getDynamicObject("adminorgtype");
        // 选择的标准版行政组织类型
        if (adminOrgType == null) {
            // 存在编辑时候，行政组织类型为空
            return;
        }
        // The parent type is compared by its standard type id, so custom types that map to the
        // same standard type follow the same rule; orgTypeName is used only in the message text.
        long orgtypeStdId = needRevisedHisOrg.getLong("adminorgtype.adminorgtypestd.id");
        String orgTypeName = needRevisedHisOrg.getString("adminorgtype.name");
        List<OrgBatchCheckDto> billOrgList = reviseValidateData.getCheckDtoList();
        // Maps each organisation type id to its standard type id; child types missing from this
        // map count as outside the unified standard and are skipped further down.
        Map<Long, Long> orgTypeStdIdMap = OrgBatchBillCheckHelper.queryOrgTypeTypeStdIdMap();
        // 注意同一个单据校验多次
        Set<String> billNoSet = new HashSet<>(10);
        // 这里把代码中满足条件的行政组织类型枚举到OrgBatchCheckConstants
        billOrgList.forEach(dto -> {
            // Only rows that make this organisation their parent and whose dates overlap the
            // revised version are checked as its children.
            if (orgBoId.equals(dto.getParentOrgBoId()) && validateDateOverLap(needRevisedHisOrg, dto)) {
                Long childOrgStdId = orgTypeStdIdMap.get(dto.getOrgTypeId());
                if (Objects.isNull(childOrgStdId)) {
                    // 只校验统一标准的行政组织类型，非统一标准的不用校验
                    return;
                }
                if (AdminOrgType.COMPANY.getId() == orgtypeStdId
                        && !OrgBatchCheckConstants.LEVEL4_LOWER_COMPANY.contains(childOrgStdId)
                        && billNoSet.add(dto.getBillNo())) {
                    // If the type-name map is absent, the allowed-type placeholder in the message
                    // is filled with the literal text null.
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillDownFourLayerReviseValidator_0",
                            ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s”，目前有在途单“%3$s”数据不满足，请修改。",
                                    "InBillDownFourLayerReviseValidator_0", "odc-homs-business"),
                            new Object[]{orgTypeName,
                                    reviseValidateData.getAdminOrgTypeNameMap() != null ?
                                            reviseValidateData.getAdminOrgTypeNameMap().get("level4_lower_company") : "null",
                                    dto.getBillNo()}));
                } else if (AdminOrgType.DEPARTMENT.getId() == orgtypeStdId
                        && !OrgBatchCheckConstants.LEVEL4_LOWER_DEPT.contains(childOrgStdId)
                        && billNoSet.add(dto.getBillNo())) {
                    // Same rule for a department parent, checked against the set of child standard
                    // types allowed under a department.
                    reviseValidateData.getCalibratorBeans().add(new CalibratorBean("InBillDownFourLayerReviseValidator_0",
                            ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s”，目前有在途单“%3$s”数据不满足，请修改。",
                                    "InBillDownFourLayerReviseValidator_0", "odc-homs-business"),
                            new Object[]{orgTypeName,
                                    reviseValidateData.getAdminOrgTypeNameMap() != null ?
                                            reviseValidateData.getAdminOrgTypeNameMap().get("level4_lower_dept") : "null",
                                    dto.getBillNo()}));
                }
            }
        });
    }
}
