/*
 * Immutable record of an org id with its old and new parent ids, which decides once, at
 * construction, whether the parent changed.
 */
package kd.hr.homs.business.domain.orgdifftemp.models;

/**
 * bean类，存储组织id及其原上级id和上级id,同时提供getter方法
 */

public class OrgTempBean {
    private final Long orgId;

    private final Long oldParentId;

    private final Long parentId;

    /**
     * 标志该条数据的父级是否发生了变化
     */
    private final Boolean parentChangeFlag;

    /**
     *
     * @param orgId 部门id
     * @param oldParentId 部门原上级id
     * @param parentId 部门上级id
     */
    public OrgTempBean(Long orgId, Long oldParentId, Long parentId) {
        this.orgId = orgId;
        this.oldParentId = oldParentId;
        this.parentId = parentId;

        // parentId为空或为0表示无上级组织，视为父级未变化
        this.parentChangeFlag = (parentId != null && !parentId.equals(0L))
                && !oldParentId.equals(parentId);
    }

    public Long getOldParentId() {
        return oldParentId;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getOrgId() {
        return orgId;
    }

    /**
     * The flag is true only when parentId is non-null, non-zero and differs from oldParentId; for
     * example, old 5 and new 7 give true, while new 0 gives false.
     */
    public Boolean getParentChangeFlag() {
        return parentChangeFlag;
    }
}
