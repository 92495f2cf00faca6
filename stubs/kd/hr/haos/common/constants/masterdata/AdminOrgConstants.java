/* Stand-in for the admin-org app's AdminOrgConstants: the id of the admin-org structure project, and how an org's belonging company changed (companychangetype). */
package kd.hr.haos.common.constants.masterdata;

public class AdminOrgConstants {
    public static final Long ADMINORG_STRUCT = 1010L;

    public enum CompanyChangeType {
        NO_CHANGE("0"),
        SELF_CHANGE("1"),
        FOLLOW_CHANGE("2");

        private final String code;

        CompanyChangeType(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }
    }
}
