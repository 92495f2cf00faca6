/*
 * Holds the inputs of one cycle check: a target record, its parent and a coop type with bsed and
 * bsled dates, plus a dataSource label.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 循环校验实体
 */
public class CycleCheckBean {
    private Date bsed;
    private Date bsled;
    private DynamicObject checkTarget;
    private DynamicObject parent;
    private DynamicObject coopType;
    /**
     * dataSource travels with the bean but takes no part in equality or hashing.
     */
    private String dataSource;

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public DynamicObject getCheckTarget() {
        return checkTarget;
    }

    public void setCheckTarget(DynamicObject checkTarget) {
        this.checkTarget = checkTarget;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public DynamicObject getCoopType() {
        return coopType;
    }

    public void setCoopType(DynamicObject coopType) {
        this.coopType = coopType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof CycleCheckBean)) return false;

        CycleCheckBean that = (CycleCheckBean) o;

        return getBsed().equals(that.getBsed())
                && getBsled().equals(that.getBsled())
                && getCheckTarget().equals(that.getCheckTarget())
                && getParent().equals(that.getParent())
                && getCoopType().equals(that.getCoopType());
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal beans share a hash code.
        return Objects.hash(getBsed(), getBsled(), getCheckTarget(), getParent(), getCoopType());
    }

    @Override
    public String toString() {
        // Reads id, name and number from checkTarget, parent and coopType, so all three must be
        // set before this bean is printed.
        return "CycleCheckBean{" +
                "bsed=" + bsed +
                ", bsled=" + bsled +
                ", checkTarget= id:" + checkTarget.getLong("id") +
                        " name:" + checkTarget.getString("name") +
                        " number:" + checkTarget.getString("number") +
                ", parent= id:" + parent.getLong("id") +
                        " name:" + parent.getString("name") +
                        " number:" + parent.getString("number") +
                ", coopType= id:" + coopType.getLong("id") +
                        " name:" + coopType.getString("name") +
                        " number:" + coopType.getString("number") +
                ", dataSource='" + dataSource + '\'' +
                '}';
    }
}
