/*
 * Splits the department-level record of an organisation so one slice matches the organisation's
 * range, for a department-to-department change. Unlike the other department revisions, nothing is
 * disabled and only bsed and bsled move. The org range comes from the working record only when
 * model.isOrgTypeStdChanged() is true; otherwise the historical org record's own dates are used.
 * Slices outside the org range are copies taken before editing and handed to model.setResultDy.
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

public class DTDFourLayerRevise implements IFourLayerRevise {

    private static final Log LOG = LogFactory.getLog(DTDFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {


        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        DynamicObject hisDepartment = model.getHisDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
        if (hisDepartment == null || hisDy == null) {
            LOG.error("data error");
            return;
        }

        // When the type standard is unchanged, hisDy stays the historical record, so the
        // comparison uses its dates rather than the working record's.
        hisDy = model.isOrgTypeStdChanged() ? model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),hisDy.getLong("id")) : hisDy ;
        DynamicObject department = model.getNewDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(),hisDepartment.getLong("id"));

        //原数据的时间区间
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");

//      数据库最早数据的时间区间
        Date departmentStartDate = department.getDate("bsed");
        Date departmentEndDate = department.getDate("bsled");

        // There is no equal-range case: identical ranges reach the final else and only log.
        if (hisDyStartDate.compareTo(departmentStartDate) == 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改后的开始时间等于修改前的开始时间，修改后的结束时间小于修改前的结束时间
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsled", hisDyEndDate);
            newDepartment.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) < 0) {
//            修改完的开始时间大于修改前的开始时间，且结束时间小于修改前结束时间
            DynamicObject newDepartment1 = new DynamicObject(department.getDynamicObjectType());
            // Org days 20–50 inside department days 1–100 give three slices: copy 1–19, department
            // 20–50, copy 51–100.
            HRDynamicObjectUtils.copy(department, newDepartment1);
            DynamicObject newDepartment2 = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment2);
            department.set("bsed", hisDyStartDate);
            department.set("bsled", hisDyEndDate);
            newDepartment1.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            newDepartment2.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
            model.setResultDy(newDepartment1);
            model.setResultDy(newDepartment2);
        } else if (hisDyStartDate.compareTo(departmentStartDate) > 0 && hisDyEndDate.compareTo(departmentEndDate) == 0) {
            // Org starting later but ending with the department: department days 1–100 and org
            // 30–100 give copy 1–29 and department 30–100.
            DynamicObject newDepartment = new DynamicObject(department.getDynamicObjectType());
            HRDynamicObjectUtils.copy(department, newDepartment);
            department.set("bsed", hisDyStartDate);
            newDepartment.set("bsled", HRDateTimeUtils.addDay(hisDyStartDate, -1));
            model.setResultDy(newDepartment);
        } else {
            // Org ranges reaching outside the department range also land here.
            LOG.info("can not find this date range");
        }
    }
}
