/* Stand-in for the admin-org app's OrgTreeNode: an org and its parent in a structure project. */
package kd.hr.haos.common.model.org;

public class OrgTreeNode {
    private final long id;
    private final long parentId;

    /** The structure project is the one the rows of the node are built for. */
    public OrgTreeNode(long id, long parentId, Long structProject) {
        this.id = id;
        this.parentId = parentId;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }
}
