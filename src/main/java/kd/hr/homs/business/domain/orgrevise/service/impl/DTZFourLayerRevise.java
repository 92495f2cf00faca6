/*
 * Aligns the department-level record of an organisation with the organisation's revised range for
 * the department-to-zone change. Ids taken from the historical org and department records pick
 * working records through getNewDy, and only those are compared and changed. The department record
 * is narrowed to the org range [bsed, bsled] and marked enable "0". Copies made before the edit
 * keep the leftover days and are passed to model.setResultDy. No further revision runs afterwards.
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

public class DTZFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(DTZFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {


        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisDepartment = model.getHisDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
        // Either historical record missing means the model is returned unchanged.
        if (hisDepartment == null || hisDy == null) {
            LOG.error("data error");
            return;
        }

        // hisDy now refers to the working org record, so the comparison uses the revised range.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),hisDy.getLong("id"));
        DynamicObject department = model.getNewDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(),hisDepartment.getLong("id"));

        //原数据的时间区间
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

//      数据库最早数据的时间区间
        Date departmentStartDate = department.getDate("bsed");
        Date departmentEndDate = department.getDate("bsled");

        // compareTo requires all four dates to be set. Equal ranges only disable the department in
        // place.
        if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) == 0) {
//            时间区间一致
            department.set("enable","0");

        } else if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改后的开始时间等于修改前的开始时间，修改后的结束时间小于修改前的结束时间
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsled", hisDyEndDate);
            department.set("enable","0");
            newDepartment.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改完的开始时间大于修改前的开始时间，且结束时间小于修改前结束时间
            DynamicObject newDepartment1 = new DynamicObject(department.getDynamicObjectType());
            // Copies are made first so they keep the original range and enable value; department
            // days 1–100 with org days 20–50 give 1–19, 20–50 disabled, and 51–100.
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
            // Org 30–100 against department 1–100: the copy covers 1–29 and the department 30–100.
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsed", hisDyStartDate);
            department.set("enable", "0");
            newDepartment.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newDepartment);
        } else {
            // An org range starting earlier or ending later than the department's lands here and
            // changes nothing.
            LOG.info("can not find this date range");
        }
    }
}
