/* Stand-in for the admin-org app's StrategyChangeBo: an org whose parent or standard type changed, with the new parent and the old and new types. */
package kd.hr.haos.business.domain.adminorg.models;

public class StrategyChangeBo {
    private long orgTeamId;
    private boolean parentChange;
    private long parentOrgTeamId;
    private boolean orgTypeChange;
    private long oldOrgTypeId;
    private long orgTypeId;

    public long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public boolean isParentChange() {
        return parentChange;
    }

    public void setParentChange(boolean parentChange) {
        this.parentChange = parentChange;
    }

    public void setParentOrgTeamId(long parentOrgTeamId) {
        this.parentOrgTeamId = parentOrgTeamId;
    }

    public boolean isOrgTypeChange() {
        return orgTypeChange;
    }

    public void setOrgTypeChange(boolean orgTypeChange) {
        this.orgTypeChange = orgTypeChange;
    }

    public void setOldOrgTypeId(long oldOrgTypeId) {
        this.oldOrgTypeId = oldOrgTypeId;
    }

    public void setOrgTypeId(long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }
}
