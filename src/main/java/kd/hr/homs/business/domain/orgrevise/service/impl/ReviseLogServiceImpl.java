/*
 * Builds and saves the revise log for an admin org revision, and works out which change sub-scenes
 * each revised org falls under. getSceneSubMap is meant to run first: it compares before and after
 * objects of each ReviseLogVO against a list of property names and turns the changed names into
 * sub-scene ids, keyed by the after object's id. saveLog then takes that map along with the same
 * ReviseLogEntity. It writes one detail row per changed property into "entryentity" and one org
 * row per map key into "orgentryentity", and saves the header in a single call. The property list
 * comes from getCompareProperties, which keeps a per-instance map of entity name to list.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OtherRepository;
import kd.hr.haos.common.constants.changetransaction.ChangeTransactionConstants;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.business.domain.orgrevise.service.IReviseLogService;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;
import kd.hr.homs.common.model.ReviseLogEntity;
import kd.hr.homs.common.model.ReviseLogVO;

/**
 * Holds no state other than the compareMap cache, so the two public methods can be called in
 * either order on one instance.
 */
public class ReviseLogServiceImpl implements IReviseLogService {


    /**
     * Created on first use. After every lookup it is given a fresh list, so a list handed out is
     * never the one still stored.
     */
    private Map<String, List<String>> compareMap;

    /**
     * Only "haos_adminorgdetail" entries produce detail rows; other entity names are ignored here.
     * Nothing is saved when the list is empty or no compared property changed, even if sceneSubMap
     * has entries. When saving, the header, detail rows and org rows are all filled before the one
     * repository save.
     */
    @Override
    public void saveLog(ReviseLogEntity logEntity, Map<Long, List<Long>> sceneSubMap) {
        List<ReviseLogVO> reviseLogList = logEntity.getReviseLogList();
        if (CollectionUtils.isEmpty(reviseLogList)) {
            return;
        }
        Map<String, List<ReviseLogVO>> map = reviseLogList.stream()
            .collect(Collectors.groupingBy(ReviseLogVO::getEntityName));
        // May be null when no org detail entry exists; buildOrgDetailLog returns early on null or
        // empty.
        List<ReviseLogVO> orgLogList = map.get("haos_adminorgdetail");
        DynamicObject logDy = buildLogDy(logEntity);
        DynamicObjectCollection subCol = logDy.getDynamicObjectCollection("entryentity");
        buildOrgDetailLog(subCol, orgLogList);
        // Stops before the org rows are built, so a revise with no changed fields leaves no log
        // record at all.
        if (subCol.size() == 0) {
            return;
        }
        saveOrgEntry(logDy.getDynamicObjectCollection("orgentryentity"),
            logEntity.getReviseDy().getLong("id"), sceneSubMap);
        AdminOrgReviseLogRepository.getInstance().save(new DynamicObject[] {logDy});
    }

