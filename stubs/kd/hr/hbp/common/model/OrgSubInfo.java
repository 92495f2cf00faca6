/* Stand-in for the HR base platform's OrgSubInfo: one permitted admin org, whether its subordinates come with it, its struct long number and struct project. */
package kd.hr.hbp.common.model;

public class OrgSubInfo {
    private final Long orgId;
    private final boolean containsSub;
    private final String longStructNumber;
    private final Long structProjectId;

    public OrgSubInfo(Long orgId, boolean containsSub, String longStructNumber, Long structProjectId) {
        this.orgId = orgId;
        this.containsSub = containsSub;
        this.longStructNumber = longStructNumber;
        this.structProjectId = structProjectId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public boolean isContainsSub() {
        return containsSub;
    }

    public String getLongStructNumber() {
        return longStructNumber;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    @Override
    public String toString() {
        return orgId + (containsSub ? " with subordinates " : " alone ") + longStructNumber;
    }
}
