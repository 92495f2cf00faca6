/*
 * Stand-in for the admin-org app's CascadeBo: one version of a business object in a multi-version
 * cascade, its parent business object, the days it covers and, through the functions a kind of
 * cascade object gives, the lists of its parts.
 */
package kd.hr.haos.common.model.cascade;

import java.util.List;
import java.util.function.Function;

import kd.hr.haos.common.util.LocalDateRange;

public abstract class CascadeBo implements Cloneable {
    private long bo;
    private long parentBo;
    private LocalDateRange effectRange;

    public abstract List<Function<CascadeBo, List<? extends PartBo>>> getPartCascadeBoFunctionList();

    public long getBo() {
        return bo;
    }

    public void setBo(long bo) {
        this.bo = bo;
    }

    public long getParentBo() {
        return parentBo;
    }

    public void setParentBo(long parentBo) {
        this.parentBo = parentBo;
    }

    public LocalDateRange getEffectRange() {
        return effectRange;
    }

    public void setEffectRange(LocalDateRange effectRange) {
        this.effectRange = effectRange;
    }
}
