/*
 * Holds one edited organization version and compares it with the stored version that has the same
 * boid and is valid on its bsed, giving flags for parent, name and establishment-date changes.
 * Stored records for each entity name are loaded once through getHisDy and cached, and revisers
 * read them from there. Revised records are gathered in three maps keyed by each record's type
 * name. getNewDy joins the two sides: it returns a record already gathered or else a copy of the
 * stored one, registered so later calls share it.
 */
package kd.hr.homs.business.domain.orgrevise.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OtherRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.teamcoop.service.impl.TeamCoopRelRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseCompareService;

//组织历史变动 入参
public class OrgReviseModel {

	// 修改后的组织版本
	private final DynamicObject dy;

	// 是否更新组织的成立日期
	private final boolean isEstablishmentDateChanged;

	// 上级组织是否发生变化
	private final boolean isParentChanged;
	
	// 名称是否发生变化
	private final boolean isNameChanged;
	
	// 组织架构类型是否发生变化
	private boolean isOrgTypeStdChanged;

	/**
	 * Cache of stored records keyed by the entity name passed to getHisDy, so each repository is
	 * queried at most once per model for a record it holds.
	 */
	private final Map<String, DynamicObject> dyHisMap = new ConcurrentHashMap<>(8);

	/**
	 * This map and the two below are keyed by the record's own type name, which addDy reads, not
	 * by any name the caller passes in.
	 */
	private final Map<String, List<DynamicObject>> subResultMap = new ConcurrentHashMap<>(8);

	/**
	 * The only map that getResultDy and getNewDy search.
	 */
	private final Map<String, List<DynamicObject>> resultMap = new ConcurrentHashMap<>(8);

	private final Map<String, List<DynamicObject>> resultFirstMap = new ConcurrentHashMap<>(8);

	public OrgReviseModel(DynamicObject dy) {
		// 首个版本无上级组织时，清空上级组织字段值
		if ("1".equals(dy.getString("isfirstversionnoparent"))) {
			dy.set("parentorg", null);
		}
		// dy must be assigned before getHisDy runs, because getHisDy reads boid and bsed from it.
		this.dy = dy;
		DynamicObject hisOrgDy = getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
		Date hisEsDate = HRDateTimeUtils.truncateDate(hisOrgDy.getDate("establishmentdate"));
		Date currentEsDate = HRDateTimeUtils.truncateDate(dy.getDate("establishmentdate"));
		// Compares the boid of the parent in the edited version with the boid of the parent in the
		// stored version.
		this.isParentChanged = dy.getLong("parentorg.boid") != hisOrgDy.getLong("parentorg.boid");
		// Both dates are null means unchanged, and exactly one null means changed. Otherwise the
		// truncated dates are compared, so two values on the same day with different times count
		// as unchanged.
		if (currentEsDate == null && hisEsDate == null) {
			this.isEstablishmentDateChanged = false;
		} else if (currentEsDate == null && hisEsDate != null) {
			this.isEstablishmentDateChanged = true;
		} else if (currentEsDate != null && hisEsDate == null) {
			this.isEstablishmentDateChanged = true;
		} else {
			this.isEstablishmentDateChanged = currentEsDate.compareTo(hisEsDate) != 0;
		}
		// compare returns the listed fields whose values differ, so an empty list means the name
		// is the same.
		List<String> name = AdminOrgReviseCompareService.compare(dy, hisOrgDy, Collections.singletonList("name"));
		this.isNameChanged = name.size() != 0;
	}

	public boolean isNameChanged() {
		return isNameChanged;
	}
	
	public boolean isOrgTypeStdChanged() {
		return isOrgTypeStdChanged;
	}

	public void setOrgTypeStdChanged(boolean orgTypeStdChanged) {
		this.isOrgTypeStdChanged = orgTypeStdChanged;
	}

	public boolean isParentChanged() {
		return isParentChanged;
	}

	public DynamicObject getDy() {
		return dy;
	}

