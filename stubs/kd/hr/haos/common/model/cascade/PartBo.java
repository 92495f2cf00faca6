/*
 * Stand-in for the admin-org app's PartBo: one part of an org version that a multi-version cascade
 * hands down from parent to child, the id of the record it comes from (vid) and the days it covers.
 * A kind of part says how a child follows its parent's part and when two parts hold the same value.
 */
package kd.hr.haos.common.model.cascade;

import kd.hr.haos.common.util.LocalDateRange;

public abstract class PartBo implements Cloneable {
    private long vid;
    private LocalDateRange effectRange;

    public abstract void followParent(FollowModel followModel);

    public abstract boolean canCombine(PartBo another);

    public abstract boolean isChanged(PartBo another);

    @Override
    public PartBo clone() throws CloneNotSupportedException {
        return (PartBo) super.clone();
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public LocalDateRange getEffectRange() {
        return effectRange;
    }

    public void setEffectRange(LocalDateRange effectRange) {
        this.effectRange = effectRange;
    }
}
