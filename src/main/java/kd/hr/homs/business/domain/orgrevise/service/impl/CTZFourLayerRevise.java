/*
 * Splits the company-level record of an organisation so that its validity range lines up with the
 * organisation's revised range, for the company-to-zone change. The historical org and company
 * records are read only for their ids; the working records returned by getNewDy are what get
 * compared and edited. How the org range [bsed, bsled] sits inside the company range decides the
 * split. The company record is narrowed to the org range, industrytype and companyname are
 * cleared, and enable is set to "0". The days left over go to unchanged copies passed to
 * model.setResultDy.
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

public class CTZFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(CTZFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // Both historical records must exist; otherwise nothing is revised and the model is left
        // untouched.
        if (hisCompany == null || hisDy == null) {
            LOG.error("data error");
            return;
        }
        // From here hisDy points at the working org record, not the historical one, so its dates
        // are the revised range.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),hisDy.getLong("id"));
        DynamicObject company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(),hisCompany.getLong("id"));

        //原数据的时间区间
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

//      数据库最早数据的时间区间
        Date companyStartDate = company.getDate("bsed");
        Date companyEndDate = company.getDate("bsled");

        // All four date fields must be non-null, since compareTo is called on them. Identical
        // ranges need no split: the company record is only cleared and disabled in place.
        if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
//            时间区间一致
            company.set("industrytype",null);
            company.set("companyname",null);
            company.set("enable","0");

        } else if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
//            修改后的开始时间等于修改前的开始时间，修改后的结束时间小于修改前的结束时间
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            // The copy is taken before company is changed, so it keeps the original end date,
            // names and enable value; e.g. company days 1–100 and org days 1–40 give company 1–40
            // disabled and the copy 41–100.
            HRDynamicObjectUtils.copy(company, newCompany);
            company.set("bsled", hisDyEndDate);
            company.set("industrytype",null);
            company.set("companyname",null);
            company.set("enable","0");
            newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newCompany);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) < 0) {
//            修改完的开始时间大于修改前的开始时间，且结束时间小于修改前结束时间
            DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany1);
            DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany2);
            company.set("bsed", hisDyStartDate);
            company.set("bsled", hisDyEndDate);
            company.set("industrytype",null);
            company.set("companyname",null);
            company.set("enable","0");
            newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newCompany1);
            model.setResultDy(newCompany2);
        } else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) == 0) {
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company, newCompany);
            company.set("bsed", hisDyStartDate);
            company.set("industrytype",null);
            company.set("companyname",null);
            company.set("enable","0");
            newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newCompany);
        } else {
            // Ranges where the org starts before the company or ends after it fall here and leave
            // every record unchanged.
            LOG.info("can not find this date range");
        }
    }
}
