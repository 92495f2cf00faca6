/*
 * What the revise extension point hands a plugin: the admin orgs (haos_adminorgdetail) to be saved.
 */
package kd.sdk.hr.homs.formplugin.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgReviseServiceEventArgs {

    private List<DynamicObject> adminOrgList;

    public List<DynamicObject> getAdminOrgList() {
        return adminOrgList;
    }

    public void setAdminOrgList(List<DynamicObject> adminOrgList) {
        this.adminOrgList = adminOrgList;
    }
}
