/*
 * Aligns the department-level record of an organisation with the organisation's revised validity
 * range for the department-to-company change, then runs the zone-to-company revision on the same
 * model. The historical org and department records supply ids, and the working records from
 * getNewDy are compared and edited. The department record is narrowed to the org range [bsed,
 * bsled] and disabled by setting enable to "0". Copies made before that change keep the uncovered
 * days and are handed to model.setResultDy.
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

public class DTCFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(DTCFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {


        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisDepartment = model.getHisDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
        // A missing historical record stops everything, including the chained zone revision below.
        if (hisDepartment == null || hisDy == null) {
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

        if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) == 0) {
//            时间区间一致
            department.set("enable","0");

        } else if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改后的开始时间等于修改前的开始时间，修改后的结束时间小于修改前的结束时间
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            // Example: department days 1–100, org days 1–40; the department becomes 1–40 disabled
            // and the untouched copy runs 41–100 with its original enable value.
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsled", hisDyEndDate);
            department.set("enable","0");
            newDepartment.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改完的开始时间大于修改前的开始时间，且结束时间小于修改前结束时间
            DynamicObject newDepartment1 = new DynamicObject(department.getDynamicObjectType());
            // Both copies are taken before department is edited. With department days 1–100 and
            // org days 20–50, copy one ends on day 19, department covers 20–50, and copy two
            // starts on day 51.
            HRDynamicObjectUtils.copy(department, newDepartment1);
            DynamicObject newDepartment2 = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment2);
            department.set("bsed", hisDyStartDate);
            department.set("bsled", hisDyEndDate);
            department.set("enable","0");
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

        // Runs whenever both historical records existed, even when no date case matched above, so
        // zone-to-company changes are applied after the department ones on the shared model.
        ZTCFourLayerRevise ztcFourLayerRevise = new ZTCFourLayerRevise();
        ztcFourLayerRevise.revise(model);

    }
}
