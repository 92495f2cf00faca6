/*
 * Revises the company record linked to an admin org history record so that it follows the org's
 * date range. The company comes from the model's cache, a query, or a new disabled record built
 * with empty name and industry type. getClosureType classifies how the two ranges relate. The
 * switch then updates the company in place or splits it into copies, so that the part covering the
 * org range carries the new name, industry type and enabled "1". New pieces are registered through
 * model.setResultDy.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.models.CompanyDynamicObjectBuilder;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;
import kd.hr.homs.business.utils.IdCreator;

public class ZTCFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(ZTCFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        if (hisDy == null) {
            LOG.error("data error");
            return;
        }
        // Swaps the cached history record for the model's working copy with the same id, so later
        // date reads use that copy.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
        DynamicObject company = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        boolean isCompensate = false;
        // Stays -1 unless a company is created below; every copy made in the switch receives it as
        // its BO id.
        long id = -1;
        // 缓存中没有然后查表
        if (company == null) {
            company = queryHisData(model, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
            // No company exists, so one is created from the org record, effective from the
            // establishment date. It is registered through setFirstResultDy.
            if (company == null) {
                IdCreator idCreator = new IdCreator();
                long boId = idCreator.getId();
                id = boId;
                company = new CompanyDynamicObjectBuilder()
                    .copyFrom(hisDy)
                    .effectStartDate(model.getDy().getDate("establishmentdate"))
                    .effectEndDate(AdaptHisUtil.getDate2999(null))
                    .id(boId)
                    .boId(0L)
                    .enabled("0")
                    .adminOrg(hisDy.getLong("boid"))
                    .companyName(CompanyDynamicObjectBuilder.EMPTY_COMPANY_NAME)
                    .industryType(CompanyDynamicObjectBuilder.EMPTY_INDUSTRY_TYPE)
                    .build();
                model.setFirstResultDy(company);
            } else {
                // A company read from the table is not one of the model's working objects, so it
                // is added as a result after the switch.
                isCompensate = true;
            }
        } else {
            company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), company.getLong("id"));
        }
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

        Date companyStartDate = company.getDate("bsed");
        Date companyEndDate = company.getDate("bsled");

        // 获取变动类型
        String closureType = getClosureType(hisDyStartDate, hisDyEndDate, companyStartDate, companyEndDate);

        switch (closureType) {
            case "0":
                // Case "0": the company is updated in place with no split.
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                company.set("enable", "1");
                break;
            case "1":
                // 闭合型
                DynamicObject newCompany = new CompanyDynamicObjectBuilder()
                    .copyFrom(company)
                    .effectEndDate(hisDyEndDate)
                    .companyName(model.getDy().get("name"))
                    .industryType(model.getDy().get("industrytype"))
                    .enabled("1")
                    .boId(id)
                    .build();

                // The copy holds the new values up to the org's end day D, and the original now
                // starts on D+1.
                company.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));

                model.setResultDy(newCompany);
                break;
            case "3":
                // 分段型
                DynamicObject newCompany1 = new CompanyDynamicObjectBuilder()
                    .copyFrom(company)
                    .effectStartDate(hisDyStartDate)
                    .boId(id)
                    .effectEndDate(hisDyEndDate)
                    .companyName(model.getDy().get("name"))
                    .industryType(model.getDy().get("industrytype"))
                    .enabled("1")
                    .build();

                // Keeps the old values up to the day before the org starts. newCompany1 covers the
                // org range, and the original resumes on the day after it ends.
                DynamicObject newCompany2 = new CompanyDynamicObjectBuilder()
                    .copyFrom(company)
                    .effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1L))
                    .boId(id)
                    .build();
                company.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1L));
                model.setResultDy(newCompany1);
                model.setResultDy(newCompany2);
                break;
            case "2":
                // 前段型
                DynamicObject newComp = new CompanyDynamicObjectBuilder()
                    .copyFrom(company)
                    .effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1L))
                    .boId(id).build();
                // The copy keeps the old values until the day before the org starts; from that
                // day, the original carries the new values.
                company.set("bsed", hisDyStartDate);
                company.set("industrytype", model.getDy().get("industrytype"));
                company.set("companyname", model.getDy().get("name"));
                company.set("enable", "1");
                // 新的结果
                model.setResultDy(newComp);
                break;
            default:
                break;
        }
        // Set only when the company was read by queryHisData.
        if (isCompensate) {
            model.setResultDy(company);
        }
    }
}
