/*
 * Builds a department record of the admin-department entity from an empty object, optionally
 * copied field by field from a source, then overridden by whatever the fluent setters provided.
 * Unset numbers are recognised by their defaults, and unset dates and enabled by null. There is no
 * way here to clear a field to null.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class DepartmentDynamicObjectBuilder {

    /**
     * A static helper shared by all builders, used only to create empty department objects.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());

    private DynamicObject copyFrom;
    private Date effectStartDate;
    private Date effectEndDate;
    private long id;
    private long boId = -1;
    private String enabled;
    private long adminOrg;

    public DepartmentDynamicObjectBuilder effectStartDate(Date effectStartDate){
        this.effectStartDate = effectStartDate;
        return this;
    }

    public DepartmentDynamicObjectBuilder effectEndDate(Date effectEndDate){
        this.effectEndDate = effectEndDate;
        return this;
    }

    public DepartmentDynamicObjectBuilder id(long id){
        this.id = id;
        return this;
    }

    public DepartmentDynamicObjectBuilder boId(long boId){
        this.boId = boId;
        return this;
    }

    public DepartmentDynamicObjectBuilder adminOrg(long adminOrg){
        this.adminOrg = adminOrg;
        return this;
    }

    public DepartmentDynamicObjectBuilder enabled(String enabled){
        this.enabled = enabled;
        return this;
    }

    public DepartmentDynamicObjectBuilder copyFrom(DynamicObject copyFrom) {
        this.copyFrom = copyFrom;
        return this;
    }


    public DynamicObject build(){
        DynamicObject department = serviceHelper.generateEmptyDynamicObject();
        if (copyFrom != null) {
            // The copy happens before the explicit settings so those always win.
            HRDynamicObjectUtils.copy(copyFrom, department);
        }
        // An id of 0 counts as unset and keeps the copied or empty id.
        if(id != 0) {
            department.set("id", id);
        }
        // Only -1 skips this write; the field starts at -1, so a copied boid is kept unless
        // boId is called.
        if(boId != - 1) {
            department.set("boid", boId);
        }
        if (adminOrg != 0) {
            department.set("adminorg", adminOrg);
        }
        if(enabled != null){
            department.set("enable", enabled);
        }
        if(effectStartDate != null){
            department.set("bsed", effectStartDate);
        }
        if(effectEndDate != null){
            department.set("bsled", effectEndDate);
        }
        return department;
    }

}
