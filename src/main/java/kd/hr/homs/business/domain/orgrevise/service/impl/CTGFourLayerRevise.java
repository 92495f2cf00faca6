/*
 * Splits the company history row to match a revised admin-org history row and writes the org's
 * industrytype and name onto the matching part. The new org and company rows are taken from the
 * model by id and their bsed/bsled ranges compared; any leftover company period before or after
 * the org range is cloned and passed to setResultDy. After the split, ZTGFourLayerRevise runs on
 * the same model with setDefaultAction(false), even when the ranges matched no case and only a log
 * line was written.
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

public class CTGFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(CTGFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // Missing history rows stop everything here, including the ZTGFourLayerRevise call, after
        // an error log.
        if (hisCompany == null || hisDy == null) {
            LOG.error("data error");
        } else {
            // Always the new org row, so the revised dates decide which split case applies.
            hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
            DynamicObject company = model
                .getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));
            Date hisDyStartDate = hisDy.getDate("bsed");
            Date hisDyEndDate = hisDy.getDate("bsled");
            Date companyStartDate = company.getDate("bsed");
            Date companyEndDate = company.getDate("bsled");
            // Both ranges equal: the values are copied onto the existing company row and no new
            // row is made.
            if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
            } else if (hisDyStartDate.compareTo(companyStartDate) == 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // Company days 1–40 of 1–100 match the org: the edited row covers days 1–40 and
                // the clone, holding the old name and industry type, covers days 41–100.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsled", hisDyEndDate);
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
                model.setResultDy(newCompany);
            } else if (hisDyStartDate.compareTo(companyStartDate) > 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // Two clones taken before any edit keep the old values for the outer parts;
                // company days 1–100 with org days 10–90 give rows for 1–9, 10–90 (new values) and
                // 91–100.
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
                // The clone keeps the earlier part, ending one day before the org range starts.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsed", hisDyStartDate);
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
                model.setResultDy(newCompany);
            } else {
                // Org ranges that start before or end after the company range are not split; the
                // ZTG step below still runs.
                LOG.info("can not find this date range");
            }
            ZTGFourLayerRevise ztgFourLayerRevise = new ZTGFourLayerRevise();
            // Set before revise so the flag is already in place when ZTGFourLayerRevise runs.
            ztgFourLayerRevise.setDefaultAction(false);
            ztgFourLayerRevise.revise(model);
        }
    }
}
