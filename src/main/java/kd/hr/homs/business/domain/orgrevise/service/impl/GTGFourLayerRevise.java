/*
 * Splits the group and company history slices so that one slice of each matches the admin org's
 * effective range, bsed to bsled, and refreshes company fields on that slice. revise reads the
 * three history records from OrgReviseModel and uses the getNewDy records for the group and
 * company. For the org it uses the getNewDy record only when isOrgTypeStdChanged or isNameChanged
 * is true; otherwise it uses the history record's own range. Group slices only get new boundaries
 * with no field changed, while the matching company slice takes industrytype and companyname from
 * model.getDy(). Leftover parts of each old range are copies added with model.setResultDy.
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

public class GTGFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(GTGFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisGroup = model.getHisDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // If any history record is missing, nothing is changed or added.
        if (hisGroup == null || hisCompany == null || hisDy == null) {
            LOG.error("data error");
            return;
        }
        // When neither flag is set, the range comes from the history record rather than from a
        // getNewDy record.
        hisDy = (model.isOrgTypeStdChanged() || model.isNameChanged()?model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id")):hisDy);
        DynamicObject group = model.getNewDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), hisGroup.getLong("id"));
        DynamicObject company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));

        // These six dates must be non-null, since Date.compareTo throws NullPointerException on
        // null.
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

        Date groupStartDate = group.getDate("bsed");
        Date groupEndDate = group.getDate("bsled");
        Date companyStartDate = company.getDate("bsed");
        Date companyEndDate = company.getDate("bsled");

        // 日期范围完全一致时group不做调整
        if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) == 0) {
        } else if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // Unlike GTCFourLayerRevise and GTDFourLayerRevise, the group keeps enable as it is
            // and only its range is cut; group days 1–30 and org days 1–20 give 1–20 and a copy
            // 21–30.
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup);
            // 旧的段
            group.set("bsled", hisDyEndDate);

            // 新增的后半段
            newGroup.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newGroup);
        } else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) < 0) {
            // Group 1–30 and org 10–20 give the original 10–20, newGroup1 1–9 and newGroup2 21–30,
            // all with the same field values.
            DynamicObject newGroup1 = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup1);

            DynamicObject newGroup2 = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup2);

            group.set("bsed", hisDyStartDate);
            group.set("bsled", hisDyEndDate);

            newGroup1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            newGroup2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newGroup1);
            model.setResultDy(newGroup2);
        } else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) == 0) {
            // The original becomes the tail from the org start, and the copy ends the day before
            // it.
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group, newGroup);
            // 保持原记录片段结束日期
            group.set("bsed", hisDyStartDate);
            newGroup.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            model.setResultDy(newGroup);
        } else {
            // Org ranges that start before or end after the group are not handled, and the group
            // is left as it is.
            LOG.info("can not find this date range");
        }

//        company操作
        if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // On an exact match there is no split: the company record takes industrytype and, as
            // companyname, the "name" value of model.getDy().
            company.set("industrytype", model.getDy().get("industrytype"));
            company.set("companyname", model.getDy().get("name"));
        } else if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // The copy is taken before the edits so the tail keeps the old industrytype and
            // companyname.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
// 旧的段
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", model.getDy().get("industrytype"));
            company.set("companyname", model.getDy().get("name"));
// 新增的后半段
            newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
            // Only the middle slice equal to the org range gets the new values; the copies before
            // and after keep the old ones.
            DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany1);

            DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany2);

            company.set("bsed", hisDyStartDate);
            company.set("bsled", hisDyEndDate);
            company.set("industrytype", model.getDy().get("industrytype"));
            company.set("companyname", model.getDy().get("name"));

            newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
            model.setResultDy(newCompany1);
            model.setResultDy(newCompany2);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            // The copy covers the days before the org start, with the old industrytype and
            // companyname.
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
// 保持原记录片段结束日期
            company.set("bsed", hisDyStartDate);
            company.set("industrytype", model.getDy().get("industrytype"));
            company.set("companyname", model.getDy().get("name"));
            newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
            model.setResultDy(newCompany);
        } else {
            // Company ranges outside the four layouts are left unchanged.
            LOG.info("can not find this date range");
        }
    }

}
