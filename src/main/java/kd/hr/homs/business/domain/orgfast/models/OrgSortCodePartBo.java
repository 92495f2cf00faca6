/*
 * Represents one sort-code part of a cascade, the "!"-joined sort code of an org: a child following
 * its parent takes the parent's sort code with its own last segment after a "!".
 */
package kd.hr.homs.business.domain.orgfast.models;

import kd.bos.exception.KDBizException;
import kd.hr.haos.common.model.cascade.FollowModel;
import kd.hr.haos.common.model.cascade.PartBo;

/**
 * 编码级联信息(明细级联)
 */
public class OrgSortCodePartBo extends PartBo {

    /**
     * 排序码
     */
    private String sortCode;

    @Override
    public void followParent(FollowModel followModel) {
        OrgSortCodePartBo parent = (OrgSortCodePartBo) followModel.getParent();
        OrgSortCodePartBo child = (OrgSortCodePartBo) followModel.getChild();
        String childCode = child.getSortCode();
        child.setSortCode(parent.getSortCode() + "!" + childCode.substring(childCode.lastIndexOf('!') + 1));
    }

    @Override
    public boolean canCombine(PartBo another) {
        return sortCode.equals(((OrgSortCodePartBo) another).getSortCode());
    }

    @Override
    public boolean isChanged(PartBo another) {
        return !canCombine(another);
    }

    @Override
    public OrgSortCodePartBo clone() {
        try {
            return (OrgSortCodePartBo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException("OrgSortCodePartBo clone fail");
        }
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }
}
