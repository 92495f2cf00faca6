/*
 * Splits the group and company history slices so that one slice of each matches the admin org's
 * effective range, bsed to bsled, and then hands the model on. revise reads the three history
 * records from OrgReviseModel and swaps each for the getNewDy record with the same id. It aligns
 * the group the same way GTCFourLayerRevise does, giving the matching slice enable "0". The
 * matching company slice has industrytype set to null and enable set to "0", and leftover parts of
 * each old range are copies added with model.setResultDy. Once both are done, a new
 * ZTDFourLayerRevise runs revise on the same model, so it sees everything added here.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;

public class GTDFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(GTDFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisGroup = model.getHisDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // With any history record missing the method returns at once, so ZTDFourLayerRevise is not
        // run either.
        if (hisGroup == null || hisCompany == null || hisDy == null) {
            LOG.error("data error");
            return;
        }
        // Range and edit targets are the getNewDy records for the history ids; the dates below
        // must be non-null for compareTo.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
        DynamicObject group = model.getNewDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), hisGroup.getLong("id"));
        DynamicObject company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));

        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

        Date groupStartDate = group.getDate("bsed");
        Date groupEndDate = group.getDate("bsled");

        Date companyStartDate = company.getDate("bsed");
        Date companyEndDate = company.getDate("bsled");

        // Only layouts with the org range inside the group range are handled; anything else falls
        // to the info log.
        if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) == 0) {
            group.set("enable", "0");
        } else if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // The copy is taken before the edits so the tail keeps the old end date and enable
            // flag; group days 1–30 and org days 1–20 give 1–20 disabled and 21–30.
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup);
            // 旧的段
            group.set("bsled", hisDyEndDate);
            group.set("enable", "0");
            // 新增的后半段
            newGroup.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newGroup);
        } else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // Group 1–30 and org 10–20 give the original 10–20 disabled, newGroup1 1–9 and
            // newGroup2 21–30.
            DynamicObject newGroup1 = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup1);

            DynamicObject newGroup2 = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup2);

            group.set("bsed", hisDyStartDate);
            group.set("bsled", hisDyEndDate);
            group.set("enable", "0");

            newGroup1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            newGroup2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newGroup1);
            model.setResultDy(newGroup2);
        } else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) == 0) {
            // The original keeps its end date and starts at the org start; the copy ends the day
            // before it.
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup);
            // 保持原记录片段结束日期
            group.set("bsed", hisDyStartDate);
            group.set("enable", "0");
            newGroup.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            model.setResultDy(newGroup);
        } else {
            LOG.info("can not find this date range");
        }

        if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // Unlike GTCFourLayerRevise, the company slice matching the org range loses its
            // industrytype and is disabled rather than given a new one.
            company.set("industrytype", null);
            company.set("enable", "0");
        } else if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // The tail copy is taken first, so it keeps the old industrytype and enable flag.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
            // 旧的段
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", null);
            company.set("enable", "0");
            // 新增的后半段
            newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // Only the middle slice is cleared and disabled; the copies before and after keep
            // their old values.
            DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany1);

            DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany2);

            company.set("bsed", hisDyStartDate);
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", null);
            company.set("enable", "0");

            newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany1);
            model.setResultDy(newCompany2);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // The head copy, ending the day before the org start, keeps the old values.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
            // 保持原记录片段结束日期
            company.set("bsed", hisDyStartDate);
            company.set("industrytype", null);
            company.set("enable", "0");
            newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            model.setResultDy(newCompany);
        } else {
            // An unmatched company range is left as it is, but the delegation below still runs.
            LOG.info("can not find this date range");
        }
        // This runs after the group and company edits, on the same model, whichever branches were
        // taken above.
        ZTDFourLayerRevise ztdFourLayerRevise = new ZTDFourLayerRevise();
        ztdFourLayerRevise.revise(model);
    }

}
