/*
 * Holds one organisation row of a batch change bill as a serializable transfer object. It carries
 * organisation, parent and bill identifiers, names and name object, type and change ids, dates, a
 * to-be-disabled flag, an order index and a list of StructCycleOrgBean lifecycle entries. Getters
 * and setters only store and return values, with no checks or copies. Wrapper types (Long,
 * Integer) stay null until set, while the boolean flag defaults to false.
 */
package kd.hr.homs.business.domain.batchbill.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.hr.homs.business.domain.orgfast.models.StructCycleOrgBean;

public class OrgBatchCheckDto implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it breaks deserialization of forms written before the
	 * change.
	 */
	private static final long serialVersionUID = 6961563910372792212L;

	/**
	 * orgId and orgBoId are separate values, so setting one never fills the other.
	 */
	private Long orgId;
	private Long orgBoId;
	//行政组织bo
	private Long adminOrgBoid;
	/**
	 * The parent is held both as an id and as a bo id, and each is set on its own.
	 */
	private Long parentOrgId;
	private Long parentOrgBoId;
	private Long billId;
	private String billNo;
	private Long entryId;
	private String number;
	/**
	 * Kept as a String beside name; no locale lookup happens in this class.
	 */
	private String localeId;
	private String name;
	//原始name
	private String orgName;
	//存放原始name对象
	private Object orgNameObj;
	//组织类型
	private Long orgTypeId;
	/**
	 * Held apart from orgTypeId, and each needs its own setter call.
	 */
	private Long orgTypeStdId;
	//变动场景
	private Long changeSceneId;
	//变动类型
	private Long changeTypeId;
	/**
	 * Date is mutable and is stored by reference, so changing the passed Date later also changes
	 * this field.
	 */
	private Date orgBsed;
	private Date orgBsled;
	private String orgCoopTypeName;
	/**
	 * Primitive boolean: false unless set, with no null state.
	 */
	private boolean tobeDisableFlag;
	/**
	 * Boxed Integer, so it may be null; unboxing it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer index;
	//成立时间
	private Date establishmentDate;
	//生效日期
	private Date effectDate;

	//新父ID
	private Long afterParentBoId;
	//组织生命周期
	private List<StructCycleOrgBean> structCycleOrgBeans;

	public Long getAfterParentBoId() {
		return afterParentBoId;
	}

	public void setAfterParentBoId(Long afterParentBoId) {
		this.afterParentBoId = afterParentBoId;
	}

	public Date getEstablishmentDate() {
		return establishmentDate;
	}

	public void setEstablishmentDate(Date establishmentDate) {
		this.establishmentDate = establishmentDate;
	}

	public Date getEffectDate() {
		return effectDate;
	}
	
	public void setEffectDate(Date effectDate) {
		this.effectDate = effectDate;
	}

	public boolean isTobeDisableFlag() {
		return tobeDisableFlag;
	}
	
	public void setTobeDisableFlag(boolean tobeDisableFlag) {
		this.tobeDisableFlag = tobeDisableFlag;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getOrgBoId() {
		return orgBoId;
	}

	public void setOrgBoId(Long orgBoId) {
		this.orgBoId = orgBoId;
	}

	public Long getParentOrgId() {
		return parentOrgId;
	}

	public void setParentOrgId(Long parentOrgId) {
		this.parentOrgId = parentOrgId;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getOrgTypeId() {
		return orgTypeId;
	}

	public void setOrgTypeId(Long orgTypeId) {
		this.orgTypeId = orgTypeId;
	}

	public Long getChangeSceneId() {
		return changeSceneId;
	}

	public void setChangeSceneId(Long changeSceneId) {
		this.changeSceneId = changeSceneId;
	}

	/**
	 * Its matching setter, setChangeTypeId, comes after the adminOrgBoid accessors.
	 */
	public Long getChangeTypeId() {
		return changeTypeId;
	}
	
	public Long getAdminOrgBoid() {
		return adminOrgBoid;
	}

	public void setAdminOrgBoid(Long adminOrgBoid) {
		this.adminOrgBoid = adminOrgBoid;
	}
	
	public void setChangeTypeId(Long changeTypeId) {
		this.changeTypeId = changeTypeId;
	}

	public Date getOrgBsed() {
		return orgBsed;
	}

	public void setOrgBsed(Date orgBsed) {
		this.orgBsed = orgBsed;
	}
	
	public Long getParentOrgBoId() {
		return parentOrgBoId;
	}

	public void setParentOrgBoId(Long parentOrgBoId) {
		this.parentOrgBoId = parentOrgBoId;
	}
	
	/**
	 * Returns the raw stored object; it may differ in type from the orgName String.
	 */
	public Object getOrgNameObj() {
		return orgNameObj;
	}

	public void setOrgNameObj(Object orgNameObj) {
		this.orgNameObj = orgNameObj;
	}
	
	public String getOrgCoopTypeName() {
		return orgCoopTypeName;
	}

	public void setOrgCoopTypeName(String orgCoopTypeName) {
		this.orgCoopTypeName = orgCoopTypeName;
	}
	
	public Long getOrgTypeStdId() {
		return orgTypeStdId;
	}

	public void setOrgTypeStdId(Long orgTypeStdId) {
		this.orgTypeStdId = orgTypeStdId;
	}

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Date getOrgBsled() {
		return orgBsled;
	}

	public void setOrgBsled(Date orgBsled) {
		this.orgBsled = orgBsled;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public List<StructCycleOrgBean> getStructCycleOrgBeans() {
		return structCycleOrgBeans;
	}

	public void setStructCycleOrgBeans(List<StructCycleOrgBean> structCycleOrgBeans) {
		this.structCycleOrgBeans = structCycleOrgBeans;
	}
}
