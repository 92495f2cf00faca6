/*
 * Represents one org part of a cascade, carrying a belonging company id and a flag that decides
 * whether a child takes its parent's company.
 */
package kd.hr.homs.business.domain.orgfast.models;

import kd.bos.exception.KDBizException;
import kd.hr.haos.common.model.cascade.FollowModel;
import kd.hr.haos.common.model.cascade.PartBo;

/**
 * 行政组织级联信息(明细级联)
 */
public class OrgPartBo extends PartBo {

    /**
     * 所属公司
     */
    private long belongCompany;

    /**
     * 是否跟随上级的所属公司
     */
    private boolean isFollowCompany;

    public void followParent(FollowModel followModel) {
        OrgPartBo parent = (OrgPartBo) followModel.getParent();
        OrgPartBo child = (OrgPartBo) followModel.getChild();
        // The flag read is this instance's, not the child's or the parent's; when it is false, the
        // child keeps its own company.
        if (isFollowCompany) {
            child.setBelongCompany(parent.getBelongCompany());
        }
    }

    /**
     * canCombine and isChanged are exact opposites, both comparing only belongCompany, and the
     * argument must be an OrgPartBo.
     */
    public boolean canCombine(PartBo another) {
        return belongCompany == ((OrgPartBo) another).getBelongCompany();
    }

    public boolean isChanged(PartBo another) {
        return belongCompany != ((OrgPartBo) another).getBelongCompany();
    }

    @Override
    public OrgPartBo clone() {
        try {
            // A shallow copy is enough because both fields are primitives; the checked exception
            // becomes a KDBizException.
            return (OrgPartBo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException("OrgPartBo clone fail");
        }
    }

    public long getBelongCompany() {
        return belongCompany;
    }

    public void setBelongCompany(long belongCompany) {
        this.belongCompany = belongCompany;
    }

    public boolean isFollowCompany() {
        return isFollowCompany;
    }

    public void setFollowCompany(boolean followCompany) {
        isFollowCompany = followCompany;
    }
}
