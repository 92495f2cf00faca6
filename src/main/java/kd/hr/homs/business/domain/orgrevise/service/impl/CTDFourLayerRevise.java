/*
 * Splits the company history row to match a revised admin-org history row, then clears
 * industrytype and companyname and sets enable to "0" on the part that matches. It always compares
 * against the new org row from the model, cuts the new company row to the org range, and passes
 * cloned leftover periods before and after to setResultDy. Whatever the date case, including an
 * unmatched range that is only logged, ZTDFourLayerRevise then runs on the same model.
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

public class CTDFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(CTDFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // If either history row is missing, only an error is logged and the ZTDFourLayerRevise
        // step is skipped as well.
        if (hisCompany == null || hisDy == null) {
            LOG.error("data error");
        } else {
            // The new org row is always taken, so its revised dates decide which split case
            // applies.
            hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
            DynamicObject company = model
                .getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));
            Date hisDyStartDate = hisDy.getDate("bsed");
            Date hisDyEndDate = hisDy.getDate("bsled");
            Date companyStartDate = company.getDate("bsed");
            Date companyEndDate = company.getDate("bsled");
            // Matching range: the company row is cleared and disabled in place, with no split.
            if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
                company.set("industrytype", null);
                company.set("companyname", null);
                company.set("enable", "0");
            } else if (hisDyStartDate.compareTo(companyStartDate) == 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // The clone is made before the edits below, so it keeps the original values;
                // company days 1–100 with org days 1–60 leave days 1–60 cleared and disabled and
                // days 61–100 unchanged in the clone.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsled", hisDyEndDate);
                company.set("industrytype", null);
                company.set("companyname", null);
                company.set("enable", "0");
                newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
                model.setResultDy(newCompany);
            } else if (hisDyStartDate.compareTo(companyStartDate) > 0
                && hisDyEndDate.compareTo(companyEndDate) < 0) {
                // Middle case: with company days 1–100 and org days 30–70, the rows for days 1–29
                // and 71–100 keep the old values and days 30–70 are cleared.
                DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany1);
                DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany2);
                company.set("bsed", hisDyStartDate);
                company.set("bsled", hisDyEndDate);
                company.set("industrytype", null);
                company.set("companyname", null);
                company.set("enable", "0");
                newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
                newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
                model.setResultDy(newCompany1);
                model.setResultDy(newCompany2);
            } else if (hisDyStartDate.compareTo(companyStartDate) > 0
                && hisDyEndDate.compareTo(companyEndDate) == 0) {
                // The org range ends with the company range, so the clone keeps only the earlier
                // part, ending the day before the org start.
                DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
                HRDynamicObjectUtils.copy(company, newCompany);
                company.set("bsed", hisDyStartDate);
                company.set("industrytype", null);
                company.set("companyname", null);
                company.set("enable", "0");
                newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1L));
                model.setResultDy(newCompany);
            } else {
                LOG.info("can not find this date range");
            }
            // Runs after the company split on the same model, in every case that got past the
            // missing-row check.
            ZTDFourLayerRevise ztdFourLayerRevise = new ZTDFourLayerRevise();
            ztdFourLayerRevise.revise(model);
        }
    }
}
