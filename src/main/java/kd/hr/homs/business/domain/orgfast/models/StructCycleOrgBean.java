/*
 * Holds one parent link of an org structure for cycle checks: the org and its parent in one
 * structure project, the long number, the validity period, where the link came from and the bill
 * that makes it. Equality and hashing cover every field, so the cycle search records each link
 * once.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;
import java.util.Objects;

/**
 * 组织结构循环实体
 */
public class StructCycleOrgBean {
    private Long orgId;
    private Long parentId;
    private Long structproject;
    private String structLongNumber;
    private Date bsed;
    private Date bsled;
    private String dataSource;
    private String billNo;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getStructproject() {
        return structproject;
    }

    public void setStructproject(Long structproject) {
        this.structproject = structproject;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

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

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StructCycleOrgBean)) {
            return false;
        }
        StructCycleOrgBean that = (StructCycleOrgBean) o;
        return Objects.equals(orgId, that.orgId) && Objects.equals(parentId, that.parentId)
                && Objects.equals(structproject, that.structproject) && Objects.equals(structLongNumber, that.structLongNumber)
                && Objects.equals(bsed, that.bsed) && Objects.equals(bsled, that.bsled)
                && Objects.equals(dataSource, that.dataSource) && Objects.equals(billNo, that.billNo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, parentId, structproject, structLongNumber, bsed, bsled, dataSource, billNo);
    }
}
