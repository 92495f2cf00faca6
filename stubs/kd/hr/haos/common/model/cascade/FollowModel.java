/* Stand-in for the admin-org app's FollowModel: a parent's part and the child's part that follows it. */
package kd.hr.haos.common.model.cascade;

public class FollowModel {
    private final PartBo parent;
    private final PartBo child;

    public FollowModel(PartBo parent, PartBo child) {
        this.parent = parent;
        this.child = child;
    }

    public PartBo getParent() {
        return parent;
    }

    public PartBo getChild() {
        return child;
    }
}
