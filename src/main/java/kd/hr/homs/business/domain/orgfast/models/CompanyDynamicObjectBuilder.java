/*
 * Builds a company record of the admin-company entity by starting from an empty object, optionally
 * copying every field of a source record, then overwriting only the fields the caller set through
 * the fluent methods. Unset primitives are detected by their default values and unset references
 * by null. The EMPTY_ marker objects let a caller clear a field explicitly. Each call to build
 * yields a fresh object from the builder's current settings.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class CompanyDynamicObjectBuilder {

    /**
     * One helper per class, shared by all builders, used only to create empty objects of the
     * company entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());

    /**
     * 空值标记对象，传入时将字段置空
     */
    public static Object EMPTY_COMPANY_NAME = new Object();

    /**
     * 空值标记对象，传入时将字段置空
     */
    public static Object EMPTY_COMPANY_TYPE = new Object();

    /**
     * 空值标记对象，传入时将字段置空
     */
    public static Object EMPTY_INDUSTRY_TYPE = new Object();


    private DynamicObject copyFrom;
    private Date effectStartDate;
    private Date effectEndDate;
    private long id;
    private long boId = -1;
    private String enabled;
    private long adminOrg;
    /**
     * Holds null to leave the copied value, EMPTY_COMPANY_NAME to clear it, or any other value to
     * store as given.
     */
    private Object companyName;
    private Object industryType;

    public CompanyDynamicObjectBuilder copyFrom(DynamicObject copyFrom) {
        this.copyFrom = copyFrom;
        return this;
    }

    public CompanyDynamicObjectBuilder effectStartDate(Date effectStartDate){
        this.effectStartDate = effectStartDate;
        return this;
    }

    public CompanyDynamicObjectBuilder effectEndDate(Date effectEndDate){
        this.effectEndDate = effectEndDate;
        return this;
    }

    public CompanyDynamicObjectBuilder id(long id){
        this.id = id;
        return this;
    }

    public CompanyDynamicObjectBuilder boId(long boId){
        this.boId = boId;
        return this;
    }

    public CompanyDynamicObjectBuilder enabled(String enabled){
        this.enabled = enabled;
        return this;
    }

    public CompanyDynamicObjectBuilder adminOrg(long adminOrg){
        this.adminOrg = adminOrg;
        return this;
    }

    public CompanyDynamicObjectBuilder companyName(Object companyName){
        this.companyName = companyName;
        return this;
    }

    public CompanyDynamicObjectBuilder industryType(Object industryType){
        this.industryType = industryType;
        return this;
    }

    public DynamicObject build(){
        DynamicObject company = serviceHelper.generateEmptyDynamicObject();
        if (copyFrom != null) {
            // Copying comes first so every explicit setting below overrides the source.
            HRDynamicObjectUtils.copy(copyFrom, company);
        }
        if(id != 0) {
            company.set("id", id);
        }
        // Only -1 skips this write, and the field starts at -1, so a copied boid is kept unless
        // boId is called.
        if(boId != - 1) {
            company.set("boid", boId);
        }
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
        if (companyName != null) {
            // This is an identity comparison: only the shared marker instance clears the field.
            if (companyName == EMPTY_COMPANY_NAME) {
                company.set("companyname", null);
            } else {
                company.set("companyname", companyName);
            }
        }
        if (industryType != null) {
            if(industryType == EMPTY_INDUSTRY_TYPE) {
                company.set("industrytype", null);
            } else {
                company.set("industrytype", industryType);
            }
        }
        return company;
    }


}
