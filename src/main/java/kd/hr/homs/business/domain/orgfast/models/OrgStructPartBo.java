/*
 * Represents one structure part of a cascade, the long number of an org in the structure: a child
 * following its parent takes the parent's long number with its own last segment after a "!".
 */
package kd.hr.homs.business.domain.orgfast.models;

import kd.bos.exception.KDBizException;
import kd.hr.haos.common.model.cascade.FollowModel;
import kd.hr.haos.common.model.cascade.PartBo;

/**
 * 组织结构级联信息(明细级联)
 */
public class OrgStructPartBo extends PartBo {

    /**
     * 结构长编码
     */
    private String structLongNumber;

    @Override
    public void followParent(FollowModel followModel) {
        OrgStructPartBo parent = (OrgStructPartBo) followModel.getParent();
        OrgStructPartBo child = (OrgStructPartBo) followModel.getChild();
        String childNumber = child.getStructLongNumber();
        child.setStructLongNumber(parent.getStructLongNumber() + "!" + childNumber.substring(childNumber.lastIndexOf('!') + 1));
    }

    @Override
    public boolean canCombine(PartBo another) {
        return structLongNumber.equals(((OrgStructPartBo) another).getStructLongNumber());
    }

    @Override
    public boolean isChanged(PartBo another) {
        return !canCombine(another);
    }

    @Override
    public OrgStructPartBo clone() {
        try {
            return (OrgStructPartBo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException("OrgStructPartBo clone fail");
        }
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }
}
