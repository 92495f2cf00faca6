/*
 * Checks that the direct subordinates of the organization being revised have types allowed below
 * its own standard type. Only the company and department standard types are restricted. Each check
 * stops at the first subordinate that fails, so at most one message is added per call.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

public class DownFourLayerReviseValidator extends ReviseValidator {

    @Override
    protected void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        DynamicObject adminOrgType = needRevisedHisOrg.getDynamicObject("adminorgtype");
        // Without an organization type there is no rule to apply, so nothing is checked.
        if (adminOrgType == null) {
            return;
        }

        DynamicObject[] overLapAdminArray = reviseValidateData.getOverLapAdminArray();

        long orgtypeStdId = needRevisedHisOrg.getLong("adminorgtype.adminorgtypestd.id");
        String orgTypeName = needRevisedHisOrg.getString("adminorgtype.name");
        long orgBoId = needRevisedHisOrg.getLong("boid");
        // 计算当前版上下级
        if(overLapAdminArray!=null) {
            for(DynamicObject dyn : overLapAdminArray) {
                // 直属下级
                if(dyn.getLong("parentorg.boid") == orgBoId) {
                    if(validDownLayer(dyn,orgtypeStdId, reviseValidateData,orgTypeName)){
                        break;
                    }
                }
            }
            return;
        }
        //计算其它版上下级
        DynamicObject[] overLapAdminOrgTypeArray = reviseValidateData.getOverLapAdminOrgTypeArray();
        // Entries from the other versions are checked without the parent filter.
        if(overLapAdminOrgTypeArray!=null && overLapAdminOrgTypeArray.length!=0) {
            for(DynamicObject dyn : overLapAdminOrgTypeArray) {
                if(validDownLayer(dyn,orgtypeStdId, reviseValidateData,orgTypeName)){
                    break;
                }
            }
        }
    }

    /**
     * Returns true and adds one message when dyn's standard type is outside the allowed set for a
     * company or department parent. The message shows the parent type name and the allowed-type
     * name from the map. If the map itself is absent, the text "null" is shown instead, so the
     * error is still reported.
     */
    private boolean validDownLayer(DynamicObject dyn, long orgtypeStdId, ReviseValidateData reviseValidateData, String orgTypeName) {
        String orgType = null;
        long orgTypeStd = dyn.getLong("adminorgtype.adminorgtypestd.id");
        if (AdminOrgType.COMPANY.getId() == orgtypeStdId) {
            if(!OrgBatchCheckConstants.LEVEL4_LOWER_COMPANY.contains(orgTypeStd)) {
                orgType = reviseValidateData.getAdminOrgTypeNameMap()!=null?reviseValidateData.getAdminOrgTypeNameMap().get("level4_lower_company"):"null";
            }
        } else if (AdminOrgType.DEPARTMENT.getId() == orgtypeStdId) {
            if(!OrgBatchCheckConstants.LEVEL4_LOWER_DEPT.contains(orgTypeStd)) {
                orgType = reviseValidateData.getAdminOrgTypeNameMap()!=null?reviseValidateData.getAdminOrgTypeNameMap().get("level4_lower_dept"):"null";
            }
        }
        // When the parent type is neither company nor department, orgType stays null, and the
        // subordinate passes.
        if(HRStringUtils.isNotEmpty(orgType)) {
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean(
                    DownFourLayerReviseValidator.class.getSimpleName() + "_0",
                    ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s” ，请修改。", "DownFourLayerReviseValidator_0", "odc-homs-business", new Object[0]),
                    new Object[]{orgTypeName,orgType}));
            return true;
        }
        return false;
    }
}
