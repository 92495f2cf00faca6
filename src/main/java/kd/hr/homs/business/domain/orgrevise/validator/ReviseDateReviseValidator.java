/*
 * Adds a warning, without throwing, when the revision would place an organisation under a parent
 * established after the date being compared; the admin root organisation and parents without an
 * establishment date are skipped.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * @Description: 修订时，需重新考虑与上级组织的时间关系
 */
public class ReviseDateReviseValidator extends ReviseValidator {

    @Override
    public void valid(ReviseValidateData reviseValidateData) {
        // 若启用日期为空，说明当前为顶层组织，不需要校验
        // 校验上下级组织的时间关系
        // 若修订的是启用日期，则按照启用日期来校验，若非则按照修订日期来判断

        DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
        Date date = needRevisedHisOrg.getDate("parentorg.establishmentdate");
        long boId = needRevisedHisOrg.getLong("boid");
        if(date == null){
            return;
        }

        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        if (boId == rootOrgId) {
            return;
        }

        boolean establishmentDateChanged = reviseValidateData.isEstablishmentDateChanged();
        // 根据修修订日期，是否修改了启用日期，判断需要按照哪种方式进行比较
        String parentName = needRevisedHisOrg.getString("parentorg.name");
        Date reviseDate = needRevisedHisOrg.getDate("bsed");
        Date establishmentDate = needRevisedHisOrg.getDate("establishmentdate");

        // && binds tighter than ||, so one branch applies: with the establishment date unchanged
        // the revision's bsed is compared, otherwise the new establishmentdate, and a null new
        // establishment date adds nothing. Example: an unchanged establishment date and a bsed one
        // day before the parent's establishmentdate adds the warning.
        if (!establishmentDateChanged && reviseDate.before(date)
                || establishmentDateChanged && establishmentDate != null && establishmentDate.before(date)) {
            // The message arguments are the parent's name and whichever date was compared,
            // formatted as yyyy-MM-dd.
            reviseValidateData.getCalibratorBeans().add(new CalibratorBean(
                    "ReviseDateReviseValidator_0",
                    ResManager.loadKDString(
                            "系统检测到您选择的行政组织“%1$s”在“%2$s”还未成立，不能修订到该组织下。",
                            "ReviseDateReviseValidator_0", "odc-homs-business",
                            new Object[] {}),
                    new Object[] {
                            parentName,
                            HRDateTimeUtils.format(establishmentDateChanged ? establishmentDate : reviseDate,
                                    "yyyy-MM-dd")}));
        }
    }
}
