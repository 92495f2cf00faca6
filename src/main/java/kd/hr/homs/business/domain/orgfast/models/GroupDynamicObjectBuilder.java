/*
 * Builds a group record of the admin-group entity: an empty object is created, optionally filled
 * from a source record, and then the fields set through the fluent methods overwrite it. Zero
 * marks id and adminOrg as unset, and null marks the dates and enabled as unset. Each build
 * returns a new object.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class GroupDynamicObjectBuilder {

    /**
     * A shared static helper, only used to create empty objects of the group entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());

    /**
     * 空值标记对象
     */
    public static Object EMPTY_GROUP_VISION = new Object();

    /**
     * 空值标记对象
     */
    public static Object EMPTY_GROUP_MISSION = new Object();


    private DynamicObject copyFrom;
    private Date effectStartDate;
    private Date effectEndDate;
    private long id;
    private long boId = -1;
    private String enabled;
    private long adminOrg;

    public GroupDynamicObjectBuilder effectStartDate(Date effectStartDate){
        this.effectStartDate = effectStartDate;
        return this;
    }

    public GroupDynamicObjectBuilder effectEndDate(Date effectEndDate){
        this.effectEndDate = effectEndDate;
        return this;
    }

    public GroupDynamicObjectBuilder id(long id){
        this.id = id;
        return this;
    }

    public GroupDynamicObjectBuilder boId(long boId){
        this.boId = boId;
        return this;
    }

    public GroupDynamicObjectBuilder adminOrg(long adminOrg){
        this.adminOrg = adminOrg;
        return this;
    }

    public GroupDynamicObjectBuilder enabled(String enabled){
        this.enabled = enabled;
        return this;
    }

    public GroupDynamicObjectBuilder copyFrom(DynamicObject copyFrom) {
        this.copyFrom = copyFrom;
        return this;
    }

    public DynamicObject build(){
        DynamicObject company = serviceHelper.generateEmptyDynamicObject();
        if (copyFrom != null) {
            // Copying first lets every explicit value below replace the source's value.
            HRDynamicObjectUtils.copy(copyFrom, company);
        }
        if(id != 0) {
            company.set("id", id);
        }
        // Only -1 suppresses this write; since the field starts at -1, a builder that never calls
        // boId keeps any copied boid.
        if(boId != - 1) {
            company.set("boid", boId);
        }
        // An adminOrg of 0 means unset, so a copied adminorg survives unless a non-zero value was
        // given.
        if (adminOrg != 0) {
            company.set("adminorg", adminOrg);
        }
        if(enabled != null){
            company.set("enable", enabled);
        }
        if(effectStartDate != null){
            company.set("bsed", effectStartDate);
        }
        if(effectEndDate != null){
            company.set("bsled", effectEndDate);
        }
        return company;
    }


}
