/*
 * Cuts the group and company history slices so that one slice of each matches the admin org's
 * effective range, bsed to bsled, and then updates that slice. revise reads the org, group and
 * company history records from OrgReviseModel, swaps each for the getNewDy record with the same
 * id, and compares the org range with each target range. The matching group slice gets enable "0",
 * and the matching company slice gets industrytype from model.getDy(). Leftover parts of each old
 * range become copies passed to model.setResultDy. The group is handled before the company, and
 * the two are independent.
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

public class GTCFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(GTCFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisGroup = model.getHisDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // All three history records are needed; if one is missing the method returns with nothing
        // edited or added.
        if (hisGroup == null || hisCompany == null || hisDy == null) {
            LOG.error("data error");
            return;
        }
        // From here both the org range and the records edited are the getNewDy results for the
        // history ids.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
        DynamicObject group = model.getNewDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), hisGroup.getLong("id"));
        DynamicObject company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));

        // None of these six dates may be null, since Date.compareTo throws NullPointerException on
        // a null argument.
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

        Date groupStartDate = group.getDate("bsed");
        Date groupEndDate = group.getDate("bsled");
        Date companyStartDate = company.getDate("bsed");
        Date companyEndDate = company.getDate("bsled");

        // Each handled layout has the org range inside the group range; an org range that starts
        // earlier or ends later than the group falls to the last else and changes nothing.
        if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) == 0) {
            group.set("enable", "0");
        } else if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // The copy is made before any set call so the tail keeps the old end date and enable
            // flag. Example: group days 1–30 and org days 1–20 give group 1–20 disabled and a copy
            // 21–30.
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup);
            // 旧的段
            group.set("bsled", hisDyEndDate);
            group.set("enable", "0");

            // 新增的后半段
            newGroup.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newGroup);
        } else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // Example: group days 1–30 and org days 10–20 give the original 10–20 disabled,
            // newGroup1 1–9 and newGroup2 21–30, with both copies keeping the old flag.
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
            // The original becomes the tail from the org start and the copy becomes the head;
            // group 1–30 with org 15–30 gives 15–30 disabled and 1–14.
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

        // 处理company
        if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // An exact match needs no split; the company record takes the current industrytype.
            company.set("industrytype", model.getDy().get("industrytype"));
        } else if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // Only the aligned head gets the new industrytype; the tail copy keeps the old value.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);

            // 旧的段
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", model.getDy().get("industrytype"));
            // 新增的后半段
            newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // Only the middle slice, equal to the org range, gets the new industrytype; the slices
            // before and after keep the old one.
            DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany1);

            DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany2);

            company.set("bsed", hisDyStartDate);
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", model.getDy().get("industrytype"));

            newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany1);
            model.setResultDy(newCompany2);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // The copy covers the days before the org start and keeps the old industrytype.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
            // 保持原记录片段结束日期
            company.set("bsed", hisDyStartDate);
            company.set("industrytype", model.getDy().get("industrytype"));
            newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            model.setResultDy(newCompany);
        } else {
            // Company ranges outside the four layouts are left as they are.
            LOG.info("can not find this date range");
        }
    }

}
