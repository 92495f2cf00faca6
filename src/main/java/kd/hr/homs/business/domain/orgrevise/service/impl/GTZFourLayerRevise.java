/*
 * Splits the group and company version records of a revised admin org around the org's own
 * validity range. It reads the historical org, group and company records from the model and then
 * swaps each for the new-version record with the same id. It compares the org's bsed/bsled with
 * each record's and handles four alignments. In each, the existing record is narrowed to the org's
 * range and disabled, and copies made through setResultDy cover the parts before and after. Group
 * and company are handled independently in the same way, and the company also has industrytype
 * cleared.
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

public class GTZFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(GTZFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        // The three keys select the org, group and company records the model holds under
        // AdminOrgHisDynKey.
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisGroup = model.getHisDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
        DynamicObject hisCompany = model.getHisDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
        // If any of the three historical records is missing, only an error is logged and nothing
        // is revised.
        if (hisGroup==null || hisCompany==null || hisDy == null){
            LOG.error("data error");
            return;
        }
        // From here hisDy refers to the new-version org record, so all date comparisons below use
        // new-version data and not the historical snapshot.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
        DynamicObject group = model.getNewDy(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), hisGroup.getLong("id"));
        DynamicObject company = model.getNewDy(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), hisCompany.getLong("id"));

        // These dates are compared with compareTo, so a null in any of them would throw a
        // NullPointerException.
        Date hisDyStartDate = hisDy.getDate("bsed");//修订立项团队的版本开始
        Date hisDyEndDate = hisDy.getDate("bsled");//修订立项团队的版本结束
        Date groupStartDate = group.getDate("bsed");//集团的版本开始
        Date groupEndDate = group.getDate("bsled");//集团的版本结束
        Date companyStartDate = company.getDate("bsed");//公司的版本开始
        Date companyEndDate = company.getDate("bsled");//公司的版本结束

        // With an exact range match no split is needed, and disabling the group is enough.
        if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) == 0){
            //被修订的立项团队的有效期范围与原集团的有效期范围完全一致
            //只需要将原来的集团设置为禁用 即可
            group.set("enable","0");
        }else if (hisDyStartDate.compareTo(groupStartDate) == 0 && hisDyEndDate.compareTo(groupEndDate) < 0){
            //被修订的立项团队的生效日期与原集团的生效日期一致，结束日期早于原集团的结束日期
            //在原集团行复制一行，生效日期为修订团队的结束日期+1，然后将原集团设置为禁用
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            // The copy is taken before the group's end date changes, so it keeps the original end.
            // Example: group day 1 to 100 and org day 1 to 40 give a disabled group for day 1 to
            // 40 and a copy for day 41 to 100.
            HRDynamicObjectUtils.copy(group,newGroup);
            group.set("bsled",hisDyEndDate);
            group.set("enable","0");
            newGroup.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newGroup);
        }else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) < 0){
            //被修订的立项团队的生效日期晚于原集团的生效日期，结束日期早于原集团的结束日期
            //将原集团复制两行,中间一个设置为禁用，第一行结束日期为被修订立项团队的开始日期-1，第二行生效日期为被修订立项团队的结束日期+1
            DynamicObject newGroup1 = new DynamicObject(group.getDynamicObjectType());
            // Both copies are taken before the group is modified, so each starts with the group's
            // full original range.
            HRDynamicObjectUtils.copy(group,newGroup1);
            DynamicObject newGroup2 = new DynamicObject(group.getDynamicObjectType());
            HRDynamicObjectUtils.copy(group,newGroup2);
            // The original group becomes the disabled middle slice that matches the org's range.
            group.set("bsed",hisDyStartDate);
            group.set("bsled",hisDyEndDate);
            group.set("enable","0");
            // Example: group day 1 to 100 and org day 30 to 60 give copy one for day 1 to 29, the
            // disabled group for day 30 to 60, and copy two for day 61 to 100.
            newGroup1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            newGroup2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));

            // Only the new copies are passed to setResultDy; the original group is changed in
            // place on the object the model returned.
            model.setResultDy(newGroup1);
            model.setResultDy(newGroup2);

        }else if (hisDyStartDate.compareTo(groupStartDate) > 0 && hisDyEndDate.compareTo(groupEndDate) == 0){
            //被修订的立项团队的生效日期晚于原集团的生效日期，结束日期与原集团的结束日期一致
            //在原集团复制一行，结束日期为被修订立项团队的开始日期-1，同时将原集团的生效日期设置为被修订立项团队的开始日期，并将原集团设置为禁用
            DynamicObject newGroup = new DynamicObject(group.getDynamicObjectType());
            // Example: group day 1 to 100 and org day 30 to 100 give a copy for day 1 to 29 and a
            // disabled group for day 30 to 100.
            HRDynamicObjectUtils.copy(group,newGroup);
            group.set("bsed",hisDyStartDate);
            group.set("enable","0");
            newGroup.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newGroup);
        }else {
            // Other alignments, such as an org starting before the group or ending after it,
            // change nothing and are only logged.
            LOG.info("can not find this date range");
        }

        // The company branches mirror the group branches exactly, adding only the clearing of
        // industrytype on the disabled record.
        if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) == 0){
            //被修订的立项团队的有效期范围与原公司的有效期范围完全一致
            //只需要将原来的公司设置为禁用，将国民经济分类置为空 即可
            company.set("industrytype",null);//将国民经济分类置为空
            company.set("enable","0");
        }else if (hisDyStartDate.compareTo(companyStartDate) == 0 && hisDyEndDate.compareTo(companyEndDate) < 0){
            //被修订的立项团队的生效日期与原公司的生效日期一致，结束日期早于原公司的结束日期
            //在原公司复制一行，生效日期为修订团队的结束日期+1，然后将原公司设置为禁用，将国民经济分类置为空
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            // As with the group, the copy keeps the company's original end date and only its start
            // moves past the org's end.
            HRDynamicObjectUtils.copy(company,newCompany);
            company.set("bsled",hisDyEndDate);
            company.set("industrytype",null);
            company.set("enable","0");
            newCompany.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newCompany);
        }else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) < 0){
            //被修订的立项团队的生效日期晚于原公司的生效日期，结束日期早于原公司的结束日期
            //将原公司复制两行,中间一个设置为禁用，第一行结束日期为被修订立项团队的开始日期-1，第二行生效日期为被修订立项团队的结束日期+1
            DynamicObject newCompany1 = new DynamicObject(company.getDynamicObjectType());
            // Both copies carry the company's original industrytype, because it is cleared only on
            // the disabled middle record.
            HRDynamicObjectUtils.copy(company,newCompany1);
            DynamicObject newCompany2 = new DynamicObject(company.getDynamicObjectType());
            HRDynamicObjectUtils.copy(company,newCompany2);
            company.set("bsed",hisDyStartDate);
            company.set("bsled",hisDyEndDate);
            company.set("industrytype",null);
            company.set("enable","0");
            newCompany1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            newCompany2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));

            model.setResultDy(newCompany1);
            model.setResultDy(newCompany2);

        }else if (hisDyStartDate.compareTo(companyStartDate) > 0 && hisDyEndDate.compareTo(companyEndDate) == 0){
            //被修订的立项团队的生效日期晚于原公司的生效日期，结束日期与原公司的结束日期一致
            //在原公司复制一行，结束日期为被修订立项团队的开始日期-1，同时将原公司的生效日期设置为被修订立项团队的开始日期，并将原公司设置为禁用，将国民经济分类置为空
            DynamicObject newCompany = new DynamicObject(company.getDynamicObjectType());
            // The copy keeps the original start and industrytype; only the disabled record loses
            // industrytype.
            HRDynamicObjectUtils.copy(company,newCompany);
            company.set("bsed",hisDyStartDate);
            company.set("industrytype",null);
            company.set("enable","0");
            newCompany.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newCompany);
        }else {
            // Unmatched company ranges are only logged, and the group changes made above still
            // stand.
            LOG.info("can not find this date range");
        }

    }
}
