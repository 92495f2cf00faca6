/*
 * Extension point of the admin-org revise: called with the admin orgs a revise is about to save,
 * so that a plugin can look at them or change them first.
 */
package kd.sdk.hr.homs.formplugin.extpoint;

public interface IOrgReviseServiceExtPlugin {

    void beforeSaveAdminOrg(OrgReviseServiceEventArgs args);
}
