/*
 * Carries the working state of one batch organisation check as a mutable, serializable bean: the
 * operate, check and change types, the current bill, the effect date, the bill's organisation rows
 * as OrgBatchCheckDto objects, and maps and sets of organisation and parent data. Every field
 * starts as null, zero or false and is filled only through the setters or the one-argument
 * constructor. No validation is done. Setters keep the caller's collection, array and object
 * references, so a change made through a getter's result is seen by every holder of the model.
 */
package kd.hr.homs.business.domain.batchbill.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrgBatchCheckCacheModel implements Serializable {
	/**
	 * Fixed serialVersionUID; changing it makes earlier serialized forms of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6583090389764760231L;
	
	/**
	 * Reads the primitive field, so it is false until setMergeSplitFlag(true) is called.
	 */
	public boolean isMergeSplitFlag() {
		return isMergeSplitFlag;
	}

	public void setMergeSplitFlag(boolean isMergeSplitFlag) {
		this.isMergeSplitFlag = isMergeSplitFlag;
	}

	/**
	 * Returns the stored map itself, or null if never set; this and getOwnDisableOrgIdSet read the
	 * same field.
	 */
	public Map<Long, String> getOwnDisableOrgIdMap() {
		return ownDisableOrgIdMap;
	}

	public void setOwnDisableOrgIdMap(Map<Long, String> ownDisableOrgIdMap) {
		this.ownDisableOrgIdMap = ownDisableOrgIdMap;
	}
	
	public DynamicObject getOriginalDynamicObject() {
		return originalDynamicObject;
	}

	public void setOriginalDynamicObject(DynamicObject originalDynamicObject) {
		this.originalDynamicObject = originalDynamicObject;
	}

	public Set<Long> getParentEntryIds() {
		return parentEntryIds;
	}

	public void setParentEntryIds(Set<Long> parentEntryIds) {
		this.parentEntryIds = parentEntryIds;
	}

	/**
	 * Zero unless given through the constructor or setOperateType.
	 */
	private int operateType;
	//校验类型
	private String checkType;
	//变动类型
	private String changeType;
	//单据当前id
	private Long currentBillId;
	//生效日期
	private Date effectDate;
	
	/**
	 * Organisation rows of the bill being checked; kept apart from ownEnableOrgList, which holds
	 * the same DTO type.
	 */
	private List<OrgBatchCheckDto> billOrgList;
	private DynamicObjectCollection currentOrgColl;
	/**
	 * The array is stored and returned as the same reference, so element writes by any holder are
	 * shared.
	 */
	private DynamicObject[] operateTaskArr;
	

	//自己本身停用的单子的id
	private Map<Long, String> ownDisableOrgIdMap;
	//自己本身且要停用的单子(意思是自己需要停用的下级)
	private Map<Long, String> ownTobeDisableOrgIMap;
	//自已停用、合并、重组的单子（同时要审核通过）
	private List<OrgBatchCheckDto> ownEnableOrgList;
    //父组织实体分录id
	private Set<Long> parentEntryIds;
	//父组织信息
	private Map<Long, DynamicObject> parentBoIdDyMap;
	//组织id
	private Long orgId;
	//变动单据
	private DynamicObject originalDynamicObject;
	//是否拆分合并单据
	private boolean isMergeSplitFlag;
	
	
	/**
	 * Leaves every field at its default; callers must set what their check reads.
	 */
	public OrgBatchCheckCacheModel() {
		
	}
    
    /**
     * Sets only operateType; all other fields stay null or false.
     */
    public OrgBatchCheckCacheModel(int operateType) {
    	this.operateType = operateType;
	}
	public int getOperateType() {
		return operateType;
	}
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}
    

	public Date getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(Date effectDate) {
		this.effectDate = effectDate;
	}

	/**
	 * Alias of getOwnDisableOrgIdMap: it returns the same ownDisableOrgIdMap field despite the Set
	 * name.
	 */
	public Map<Long, String> getOwnDisableOrgIdSet() {
		return ownDisableOrgIdMap;
	}

	/**
	 * Writes the same field as setOwnDisableOrgIdMap, so whichever setter runs last wins.
	 */
	public void setOwnDisableOrgIdSet(Map<Long, String> ownDisableOrgIdSet) {
		this.ownDisableOrgIdMap = ownDisableOrgIdSet;
	}

	public Map<Long, String> getOwnTobeDisableOrgIMap() {
		return ownTobeDisableOrgIMap;
	}

	public void setOwnTobeDisableOrgIMap(Map<Long, String> ownTobeDisableOrgIMap) {
		this.ownTobeDisableOrgIMap = ownTobeDisableOrgIMap;
	}
	
	public Long getCurrentBillId() {
		return currentBillId;
	}

	public void setCurrentBillId(Long currentBillId) {
		this.currentBillId = currentBillId;
	}

	public DynamicObjectCollection getCurrentOrgColl() {
		return currentOrgColl;
	}

	public void setCurrentOrgColl(DynamicObjectCollection currentOrgColl) {
		this.currentOrgColl = currentOrgColl;
	}

	public List<OrgBatchCheckDto> getOwnEnableOrgList() {
		return ownEnableOrgList;
	}

	public void setOwnEnableOrgList(List<OrgBatchCheckDto> ownEnableOrgList) {
		this.ownEnableOrgList = ownEnableOrgList;
	}
	
	public List<OrgBatchCheckDto> getBillOrgList() {
		return billOrgList;
	}

	public void setBillOrgList(List<OrgBatchCheckDto> billOrgList) {
		this.billOrgList = billOrgList;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public DynamicObject[] getOperateTaskArr() {
		return operateTaskArr;
	}

	public void setOperateTaskArr(DynamicObject[] operateTaskArr) {
		this.operateTaskArr = operateTaskArr;
	}

	/**
	 * Values are looked up by Long key; a missing key gives null from the map.
	 */
	public Map<Long, DynamicObject> getParentBoIdDyMap() {
		return this.parentBoIdDyMap;
	}

	public void setParentBoIdDyMap(Map<Long, DynamicObject> parentBoIdDyMap) {
		this.parentBoIdDyMap= parentBoIdDyMap;
	}

}
