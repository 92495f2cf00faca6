/*
 * Adds a warning when the parent is flagged to be disabled and the system parameter read for the
 * record's org.id does not allow changes under such parents; a record without a parent adds
 * nothing.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.common.model.CalibratorBean;

public class TobeDisabledReviseValidator extends ReviseValidator {
    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        long buOrgId = needRevisedHisOrg.getLong("org.id");
        DynamicObject parentorg = needRevisedHisOrg.getDynamicObject("parentorg");
        if (parentorg == null) {
            return;
        }
        // The flag is tested first, so the system parameter is only looked up for flagged parents.
        if (parentorg.getBoolean("tobedisableflag") && !SystemParamHelper.getAllowTobeDisableChg(buOrgId)) {
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean(
                "TobeDisabledReviseValidator_0",
                ResManager.loadKDString(
                    "上级行政组织已待停用，请修改。",
                    "TobeDisabledReviseValidator_0", "odc-homs-business",
                    new Object[] {}),
                new Object[] {}));

        }
    }
}
