/*
 * Aligns the company history row with a revised admin-org history row and copies the org's
 * industrytype and name into it. It takes the org and company history rows from the model, swaps
 * in the new version of each by id, and compares their bsed/bsled ranges. When the org range lies
 * inside the company range, the company row is cut to the org range, and the leftover periods
 * before and after are cloned from it and passed to setResultDy, so the company history stays
 * continuous. Org ranges that start earlier or end later than the company range are only logged.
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

public class CTCFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(CTCFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // Both history rows are required; if either is missing nothing is changed and only an
        // error is logged.
        if (hisCompany == null || hisDy == null) {
            LOG.error("data error");
        } else {
            // The new org row is used only when the org type standard or the name changed;
            // otherwise the original history row supplies the dates compared below.
            hisDy = model.isOrgTypeStdChanged() || model.isNameChanged() ? model
                .getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id")) : hisDy;
            DynamicObject company = model
                .getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));
            Date hisDyStartDate = hisDy.getDate("bsed");
            Date hisDyEndDate = hisDy.getDate("bsled");
            Date companyStartDate = company.getDate("bsed");
            Date companyEndDate = company.getDate("bsled");
            // Same range: the company row is updated in place and no extra row is created.
            if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
            } else if (hisDyStartDate.compareTo(companyStartDate) == 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // The clone is taken before the company row is edited, so it keeps the old values
                // and end date; company days 1–100 with org days 1–50 give an updated row for days
                // 1–50 and a new row for days 51–100.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsled", hisDyEndDate);
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
                model.setResultDy(newCompany);
            } else if (hisDyStartDate.compareTo(companyStartDate) > 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // Both clones are taken before any edit; company days 1–100 with org days 20–50
                // give rows for days 1–19, 20–50 (updated) and 51–100.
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
            } else if (hisDyStartDate.compareTo(companyStartDate) > 0
                && hisDyEndDate.compareTo(companyEndDate) == 0) {
                // The org range ends with the company range, so only the earlier part is cloned,
                // ending the day before the org start.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsed", hisDyStartDate);
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
                model.setResultDy(newCompany);
            } else {
                LOG.info("can not find this date range");
            }
        }
    }
}
