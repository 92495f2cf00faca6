/*
 * Validates planned changes to administrative orgs in a batch change bill before they are applied:
 * disabling, changing the parent, changing info, or splitting. The disable, parent and info checks
 * return the first blocking message, or null when nothing blocks. The split check returns every
 * blocking message. The checks read the bill's entry collections to find rows that conflict and to
 * get the names the user entered. They query haos_adminorgdetail for each org's stored name, boid
 * and duty org id. They query homs_orgbatchchgbill and homs_batchorgentity for entries in other
 * bills whose status is B or D. The only state they share is the constant prefix list.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.OrgChartCheckVO;

public class AdminOrgBatchChartHelper {

	// 注意：entryPrefixList中的值不可随意修改，因为在下面的条件分支代码中有通过该值拼接出实体界面中动态对象的属性标识，强相关，修改时需要检查代码中的地方
	private static List<String> entryPrefixList = Arrays.asList("add", "parent", "info", "merge", "split");

	/**
	 * 检验待停用的【行政组织】变更明细中是否存在不能停用的情况，如果存在则返回提示信息，否则返回null
	 *
	 * @param orgIdSet
	 * @param dataEntity
	 * @return
	 */
	public static String checkDisableOrg(Set<Long> orgIdSet, DynamicObject dataEntity) {
		// queryAdminOrg sets this flag as a side effect, but it is read only after the conflict
		// and duty-org checks pass, so the root message has the lowest priority.
		AtomicBoolean isRootId = new AtomicBoolean(false);
		Map<Long, DynamicObject> orgMap = queryAdminOrg(orgIdSet, isRootId);

		Map<Long, String> orgIdNameMap = new HashMap<>(orgMap.size());
		Map<Long, Long> orgIdDutyMap = new HashMap<>(orgMap.size());
		orgMap.forEach((orgId, dy) -> {
			orgIdNameMap.put(orgId, dy.getString("name"));
			orgIdDutyMap.put(orgId, dy.getLong("org.id"));
		});
		// Names from bill rows are put after the stored names and overwrite them for the same id,
		// so messages show the name as edited in the bill.
		orgIdNameMap.putAll(assembleOrgIdNameMap(dataEntity));
		// The map always holds all five prefixes, and each set may be empty, so empty sets are
		// skipped below.
		Map<String, Set<Long>> map = orgChangeTypeMap(orgIdSet, dataEntity);
		for (String prefix : entryPrefixList) {
			Set<Long> changeOrgIdSet = map.get(prefix);
			if (CollectionUtils.isEmpty(changeOrgIdSet)) {
				continue;
			}
			String message = map.get(prefix).stream().map(orgIdNameMap::get).collect(Collectors.joining(","));
			if (HRStringUtils.equals(prefix, "add")) {
				return ResManager.loadKDString("%s存在本单新增组织中，不可停用组织。", "AdminOrgBatchChartHelper_1", "odc-homs-business",
						new Object[]{message});
			} else if (HRStringUtils.equals(prefix, "parent")) {
				return ResManager.loadKDString("%s存在本单调整上级中，不可停用组织。", "AdminOrgBatchChartHelper_2", "odc-homs-business",
						new Object[]{message});
			} else if (HRStringUtils.equals(prefix, "info")) {
				return ResManager.loadKDString("%s存在本单变更信息中，不可停用组织。", "AdminOrgBatchChartHelper_3", "odc-homs-business",
						new Object[]{message});
			} else if (HRStringUtils.equals(prefix, "merge")) {
				return ResManager.loadKDString("%s为本单合并组织中的合并后组织，不可停用组织。", "AdminOrgBatchChartHelper_19",
						"odc-homs-business", new Object[]{message});
			} else if (HRStringUtils.equals(prefix, "split")) {
				return ResManager.loadKDString("%s为本单拆分组织中的拆分后组织（非拆分前组织），不可停用组织。", "AdminOrgBatchChartHelper_20",
						"odc-homs-business", new Object[]{message});
			}
		}
		// 待停用组织的职能组织不是当前组织体系的管理组织
		DynamicObject dutyOrg = dataEntity.getDynamicObject("org");
		long dutyOrgId = dutyOrg.getLong("id");
		// Lists every requested org whose stored duty org differs from the bill's managing org
		// "org", joined by commas into a single message.
		String dutyOrgMessage = orgIdSet.stream().filter(orgId -> orgIdDutyMap.get(orgId) != dutyOrgId).map
				(orgIdNameMap::get).collect(Collectors.joining(","));
		if (HRStringUtils.isNotEmpty(dutyOrgMessage)) {
			return String.format(Locale.ROOT,
					ResManager.loadKDString("“%1$s”不在组织体系管理组织“%2$s”下，不可停用组织。", "AdminOrgBatchChartHelper_16",
							"odc-homs-business"), dutyOrgMessage, dutyOrg.getString("name"));
		}

		if (isRootId.get()) {
			// 根组织不可操作“停用组织”。
			return ResManager.loadResFormat("根组织不可操作“停用组织”。", "AdminOrgBatchChartHelper_8", "odc-homs-business");
		}
		// Null means every requested org may be disabled.
		return null;
	}

	/**
	 * 将更新的组织与变更类型进行分类，返回map，key为变更类型，value为符合该变更类型的组织id
	 *
	 * @param orgIdSet
	 * @param dataEntity
	 * @return
	 */
	private static Map<String, Set<Long>> orgChangeTypeMap(Set<Long> orgIdSet, DynamicObject dataEntity) {
		// Each set keeps only ids that are in orgIdSet, so it holds exactly the requested orgs
		// that this bill already touches under that change type.
		Map<String, Set<Long>> map = new HashMap<>();
		entryPrefixList.forEach(prefix -> {
			// Split targets come from AdminOrgBatchChgHelper instead of an entry collection, so
			// getEntryOrgId never receives "split".
			if (HRStringUtils.equals(prefix, "split")) {
				// 如果组织在拆分后组织中，返回提示信息
				Set<Long> splitTargetOrgIdSet = AdminOrgBatchChgHelper.getSplitTargetOrgIdSet(dataEntity).stream()
						.filter(orgIdSet::contains).collect(Collectors.toSet());
				map.put(prefix, splitTargetOrgIdSet);
			} else {
				// The collection name is built from the prefix, for example "entryentity_merge"
				// for "merge".
				DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("entryentity_" + prefix);
				map.put(prefix, entities.stream().map(dy -> getEntryOrgId(prefix, dy)).filter(orgIdSet::contains)
						.collect(Collectors.toSet()));
			}
		});
		return map;
	}

	/**
	 * 根据业务类型从单据分录中取得行政组织id
	 *
	 * @param prefix
	 * @param dy
	 * @return
	 */
	private static Long getEntryOrgId(String prefix, DynamicObject dy) {
		// Only the add row reads its field directly as a long. The others read the referenced
		// record's id.
		if (HRStringUtils.equals(prefix, "add")) {// 新增行政组织
			return dy.getLong("add_adminorg");
		} else if (HRStringUtils.equals(prefix, "parent")) {// 调整上级
			return dy.getLong("parent_adminorg.id");
		} else if (HRStringUtils.equals(prefix, "info")) {// 变更信息
			return dy.getLong("info_adminorg.id");
		} else if (HRStringUtils.equals(prefix, "merge")) {// 合并组织
			return dy.getLong("merge_target_org.id");
		}
		// Reached for any prefix not handled above; 0 matches only if orgIdSet itself contains 0.
		return 0L;
	}

	/**
	 * 检验调整上级的【行政组织】变更事项中是否存在不能调整的情况，如果存在则返回提示信息，否则返回null
	 *
	 * @param orgIdSet
	 * @param dataEntity
	 * @param parentId
	 * @return
	 */
	public static String checkParentOrg(Set<Long> orgIdSet, DynamicObject dataEntity, Long parentId) {
		// Each org is checked in iteration order, and the first failing check returns at once. Per
		// org, the order is: disabled in this bill, parent disabled in this bill, duty org
		// mismatch, then an entry in another bill.
		DynamicObject dutyOrg = dataEntity.getDynamicObject("org");
		// 当前单据中已填写（新增、调整上级、变更信息、停用组织）行的行政组织id与名称
		Map<Long, String> orgIdNameMap = assembleOrgIdNameMap(dataEntity);
		// 本单停用的行政组织
		DynamicObjectCollection disableColl = dataEntity.getDynamicObjectCollection("entryentity_disable");
		// Ids of orgs this bill disables; both the edited orgs and the new parent are tested
		// against it.
		Set<Long> disOrgIdSet = disableColl.stream().map(dy -> dy.getLong("disable_adminorg.id"))
				.collect(Collectors.toSet());
		// 当前编辑的行政组织id对应在办变更id和类型
		DynamicObject[] billOrgArr = queryBillOrg(orgIdSet);

		AtomicBoolean isRootId = new AtomicBoolean(false);
		// The parent is queried too so that its name can be shown if it is disabled in this bill.
		// Null is passed for the root flag so that only the edited orgs, not the parent, are
		// tested for root below.
		Set<Long> queryDbIds = Sets.newHashSet(orgIdSet);
		queryDbIds.add(parentId);
		Map<Long, DynamicObject> orgMap = queryAdminOrg(queryDbIds, null);
		for (Long orgId : orgIdSet) {
			DynamicObject adminOrg = orgMap.get(orgId);

			if (OrgServiceUtil.getAdminRootOrgId() == adminOrg.getLong("boid")) {
				isRootId.set(true);
			}

			String orgName = orgIdNameMap.get(orgId);
			if (HRStringUtils.isEmpty(orgName)) {
				orgName = adminOrg.getString("name");
			}

			if (disOrgIdSet.contains(orgId)) {
				return String.format(Locale.ROOT, ResManager.loadResFormat("%s存在本单停用组织中，不可调整上级。",
						"AdminOrgBatchChartHelper_5", "odc-homs-business"), orgName);
			} else if (disOrgIdSet.contains(parentId)) {
				String parentOrgName = orgMap.get(parentId).getString("name");
				return String.format(Locale.ROOT,
						ResManager.loadKDString("上级组织“%s”在本单中已停用，请修改。", "AdminOrgBatchChartHelper_21",
								"odc-homs-business"), parentOrgName);
			}

			if (adminOrg.getLong("org.id") != dutyOrg.getLong("id")) {
				// 行政组织的职能组织不是当前组织体系管理组织
				return String.format(Locale.ROOT,
						ResManager.loadKDString("“%1$s”不在组织体系管理组织“%2$s”下，不可调整上级。", "AdminOrgBatchChartHelper_17",
								"odc-homs-business"), orgName, dutyOrg.getString("name"));
			}

			// billOrgArr was loaded once for all of orgIdSet; checkBillOrg reports the first entry
			// in it for this org.
			String message = checkBillOrg(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT, orgId, orgName, billOrgArr);
			if (HRStringUtils.isNotEmpty(message)) {
				return message;
			}
		}
		// Root is reported only after every org has passed its own checks.
		if (isRootId.get()) {
			// 根组织不可操作“调整上级”。
			return ResManager.loadResFormat("根组织不可操作“调整上级”。", "AdminOrgBatchChartHelper_9", "odc-homs-business");
		}
		return null;
	}

	/**
	 * 检验【行政组织】变更事项中是否存在存在变更信息情况，如果存在则返回提示信息，否则返回null
	 *
	 * @param orgIdSet
	 * @param dataEntity
	 * @return
	 */
	public static String checkInfoOrg(Set<Long> orgIdSet, DynamicObject dataEntity) {
		// Same flow as checkParentOrg without the disable and root checks: duty org mismatch
		// first, then entries in other bills, returning the first failure.
		DynamicObject dutyOrg = dataEntity.getDynamicObject("org");
		// 当前单据中已填写（新增、调整上级、变更信息、停用组织）行的行政组织id与名称
		Map<Long, String> orgIdNameMap = assembleOrgIdNameMap(dataEntity);
		// 当前编辑的行政组织id对应在办变更id和类型
		DynamicObject[] billOrgArr = queryBillOrg(orgIdSet);
		Map<Long, DynamicObject> orgMap = queryAdminOrg(orgIdSet, null);
		for (Long orgId : orgIdSet) {
			DynamicObject adminOrg = orgMap.get(orgId);
			String orgName = orgIdNameMap.get(orgId);
			if (HRStringUtils.isEmpty(orgName)) {
				orgName = adminOrg.getString("name");
			}
			if (adminOrg.getLong("org.id") != dutyOrg.getLong("id")) {
				// 行政组织的职能组织不是当前组织体系管理组织
				return String.format(Locale.ROOT,
						ResManager.loadKDString("“%1$s”不在组织体系管理组织“%2$s”下，不可变更信息。",
								"AdminOrgBatchChartHelper_18", "odc-homs-business"), orgName,
						dutyOrg.getString("name"));
			}

			String message = checkBillOrg(OrgBatchChgBillConstants.CHANGE_TYPE_INFO, orgId, orgName, billOrgArr);
			if (HRStringUtils.isNotEmpty(message)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Scans the entries for the first one whose adminorg.id equals orgId and builds the message
	 * from that entry's change type name. Only that entry is reported, because the loop breaks.
	 * With a change type other than parent or info, the result stays null even when an entry
	 * matches.
	 */
	private static String checkBillOrg(Long changeType, Long orgId, String orgName, DynamicObject[] billOrgArr) {
		String result = null;
		for (DynamicObject dy : billOrgArr) {
			if (orgId.equals(dy.getLong("adminorg.id"))) {
				String changeTypeName = dy.getString("changetype.name");
				// When the caller has no name, the entry's own org name is used instead.
				if (HRStringUtils.isEmpty(orgName)) {
					orgName = dy.getString("adminorg.name");
				}
				if (OrgBatchChgBillConstants.CHANGE_TYPE_PARENT.equals(changeType)) {
					// “%1$s”存在审批中的“%2$s”记录，不可调整上级。 %1$s - 行政组织名称；%2$s - 在办变更单的变更类型
					result = String.format(Locale.ROOT,
							ResManager.loadResFormat("“%1$s”存在审批中的“%2$s”记录，不可调整上级。",
									"AdminOrgBatchChartHelper_6", "odc-homs-business"), orgName, changeTypeName);
				} else if (OrgBatchChgBillConstants.CHANGE_TYPE_INFO.equals(changeType)) {
					// “%1$s”存在审批中的“%2$s”记录，不可变更信息。 %1$s - 行政组织名称；%2$s - 在办变更单的变更类型
					result = String.format(Locale.ROOT,
							ResManager.loadResFormat("“%1$s”存在审批中的“%2$s”记录，不可变更信息。",
									"AdminOrgBatchChartHelper_7", "odc-homs-business"), orgName, changeTypeName);
				}
				break;
			}
		}
		return result;
	}

	/**
	 * 根据当前单据实体中的组织变更明细数据组装新增、调整上级、变更信息、停用组织中的组织id与名称映射
	 *
	 * @param dataEntity
	 * @return
	 */
	private static Map<Long, String> assembleOrgIdNameMap(DynamicObject dataEntity) {
		// Later collections overwrite earlier ones for the same id: disable names win over info,
		// info over parent, parent over add. Merge and split rows are not included.
		Map<Long, String> orgIdNameMap = Maps.newHashMapWithExpectedSize(16);
		DynamicObjectCollection addColl = dataEntity.getDynamicObjectCollection("entryentity_add");
		addColl.forEach(dy -> orgIdNameMap.put(dy.getLong("add_adminorg"), dy.getString("add_name")));
		DynamicObjectCollection parentColl = dataEntity.getDynamicObjectCollection("entryentity_parent");
		parentColl.forEach(dy -> orgIdNameMap.put(dy.getLong("parent_adminorg.id"), dy.getString("parent_name")));
		DynamicObjectCollection infoColl = dataEntity.getDynamicObjectCollection("entryentity_info");
		infoColl.forEach(dy -> orgIdNameMap.put(dy.getLong("info_adminorg.id"), dy.getString("info_name")));
		DynamicObjectCollection disableColl = dataEntity.getDynamicObjectCollection("entryentity_disable");
		disableColl.forEach(
				dy -> orgIdNameMap.put(dy.getLong("disable_adminorg.id"), dy.getString("disable_adminorg.name")));

		return orgIdNameMap;
	}

	/**
	 * 根据组织id获取组织信息
	 *
	 * @param orgIdSet
	 * @param isRootId 是否含有顶级组织，传入null时忽略
	 * @return
	 */
	private static Map<Long, DynamicObject> queryAdminOrg(Set<Long> orgIdSet, AtomicBoolean isRootId) {
		// Ids with no stored record are absent from the returned map. When isRootId is given, it
		// is set if any returned record's boid equals the admin root org id.
		QFilter adminFilter = new QFilter("id", "in", orgIdSet);
		HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		DynamicObjectCollection orgColl = adminHelper.queryOriginalCollection("id,boid,name,org.id",
				new QFilter[]{adminFilter});
		Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(1);
		for (DynamicObject dy : orgColl) {
			result.put(dy.getLong("id"), dy);
			if (isRootId != null && OrgServiceUtil.getAdminRootOrgId() == dy.getLong("boid")) {
				isRootId.set(true);
			}
		}
		return result;
	}

	/**
	 * 获组织对应在办变更id和类型
	 *
	 * @param orgIdSet
	 * @return
	 */
	public static DynamicObject[] queryBillOrg(Set<Long> orgIdSet) {
		// Runs two queries: the ids of all bills in status B or D, then the entries of those bills
		// for the given orgs. Unlike queryBillByOrg, the current bill is not excluded. Only
		// entries whose "number" is empty are kept.
		HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
		QFilter auditFilter = new QFilter("billstatus", "in", Arrays.asList("B", "D"));
		DynamicObjectCollection billColl = baseServiceHelper.queryOriginalCollection("id", new QFilter[]{auditFilter});
		List<Long> billIdList = billColl.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

		HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
		QFilter entryFilter = new QFilter("billid", "in", billIdList);
		entryFilter.and(new QFilter("adminorg", "in", orgIdSet));
		return Arrays.stream(entryHelper.loadDynamicObjectArray(new QFilter[]{entryFilter}))
				.filter(entry -> HRStringUtils.isEmpty(entry.getString("number")))
				.collect(Collectors.toList()).toArray(new DynamicObject[0]);
	}

	/**
	 * 拆分组织检验
	 *
	 * @param billDy        当前单据
	 * @param orgList       需要校验的行政组织列表
	 * @param splitOriginId
	 * @return
	 */
	public static List<String> checkSplitOrg(
			DynamicObject billDy,
			List<OrgChartCheckVO> orgList,
			Long splitOriginId) {

		// Every failing category adds one message, listing the names in orgList order. An empty
		// result means the split may proceed.
		Set<Long> orgIdSet = orgList.stream().map(OrgChartCheckVO::getOrgId).collect(Collectors.toSet());

		//其他在途批量调整单中包含的组织
		Set<Long> processBillSet = queryBillByOrg(billDy.getLong("id"), orgIdSet);

		//已拆分的组织
		Set<Long> splitOrgSet = getMergeAndSplitOrg(billDy.getDynamicObjectCollection("entryentity_split"),
				"to_split_org",
				"split_target_org",
				splitOriginId);

		//已合并的组织
		Set<Long> mergeOrgSet = getMergeAndSplitOrg(billDy.getDynamicObjectCollection("entryentity_merge"),
				"merge_target_org",
				"to_merge_org",
				null);

		List<String> errInfoList = new ArrayList<>(orgList.size());
		List<String> splitOrgNames = new ArrayList<>(orgList.size());
		List<String> mergeOrgNames = new ArrayList<>(orgList.size());
		List<String> processBillNames = new ArrayList<>(orgList.size());
		List<String> disableNames = new ArrayList<>(orgList.size());
		for (OrgChartCheckVO org : orgList) {
			if (splitOrgSet.contains(org.getOrgId())) {
				splitOrgNames.add(org.getOrgName());
			}
			if (mergeOrgSet.contains(org.getOrgId())) {
				mergeOrgNames.add(org.getOrgName());
			}
			if (processBillSet.contains(org.getOrgId())) {
				processBillNames.add(org.getOrgName());
			}
			// Only an enable value of "0" counts as not enabled. Any other value passes.
			if ("0".equals(org.getEnable())) {
				disableNames.add(org.getOrgName());
			}
		}

		if (splitOrgNames.size() != 0) {
			errInfoList.add(ResManager.loadKDString("%s存在拆分组织记录，不可操作“拆分组织”。", "AdminOrgBatchChartHelper_12", "odc-homs-business",
					new Object[]{String.join(",", splitOrgNames)}));
		}
		if (mergeOrgNames.size() != 0) {
			errInfoList.add(ResManager.loadKDString("%s存在合并组织记录，不可操作“拆分组织”。", "AdminOrgBatchChartHelper_13", "odc-homs-business",
					new Object[]{String.join(",", mergeOrgNames)}));
		}
		if (processBillNames.size() != 0) {
			errInfoList.add(ResManager.loadKDString("%s存在其他在途调整，不可操作“拆分组织”。", "AdminOrgBatchChartHelper_14", "odc-homs-business",
					new Object[]{String.join(",", processBillNames)}));
		}
		if (disableNames.size() != 0) {
			errInfoList.add(ResManager.loadKDString("%s业务状态不为“已启用”，不可操作“拆分组织”。", "AdminOrgBatchChartHelper_15", "odc-homs-business",
					new Object[]{String.join(",", disableNames)}));
		}
		return errInfoList;
	}

	/**
	 * 查询其他在途批量调整单中包含的组织
	 *
	 * @param billId
	 * @param orgIdSet
	 * @return
	 */
	private static Set<Long> queryBillByOrg(Long billId, Set<Long> orgIdSet) {
		// Mirrors queryBillOrg but excludes the given bill and returns only distinct org ids,
		// without filtering on "number".
		HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
		QFilter auditFilter = new QFilter("billstatus", "in", Arrays.asList("B", "D"));
		auditFilter.and("id", "!=", billId);
		DynamicObjectCollection billColl = billHelper.queryOriginalCollection("id", auditFilter.toArray());
		List<Long> billIdList = billColl.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

		HRBaseServiceHelper entityHelp = new HRBaseServiceHelper("homs_batchorgentity");
		QFilter entityFilter = new QFilter("billid", "in", billIdList);
		entityFilter.and(new QFilter("adminorg", "in", orgIdSet));
		DynamicObjectCollection entityCol = entityHelp.queryOriginalCollection("adminorg", entityFilter.toArray());
		return entityCol.stream().map(dy -> dy.getLong("adminorg")).collect(Collectors.toSet());
	}

	/**
	 * Collects org ids from both the single-value field and the multi-value field of every row.
	 * For split rows, to_split_org is the single-value field and split_target_org the multi-value
	 * field; merge rows swap the roles. Rows whose split_origin_id equals splitOriginId are
	 * skipped, and a null splitOriginId skips none.
	 */
	private static Set<Long> getMergeAndSplitOrg(
			DynamicObjectCollection entityCol,
			String propertyName,
			String multiPropertyName,
			Long splitOriginId) {

		Set<Long> set = new HashSet<>(16);
		for (DynamicObject entityDy : entityCol) {
			if (splitOriginId != null && splitOriginId == entityDy.getLong("split_origin_id")) {
				continue;
			}
			DynamicObject orgDy = entityDy.getDynamicObject(propertyName);
			if (orgDy != null) {
				set.add(orgDy.getLong("id"));
			}
			DynamicObjectCollection col = entityDy.getDynamicObjectCollection(multiPropertyName);
			if (col != null) {
				// Each multi-value item holds its referenced record under fbasedataid.
				col.forEach(dy -> set.add(dy.getDynamicObject("fbasedataid").getLong("id")));
			}
		}

		return set;
	}
}
