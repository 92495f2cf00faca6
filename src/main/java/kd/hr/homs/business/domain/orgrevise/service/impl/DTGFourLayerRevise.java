/*
 * Aligns the department-level record of an organisation with the organisation's revised range for
 * the department-to-group change, then runs the zone-to-group revision on the same model. Ids from
 * the historical org and department records select working records via getNewDy, and those are
 * compared and edited. The department record is cut to the org range [bsed, bsled] and given
 * enable "0". Copies taken before the edit keep the remaining days and go to model.setResultDy.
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

public class DTGFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(DTGFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {


        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisDepartment = model.getHisDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
        // When the historical org or department record is missing, neither this revision nor the
        // chained group revision runs.
        if (hisDy == null || hisDepartment == null ) {
            LOG.error("data error");
            return;
        }

        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),hisDy.getLong("id"));
        DynamicObject department = model.getNewDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(),hisDepartment.getLong("id"));

        //原数据的时间区间
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

//      数据库最早数据的时间区间
        Date departmentStartDate = department.getDate("bsed");
        Date departmentEndDate = department.getDate("bsled");

        // Identical ranges leave a single record, disabled in place without any copy.
        if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) == 0) {
//            时间区间一致
            department.set("enable","0");

        } else if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改后的开始时间等于修改前的开始时间，修改后的结束时间小于修改前的结束时间
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsled", hisDyEndDate);
            department.set("enable","0");
            // With department days 1–100 and org days 1–40, the department ends on day 40 and the
            // copy starts on day 41 with its original enable value.
            newDepartment.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改完的开始时间大于修改前的开始时间，且结束时间小于修改前结束时间
            DynamicObject newDepartment1 = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment1);
            DynamicObject newDepartment2 = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment2);
            department.set("bsed", hisDyStartDate);
            department.set("bsled", hisDyEndDate);
            department.set("enable","0");
            // Copy one keeps the original start and ends the day before the org start; copy two
            // keeps the original end.
            newDepartment1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            newDepartment2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment1);
            model.setResultDy(newDepartment2);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) == 0) {
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsed", hisDyStartDate);
            department.set("enable", "0");
            newDepartment.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newDepartment);
        } else {
            LOG.info("can not find this date range");
        }

        // Runs after every path past the first check, including the no-match else, so
        // zone-to-group revisions follow on the same shared model.
        ZTGFourLayerRevise ztgFourLayerRevise = new ZTGFourLayerRevise();
        ztgFourLayerRevise.revise(model);
    }
}