    /**
     * Starts from the per-org lists given by getOrgSceneSub. If any other entity shows a change,
     * SCENE_SUB_CHANGE is added to every org's list. For example, orgs {7:[name]} plus a changed
     * non-org entity give {7:[name, SCENE_SUB_CHANGE]}. With no org entries, the key is the revise
     * record's own id.
     */
    @Override
    public Map<Long, List<Long>> getSceneSubMap(ReviseLogEntity logEntity) {
        List<ReviseLogVO> reviseLogList = logEntity.getReviseLogList();
        if (CollectionUtils.isEmpty(reviseLogList)) {
            return new HashMap<>(0);
        }
        Map<String, List<ReviseLogVO>> map = reviseLogList.stream()
            .collect(Collectors.groupingBy(ReviseLogVO::getEntityName));
        // remove rather than get, so the loop below only sees entities other than the org detail.
        List<ReviseLogVO> orgLogList = map.remove("haos_adminorgdetail");
        Map<Long, List<Long>> sceneSubMap = getOrgSceneSub(orgLogList);
        Long sceneSub = 0L;
        for (Map.Entry<String, List<ReviseLogVO>> entry : map.entrySet()) {
            if (CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            // Only the first entry of each entity is compared. The loop ends at the first entity
            // with any change, because one hit is enough to set SCENE_SUB_CHANGE.
            ReviseLogVO logVO = entry.getValue().get(0);
            List<String> changeList = OrgChgUtil.getChangeProperties(logVO.getBeforeDy(), logVO.getAfterDy(),
                getCompareProperties(logVO.getEntityName()));
            if (!CollectionUtils.isEmpty(changeList)) {
                sceneSub = ChangeTransactionConstants.SCENE_SUB_CHANGE;
                break;
            }
        }
        if (sceneSub.longValue() == 0) {
            return sceneSubMap;
        }
        // No org entries were present, so the revise record's id becomes the only key and receives
        // the generic change sub-scene.
        if (CollectionUtils.isEmpty(sceneSubMap)) {
            sceneSubMap.put(logEntity.getReviseDy().getLong("id"), Lists.newArrayListWithCapacity(1));
        }
        for (Map.Entry<Long, List<Long>> entry : sceneSubMap.entrySet()) {
            // getSceneSub may already have added SCENE_SUB_CHANGE for unlisted properties; the
            // check keeps each list free of duplicates.
            if (!entry.getValue().contains(sceneSub)) {
                entry.getValue().add(sceneSub);
            }
        }
        return sceneSubMap;
    }

    /**
     * The last entry stands for all orgs on the shared properties. Each changed property gets one
     * row whose "reviseafter" holds every org's after id. With more than one org, "belongcompany"
     * is left out of that pass and checked per org instead. Example: three orgs with a changed
     * name and one changed company give a "name" row with three ids, then one "belongcompany" row
     * with a single id.
     */
    private void buildOrgDetailLog(DynamicObjectCollection sub, List<ReviseLogVO> orgLogList) {
        if (CollectionUtils.isEmpty(orgLogList)) {
            return;
        }
        ReviseLogVO orgLogVO = orgLogList.get(orgLogList.size() - 1);
        // Copied so the removal below does not alter the list returned by getCompareProperties.
        List<String> compareProperties = Lists.newArrayList(getCompareProperties(orgLogVO.getEntityName()));
        if (orgLogList.size() != 1) {
            compareProperties.remove("belongcompany");
        }
        List<String> properties = OrgChgUtil.getChangeProperties(orgLogVO.getBeforeDy(), orgLogVO.getAfterDy(),
            compareProperties);
        addDetailLog(sub, properties, orgLogVO, orgLogList.stream()
            .map(dy -> dy.getAfterDy().getLong("id")).collect(Collectors.toList()));
        if (orgLogList.size() != 1) {
            addDetailLog(sub, orgLogList, Collections.singletonList("belongcompany"));
        }
    }

    /**
     * Compares each entry on the given properties alone and writes rows whose "reviseafter" holds
     * just that entry's own after id.
     */
    private void addDetailLog(DynamicObjectCollection sub, List<ReviseLogVO> logList, List<String> compareProperties) {
        if (CollectionUtils.isEmpty(logList)) {
            return;
        }
        for (ReviseLogVO logVO : logList) {
            List<String> properties = OrgChgUtil.getChangeProperties(logVO.getBeforeDy(), logVO.getAfterDy(),
                compareProperties);
            addDetailLog(sub, properties, logVO,
                Collections.singletonList(logVO.getAfterDy().getLong("id")));
        }
    }

    /**
     * Appends one row per property name; an empty list adds nothing. "revisebefore" is 0 when the
     * entry has no before object.
     */
    private void addDetailLog(DynamicObjectCollection subDyCol, List<String> properties, ReviseLogVO logVO,
        List<Long> afterIdList) {
        // Both branches give the current size, so numbering continues after existing rows: with 2
        // rows present, new rows get seq 3, 4 and so on.
        int seq = subDyCol.size() == 0 ? 0 : subDyCol.size();
        for (String property : properties) {
            DynamicObject detailDy = new DynamicObject(subDyCol.getDynamicObjectType());
            detailDy.set("reviseentityname", logVO.getEntityName());
            detailDy.set("revisefieldname", property);
            detailDy.set("revisebefore",
                logVO.getBeforeDy() == null ? 0L : logVO.getBeforeDy().getLong("id"));
            setMulValue(afterIdList, detailDy.getDynamicObjectCollection("reviseafter"));
            seq++;
            detailDy.set("seq", seq);
            detailDy.set("entrycreator", RequestContext.get().getCurrUserId());
            subDyCol.add(detailDy);
        }
    }

    /**
     * Shared properties are compared once, on the last entry. "belongcompany" is compared per
     * entry and merged into each org's list. The union is deduplicated in a HashSet and mapped by
     * getSceneSub. An empty or null input gives an empty map.
     */
    private Map<Long, List<Long>> getOrgSceneSub(List<ReviseLogVO> logList) {
        if (CollectionUtils.isEmpty(logList)) {
            return new HashMap<>(1);
        }
        List<String> compareProperties = getCompareProperties("homs_adminorgdetailrevise");
        // Mutating the returned list is allowed because compareMap no longer holds it.
        compareProperties.remove("belongcompany");
        List<String> belongCompanyCompare = Collections.singletonList("belongcompany");
        ReviseLogVO reviseLogVO = logList.get(logList.size() - 1);
        List<String> commonChangedList =
            OrgChgUtil.getChangeProperties(reviseLogVO.getBeforeDy(), reviseLogVO.getAfterDy(), compareProperties);
        Map<Long, List<Long>> sceneSubMap = new HashMap<>(logList.size());
        for (ReviseLogVO logVO : logList) {
            List<String> changeList = Lists.newArrayList(commonChangedList);
            changeList
                .addAll(OrgChgUtil.getChangeProperties(logVO.getBeforeDy(), logVO.getAfterDy(), belongCompanyCompare));
            // A new set is passed because getSceneSub removes elements from it.
            sceneSubMap.put(logVO.getAfterDy().getLong("id"), getSceneSub(new HashSet<>(changeList)));
        }
        return sceneSubMap;
    }

    /**
     * One row per map entry, all pointing to the same before org, with seq counted from 1. The row
     * order follows the map's iteration order.
     */
    private void saveOrgEntry(DynamicObjectCollection subDyCol, long beforeId,
        Map<Long, List<Long>> sceneSubMap) {
        int seq = 0;
        for (Map.Entry<Long, List<Long>> entry : sceneSubMap.entrySet()) {
            DynamicObject orgDy = new DynamicObject(subDyCol.getDynamicObjectType());
            orgDy.set("beforeorg", beforeId);
            orgDy.set("afterorg", entry.getKey());
            seq++;
            orgDy.set("seq", seq);
            setMulValue(entry.getValue(), orgDy.getDynamicObjectCollection("scenesub"));
            subDyCol.add(orgDy);
        }
    }

    /**
     * Fills the header only. Scene, type and operation are references built from fixed ids, while
     * reason, BO and explanation are read from the revise record.
     */
    private DynamicObject buildLogDy(ReviseLogEntity logEntity) {
        DynamicObject logDy = AdminOrgReviseLogRepository.getInstance().generateEmptyDy();
        logDy.set("event", logEntity.getEventId());
        // 变动场景
        logDy.set("changescene",
            buildBaseDy("haos_changescene", OrgBatchChgBillConstants.CHANGE_SCENE_REVISE));
        // 变动类型
        logDy.set("changetype",
            buildBaseDy("haos_orgchangetype", OrgBatchChgBillConstants.CHANGE_TYPE_REVISE));
        // 变动操作
        logDy.set("changeoperate",
            buildBaseDy("haos_changeoperat", AdminOrgReviseLogConstants.CHANGE_OPERAT_REVISE));
        // 修订原因
        logDy.set("revisereason",
            logEntity.getReviseDy().getLong("changereason.id"));
        // 行政组织BO
        logDy.set("adminorgbo",
            logEntity.getReviseDy().getLong("boid"));
        // 修订说明
        logDy.set("reviseexplain",
            logEntity.getReviseDy().get("reviseexplain"));
        logDy.set("creator", RequestContext.get().getCurrUserId());
        return logDy;
    }

    /**
     * Returns an empty object of the given entity with only "id" set, enough to reference existing
     * base data by its id.
     */
    private DynamicObject buildBaseDy(String entityName, Long id) {
        DynamicObject baseDy = OtherRepository.getInstance().generateEmptyDy(entityName);
        baseDy.set("id", id);
        return baseDy;
    }

    /**
     * Consumes the set: each known property is removed and mapped to its sub-scene id in a fixed
     * order, and any property left over adds SCENE_SUB_CHANGE once. Example: {"name","city"} gives
     * [SCENE_SUB_NAME, SCENE_SUB_CHANGE]; an empty set gives an empty list.
     */
    private List<Long> getSceneSub(Set<String> changeSet) {
        List<Long> subList = Lists.newArrayListWithExpectedSize(changeSet.size());
        if (CollectionUtils.isEmpty(changeSet)) {
            return subList;
        }
        if (changeSet.remove("tobedisableflag")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_TOBE_DISABLE);
        }
        if (changeSet.remove("name")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_NAME);
        }
        if (changeSet.remove("parentorg")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_TOBE_PARENT);
        }
        if (changeSet.remove("mainduty")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_MAINDUTY);
        }
        if (changeSet.remove("corporateorg")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_CORPORATE_ORG);
        }
        if (changeSet.remove("belongcompany")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_BELONG_COMPANY);
        }
        if (changeSet.remove("establishmentdate")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_ESTABLISHMENT_DATE);
        }
        if (changeSet.remove("org")) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_ORG);
        }
        if (changeSet.size() > 0) {
            subList.add(ChangeTransactionConstants.SCENE_SUB_CHANGE);
        }
        return subList;
    }

    /**
     * Adds one multi-select row per id, storing the id in "fbasedataid".
     */
    private void setMulValue(List<Long> list, DynamicObjectCollection mulCol) {
        list.forEach(sub -> {
            DynamicObject changeOperateObj = new DynamicObject(mulCol.getDynamicObjectType());
            changeOperateObj.set("fbasedataid", sub);
            mulCol.add(changeOperateObj);
        });

    }

    /**
     * Returns the stored list for the name, or a fresh one if none is stored, and then always
     * stores a new list. Callers may therefore change what they receive.
     */
    private List<String> getCompareProperties(String entityName) {
        if (compareMap == null) {
            compareMap = new HashMap<>(4);
        }
        List<String> properties = compareMap.get(entityName);
        if (properties == null) {
            properties = initBaseProperties();
        }
        compareMap.put(entityName, initBaseProperties());
        return properties;
    }

    /**
     * Gives the same list whatever entity name was asked for. It holds the fixed field names plus
     * every field of "homs_adminorgdetailrevise" that PatternUtil.isExProperty accepts, and reads
     * the metadata on each call.
     */
    private List<String> initBaseProperties() {
        List<String> compareProperties = Lists.newArrayListWithExpectedSize(20);
        compareProperties.addAll(Arrays.asList("number", "name",
            "simplename", "establishmentdate", "adminorgtype",
            "parentorg", "belongcompany", "corporateorg",
            "adminorglayer", "adminorgfunction",
            "tobedisableflag", "tobedisabledate",
            "enable", "companyarea",
            "city", "workplace",
            "detailaddress", "description",
            "index", "positioning",
            "mainduty", "industrytype",
            "firstbsed"));
        MainEntityType mainEntityType =
            MetadataServiceHelper.getDataEntityType("homs_adminorgdetailrevise");
        Map<String, IDataEntityProperty> allFields = mainEntityType.getFields();
        for (String property : allFields.keySet()) {
            if (PatternUtil.isExProperty(property)) {
                compareProperties.add(property);
            }
        }
        return compareProperties;
    }
}
