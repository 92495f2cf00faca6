/* Stand-in for the admin-org app's AdminOrgType: the standard admin-org types (haos_adminorgtypestd) by id. */
package kd.hr.haos.common.constants.masterdata;

public enum AdminOrgType {
    GROUP(1010L),
    COMPANY(1020L),
    DEPARTMENT(1040L);

    private final long id;

    AdminOrgType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
