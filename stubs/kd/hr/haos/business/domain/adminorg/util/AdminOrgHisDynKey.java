/* Stand-in for the admin-org app's AdminOrgHisDynKey: the entities that hold an admin org's versioned parts. */
package kd.hr.haos.business.domain.adminorg.util;

public enum AdminOrgHisDynKey {
    ADMIN_ORG_KEY("haos_adminorgdetail"),
    ADMIN_STRUCT_KEY("haos_adminorgstruct"),
    ADMIN_GROUP_KEY("haos_adminorggroup"),
    ADMIN_DEPARTMENT_KET("haos_adminorgdepartment"),
    ADMIN_COMPANY_KEY("haos_adminorgcompany");

    private final String dynKey;

    AdminOrgHisDynKey(String dynKey) {
        this.dynKey = dynKey;
    }

    public String getDynKey() {
        return dynKey;
    }
}
