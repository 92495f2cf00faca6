/* Stand-in for the admin-org app's AdminOrgConstants: the id of the admin-org structure project. */
package kd.hr.haos.common.constants.masterdata;

public class AdminOrgConstants {
    public static final Long ADMINORG_STRUCT = 1010L;
}
