/* Stand-in for the HR base platform's AuthorizedOrgResultWithSub: a user's permitted admin orgs with or without their subordinates, or all of them; the host's permission service makes it, the example here. */
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResultWithSub {
    private final boolean hasAllOrgPerm;
    private final List<OrgSubInfo> hasPermOrgsWithSub;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<OrgSubInfo> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }

    @Override
    public String toString() {
        return hasAllOrgPerm ? "all orgs" : String.valueOf(hasPermOrgsWithSub);
    }
}
