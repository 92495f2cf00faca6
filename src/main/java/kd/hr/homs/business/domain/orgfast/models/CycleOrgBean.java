/*
 * Holds one org link for cycle handling: an org id and a coop org id, with an optional coop type,
 * bsed and bsled dates, data source, bill number and org boid. Equality and hashing cover every
 * field except orgBoid and tolerate nulls, so beans with unset fields still compare without error.
 */
package kd.hr.homs.business.domain.orgfast.models;

import java.util.Date;
import java.util.Objects;

/**
 * 循环子机构实体
 */
public class CycleOrgBean {
    private Long orgId;
    private Long coopOrgId;
    private Long coopTypeId;
    private Date bsed;
    private Date bsled;
    private String dataSource;
    private String billNo;
    /**
     * orgBoid is left out of equals and hashCode, so beans that differ only here count as equal.
     */
    private Long orgBoid;

    public Long getOrgBoid() {
        return orgBoid;
    }

    public void setOrgBoid(Long orgBoid) {
        this.orgBoid = orgBoid;
    }

    public CycleOrgBean() {

    }

    public CycleOrgBean(Long orgId, Long coopOrgId) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
    }

    /**
     * The bill number is the second argument here but the fourth in the four-argument constructor.
     */
    public CycleOrgBean(Long orgId, String billNo, Long coopOrgId) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.billNo = billNo;
    }

    /**
     * This has the same argument types as the bill-number constructor above in a different order,
     * but the string here is stored as dataSource.
     */
    public CycleOrgBean(Long orgId, Long coopOrgId, String dataSource) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.dataSource = dataSource;
    }

    public CycleOrgBean(Long orgId, Long coopOrgId, String dataSource, String billNo) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.dataSource = dataSource;
        this.billNo = billNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getCoopOrgId() {
        return coopOrgId;
    }

    public void setCoopOrgId(Long coopOrgId) {
        this.coopOrgId = coopOrgId;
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

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public Long getCoopTypeId() {
        return coopTypeId;
    }

    public void setCoopTypeId(Long coopTypeId) {
        this.coopTypeId = coopTypeId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CycleOrgBean)) return false;
        CycleOrgBean that = (CycleOrgBean) o;
        // Objects.equals treats two nulls as equal, so beans built by different constructors
        // compare equal when the fields they left unset match.
        return Objects.equals(getOrgId(), that.getOrgId())
                && Objects.equals(getCoopOrgId(), that.getCoopOrgId())
                && Objects.equals(getCoopTypeId(), that.getCoopTypeId())
                && Objects.equals(getBsed(), that.getBsed())
                && Objects.equals(getBsled(), that.getBsled())
                && Objects.equals(getDataSource(), that.getDataSource())
                && Objects.equals(getBillNo(), that.getBillNo());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, keeping the two consistent.
        return Objects.hash(getOrgId(),
                getCoopOrgId(), getCoopTypeId(), getBsed(), getBsled(),
                getDataSource(), getBillNo());
    }
}
