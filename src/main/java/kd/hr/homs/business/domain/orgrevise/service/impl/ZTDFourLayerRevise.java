/*
 * Aligns the department record tied to an administrative organization with the organization's
 * revised validity period. revise takes the department from the model, or from queryHisData, or
 * builds a new one. It passes both date ranges to getClosureType and acts on the returned code.
 * The department is split into copies that are pushed with setResultDy, and the original's start
 * date is moved. A newly built department is registered first through setFirstResultDy.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.models.DepartmentDynamicObjectBuilder;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;
import kd.hr.homs.business.utils.IdCreator;

public class ZTDFourLayerRevise implements IFourLayerRevise {
    private static final Log LOG = LogFactory.getLog(ZTDFourLayerRevise.class);

    @Override
    public void revise(OrgReviseModel model) {
        DynamicObject hisDy = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        if (null == hisDy) {
            LOG.error("data error");
            return;
        }
        // The dates compared below come from the object getNewDy returns for this id, not from the
        // snapshot read above.
        hisDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy.getLong("id"));
        DynamicObject department = model.getHisDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
        boolean isCompensate = false;
        // Stays -1 unless a department is built here; it then serves as the new record's id and as
        // the boId of every split copy.
        long id = -1;
        if (null == department) {
            department = queryHisData(model, AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
            if (null == department) {
                IdCreator idCreator = new IdCreator();
                long boId = idCreator.getId();
                id = boId;
                // Built from the organization version, valid from the model's establishmentdate to
                // the date from getDate2999, with boId 0, enabled "0" and adminOrg set to the
                // organization's boid.
                department = new DepartmentDynamicObjectBuilder().copyFrom(hisDy).id(id)
                        .effectStartDate(model.getDy().getDate("establishmentdate"))
                        .effectEndDate(AdaptHisUtil.getDate2999(null)).boId(0L).enabled("0")
                        .adminOrg(hisDy.getLong("boid")).build();
                model.setFirstResultDy(department);
            } else {
                isCompensate = true;
            }
        } else {
            department =
                    model.getNewDy(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(), department.getLong("id"));
        }
        Date hisDyStartDate = hisDy.getDate("bsed");
        Date hisDyEndDate = hisDy.getDate("bsled");
        Date departmentStartDate = department.getDate("bsed");
        Date departmentEndDate = department.getDate("bsled");
        String closureType = getClosureType(hisDyStartDate, hisDyEndDate, departmentStartDate, departmentEndDate);
        switch (closureType) {
            case "0":
                // 封版
                department.set("enable", "1");
                break;
            // If the organization version ends 2020-06-30, the copy ends 2020-06-30 and the
            // original department moves to start 2020-07-01.
            case "1":
                // 截短
                DynamicObject newDepartment = new DepartmentDynamicObjectBuilder().copyFrom(department)
                        .effectEndDate(hisDyEndDate).enabled("1").boId(id).build();
                department.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
                model.setResultDy(newDepartment);
                break;
            // For a version running from 2020-03-01 to 2020-06-30, newDepartment2 ends 2020-02-29,
            // newDepartment1 covers 2020-03-01 to 2020-06-30, and the original moves to start
            // 2020-07-01.
            case "3":
                // 截断
                DynamicObject newDepartment1 = new DepartmentDynamicObjectBuilder().copyFrom(department)
                        .effectStartDate(hisDyStartDate).effectEndDate(hisDyEndDate).enabled("1").boId(id).build();
                DynamicObject newDepartment2 =
                        new DepartmentDynamicObjectBuilder().copyFrom(department).effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1))
                                .boId(id).build();
                department.set("bsed", HRDateTimeUtils.addDay(hisDyEndDate, 1));
                model.setResultDy(newDepartment1);
                model.setResultDy(newDepartment2);
                break;
            // The copy keeps the part before the version, ending the day before it starts; the
            // original then starts with the version and is enabled.
            case "2":
                // 截长
                DynamicObject newDepart =
                        new DepartmentDynamicObjectBuilder().copyFrom(department).effectEndDate(HRDateTimeUtils.addDay(hisDyStartDate, -1))
                                .boId(id).build();
                department.set("bsed", hisDyStartDate);
                department.set("enable", "1");
                model.setResultDy(newDepart);
                break;
            default:
                break;
        }

        // Only a department found through queryHisData is pushed here, after the split copies, so
        // its changed bsed and enable go into the results.
        if (isCompensate) {
            model.setResultDy(department);
        }
    }
}