	public boolean isEstablishmentDateChanged() {
		return isEstablishmentDateChanged;
	}

	/**
	 * 获取相同记录的实体数据包
	 */
	public final DynamicObject getHisDy(String entityName) {
		// 已经调用过该方法，直接返回
		if (dyHisMap.containsKey(entityName)) {
			// A cached entry is returned as it is, so later edits to that object are seen by every
			// caller.
			return dyHisMap.get(entityName);
		}

		// The stored record is found by the edited version's boid and, for most entities, its
		// bsed.
		Long boId = dy.getLong("boid");
		Date date = dy.getDate("bsed");
		// 行政组织的历史数据
		DynamicObject hisDy;
		if (AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey().equals(entityName)) {
			hisDy = AdOrgRepository.getInstance().loadByBoIdAndDate(boId, date);
		} else if ("haos_orgteamcooprel".equals(entityName)) {
			// The team-cooperation relation is looked up by the current day, not by the version's
			// bsed.
			hisDy = TeamCoopRelRepository.getInstance().getAffiliationCoopRelBySourceOrg(boId, HRDateTimeUtils.truncateDate(new Date()));
		} else if (AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey().equals(entityName)) {
			hisDy = AdminOrgStructRepository.getInstance().loadByAdminOrgAndDate(boId, date);
		} else {
			// Any other entity name goes to the generic repository with the same boid and date.
			hisDy = OtherRepository.getInstance().loadByAdminOrgAndDate(entityName, boId, date);
		}
		if (hisDy != null) {
			dyHisMap.put(entityName, hisDy);
		}
		return hisDy;
	}

	public void setFirstResultDy(DynamicObject dy) {
		addDy(resultFirstMap, dy);

	}

	/**
	 * 设置实体结果数据包
	 */
	public void setResultDy(DynamicObject dy) {
		addDy(resultMap, dy);
	}

	public void setSubResultDy(DynamicObject dy) {
		addDy(subResultMap, dy);
	}

	public Map<String, List<DynamicObject>> getResultMap() {
		return resultMap;
	}

	public Map<String, List<DynamicObject>> getSubResultMap() {
		return subResultMap;
	}

	public DynamicObject getResultDy(String entityName, Long id) {
		List<DynamicObject> list = resultMap.get(entityName);
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		// Linear scan that returns the first record whose id matches, or null.
		return list.stream().filter(resultDy -> resultDy.getLong("id") == id).findFirst().orElse(null);
	}

	public DynamicObject getNewDy(String entityName, Long id) {
		DynamicObject newDy = getResultDy(entityName, id);
		if (newDy == null) {
			DynamicObject hisOrgDy = getHisDy(entityName);
			// When nothing is gathered yet, the stored record is cloned into a new object of the
			// same type.
			newDy = new DynamicObject(hisOrgDy.getDynamicObjectType());
			HRDynamicObjectUtils.copy(hisOrgDy, newDy);
			if (AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey().equals(entityName)) {
				// For the admin-org entity the copy also records the stored version's id as
				// sourcevid.
				newDy.set("sourcevid", hisOrgDy.getLong("id"));
			}
			// The copy keeps the stored id, so saving it updates that record rather than adding
			// one.
			newDy.set("id", hisOrgDy.getLong("id"));
			// Registering the copy makes the next getNewDy call for the same id return this same
			// instance.
			setResultDy(newDy);
		}
		return newDy;
	}

	private void addDy(Map<String, List<DynamicObject>> map, DynamicObject dy) {
		// A list is created the first time a type name appears, and later records of that type are
		// appended.
		List<DynamicObject> list = map.computeIfAbsent(dy.getDynamicObjectType().getName(), v -> new ArrayList<>(16));
		list.add(dy);
	}

	public Map<String, List<DynamicObject>> getResultFirstMap() {
		return resultFirstMap;
	}

	public Map<String, DynamicObject> getDyHisMap() {
		return dyHisMap;
	}
}
