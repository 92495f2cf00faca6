/* Stand-in for the admin-org app's OrgTreeNode: an org and its parent in a structure project. */
package kd.hr.haos.common.model.org;

public class OrgTreeNode {
    private final long id;
    private final long parentId;
    private final Long structProject;

    public OrgTreeNode(long id, long parentId, Long structProject) {
        this.id = id;
        this.parentId = parentId;
        this.structProject = structProject;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public Long getStructProject() {
        return structProject;
    }
}
