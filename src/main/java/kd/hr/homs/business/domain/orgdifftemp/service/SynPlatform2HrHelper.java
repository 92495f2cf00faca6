/*
 * Copies platform admin-org structure rows into the HR temp table homs_orgdifftemp and its
 * structure table homs_orgdiffstruct, and later turns temp rows into haos_adminorgdetail objects.
 * synTransfer runs in one transaction: it derives a cutoff from the latest stored integration
 * date, queries platform orgs, inserts unseen ones through addTempOrg and then refreshes known
 * ones through updateTempOrg. Each structure row stores a '!'-joined long number built from its
 * parent's, so a parent must be saved or loaded before its children; queries sorted by level
 * ascending keep that order. getChangedStructs rebuilds subtrees whose parent changed, and
 * buildEntityAndInsertAdminOrg returns new admin orgs grouped by level, top level first.
 */
package kd.hr.homs.business.domain.orgdifftemp.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgTypeRepository;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.haos.common.util.tree.TreeAssistUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HRXKUtils;
import kd.hr.homs.business.domain.orgdifftemp.models.OrgTempBean;
import kd.hr.homs.business.domain.orgdifftemp.models.OrgTempNode;
import kd.hr.homs.common.utils.BatchExecuteUtils;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class SynPlatform2HrHelper {


    private static final Log logger = LogFactory.getLog(SynPlatform2HrHelper.class);

    /**
     * 机构调整临时表
     */
    private static final String ENTITY_TRANSFER_ORG = "homs_orgdifftemp";

    /**
     * 机构调整结构临时表
     */
    private static final String ENTITY_ORG_STRUCT = "homs_orgdiffstruct";


    /**
     * Shared helper for the structure table, used by every structure query and load in this class.
     */
    private static final HRBaseServiceHelper STRUCT_ORG = new HRBaseServiceHelper(ENTITY_ORG_STRUCT);

    private static final String ORG_ID = "org.id";


    private static final String ENTITY_HR_ORG = "haos_adminorgdetail";

    private static final String HOMS_ORGCHGBILLENTRY = "homs_batchorgentity";

    /**
     * Status value that marks a temp or structure row whose org already exists as a current admin
     * org, or the root.
     */
    private static final String EXIST = "E";

    private static final String IS_CHANGE = "ischange";

    private static final String PARENT_ID = "parent.id";

    private static final String INTEGRATION_DATE = "integrationdate";

    /**
     * Maps each temp-table field (key) to the platform structure field path (value).
     * isValueChanged compares every pair, and synFields uses some of the values to copy fields, so
     * a new entry affects both change detection and copying.
     */
    private static final Map<String, String> COMPAREMAP = Collections.unmodifiableMap(
            new ConcurrentHashMap<String, String>() {
                {
                    put("name", "org.name");
                    put("number", "org.number");
                    put("description", "org.fcomment");
                    put("parentorg.id", PARENT_ID);
                    put("isfreeze", "isfreeze");
                    put("adminorgtype", "org.orgpattern");
                }
            });


    /**
     * 主入口：首次同步插入全部机构，之后只同步修改时间在上次同步日期之后的机构
     */
    public static void synTransfer(int beforeDays) {
        // Inserts and updates share one transaction, so any failure rolls back every batch saved
        // so far.
        try (TXHandle required = TX.required()) {
            try {
                // Null here means the temp table holds no integration date yet, which selects the
                // first-sync branch below.
                Date integrationDate = getIntegrationDate(beforeDays);

                logger.info("SynPlatform2HrHelper synTransfer integrationDate:{}", integrationDate);

                // Rows come back sorted by level ascending, and addTempOrg relies on that order so
                // parents are processed before their children.
                DynamicObjectCollection bosOrgCol = queryBosOrg(integrationDate);
                List<Long> bosOrgIdList = bosOrgCol.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

                // One timestamp for the whole run; it is written to every row as the integration
                // date and becomes the next run's cutoff.
                Date date = new Date();

                logger.info("SynPlatform2HrHelper bosOrgIdList size:{}", bosOrgIdList.size());

                // 首次同步，将所有机构直接插入
                // 非首次同步，将已存在数据更新，新增数据插入
                if (integrationDate == null) {
                    addTempOrg(bosOrgIdList, true, date);
                } else {
                    // 查询已存在于临时表中的数据
                    Map<Long, DynamicObject> tempOrgMap = Maps.newHashMapWithExpectedSize(bosOrgIdList.size());
                    // The lambda turns a chunk of ids into loaded temp rows keyed by id, which
                    // fill tempOrgMap; temp row ids equal platform org ids, so the keys line up.
                    new BatchExecuteUtils().batchExecute(tempOrgMap, bosOrgIdList, tempOrgIds -> Arrays.stream(loadTempOrgById(tempOrgIds)).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy)));
                    // keySet is a live view of tempOrgMap, so entries that updateTempOrg removes
                    // from the map also disappear from this set.
                    Set<Long> tempOrgIdSet = tempOrgMap.keySet();
                    logger.info("SynPlatform2HrHelper tempOrgIdSet size:{}", tempOrgIdSet.size());
                    // Leaves only orgs that have no temp row yet; these are inserted before the
                    // existing ones are updated.
                    bosOrgIdList.removeAll(tempOrgIdSet);
                    // New orgs are saved first, so their structure rows already exist when
                    // updateTempOrg looks up structures for moved orgs whose new parent is one of
                    // them.
                    addTempOrg(bosOrgIdList, false, date);
                    // 在插入完全新的机构后，更新已经存在的数据
                    updateTempOrg(tempOrgIdSet, tempOrgMap,date);
                }
            } catch (Exception ex) {
                required.markRollback();
                throw ex;
            }
        }
    }

    /**
     * 根据变更说明更新临时表数据的启用状态，并启用对应结构数据
     */
    public static void updateTmp(Set<Long> idSet, DynamicObject[] tOrgDys) {
        // A temp row with no change description is enabled and its description cleared; a row with
        // one stays disabled. The structure rows for idSet are enabled either way.
        for (DynamicObject tOrgDy : tOrgDys) {
            if (HRStringUtils.isEmpty(tOrgDy.getString("changedescription"))) {
                tOrgDy.set("enable", "1");
                // 清空变更说明
                tOrgDy.set("changedescription", null);
            } else {
                tOrgDy.set("enable", "0");
            }
        }
        DynamicObject[] structDyArr = loadStruct(idSet);
        for (DynamicObject dy : structDyArr) {
            dy.set("enable", "1");
        }
        SaveServiceHelper.update(tOrgDys);
        SaveServiceHelper.update(structDyArr);
    }






    /**
     * 用已加载的行政组织替换父级组织
     */
    private static void fillParentOrg(DynamicObject[] dynArr, List<DynamicObject> parentList, Map<Long, DynamicObject> adminOrgIdDynMap) {
        // Parents loaded from the admin-org table are added to the map that already holds the
        // admin orgs built in this batch. A parentorg with no match in either source keeps its
        // original value.
        adminOrgIdDynMap.putAll(queryParentOrg(parentList));
        for (DynamicObject adminOrg : dynArr) {
            long parentId = adminOrg.getLong("parentorg.id");
            DynamicObject parent = adminOrgIdDynMap.get(parentId);
            if (parent != null) {
                adminOrg.set("parentorg", parent);
            }
        }
    }

    /**
     * Loads the current versions of the given parents from haos_adminorgdetail, keyed by id; an
     * empty or null list gives an empty map.
     */
    private static Map<Long, DynamicObject> queryParentOrg(List<DynamicObject> parentList) {
        Map<Long, DynamicObject> resultMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(parentList)) {
            return resultMap;
        }
        List<Long> parentIdList = parentList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        DynamicObject[] parentArray = loadAdminOrgList(parentIdList);
        resultMap = Arrays.stream(parentArray).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        return resultMap;
    }


    /**
     * 组装行政组织实体，按层级从上到下分组返回
     *
     */
    public static List<List<DynamicObject>> buildEntityAndInsertAdminOrg(Set<Long> idSet, DynamicObject[] tOrgDys,
                                                                         Map<String, String> paramMap) {
        // Structure rows sorted by level ascending. The loop index over them is also the slot in
        // dynArr, and the order decides the order of rows inside each level group.
        DynamicObjectCollection structList = STRUCT_ORG.queryOriginalCollection("adminorg.id,level",
                new QFilter[] {new QFilter("adminorg", "in", idSet)}, "level asc");

        Map<Long, DynamicObject> tempMap = Arrays.stream(tOrgDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));

        // Both the change scene and the change type are looked up by the fixed id 1010 and
        // attached to every new admin org.
        DynamicObject changeSceneDy = getBaseInfoDyById("id,number,orgchangetype,changeoperat", "haos_changescene", 1010L);
        DynamicObject changeTypeDy = getBaseInfoDyById("id,number,name", "haos_orgchangetype", 1010L);

        DynamicObject[] dynArr = new DynamicObject[tOrgDys.length];
        Map<Long, DynamicObject> adminOrgIdDynMap = Maps.newHashMapWithExpectedSize(idSet.size());
        List<DynamicObject> parentList = new ArrayList<>(tOrgDys.length);
        Map<Integer, List<DynamicObject>> levelMap = Maps.newHashMapWithExpectedSize(idSet.size());
        for (int index = 0; index < structList.size(); index++) {
            DynamicObject structDy = (DynamicObject) structList.get(index);
            int level = structDy.getInt("level");
            DynamicObject tOrgDy = tempMap.get(structDy.getLong("adminorg.id"));
            // The change description is cleared on the temp row itself, because the org is about
            // to become a real admin org.
            tOrgDy.set("changedescription", null);

            DynamicObject parentDy = tOrgDy.getDynamicObject("parentorg");
            // A missing effective date defaults to the current time; the end date is always set to
            // OrgDateTimeUtil.BSLED.
            Date effDate = tOrgDy.getDate("bsed");
            if (effDate == null) {
                tOrgDy.set("bsed", new Date());
            }
            tOrgDy.set("bsled", OrgDateTimeUtil.BSLED);
            // Setting boid on the parent makes it match the new-org convention set below, where
            // boid equals id.
            parentDy.set("boid", parentDy.get("id"));
            parentList.add(parentDy);

            DynamicObject hrOrgDy = BusinessDataServiceHelper.newDynamicObject(ENTITY_HR_ORG);
            // Fields are copied from the temp row, and then id and boid are both forced to the
            // temp id, which is also the platform org id.
            HRDynamicObjectUtils.copy(tOrgDy, hrOrgDy);
            hrOrgDy.set("boid", tOrgDy.get("id"));
            hrOrgDy.set("id", tOrgDy.get("id"));
            hrOrgDy.set("enable", "1");
            hrOrgDy.set("changescene", changeSceneDy);
            hrOrgDy.set("changetype", changeTypeDy);
            hrOrgDy.set("otclassify", 1010L);
            hrOrgDy.set("otclassify_id", 1010L);
            hrOrgDy.set("iscurrentversion", "1");

            adminOrgIdDynMap.put(tOrgDy.getLong("id"), hrOrgDy);
            dynArr[index] = hrOrgDy;
            // Adds one code-rule entry per org id to the caller's paramMap, which the shown code
            // only fills here.
            paramMap.put(
                    tOrgDy.get("id") + "coderule_billno_from_initAbstractCodeRule", "coderule_billno_from_init_value_of_operation");

            // Groups the new admin orgs by structure level. For example, rows at levels 1, 1 and 2
            // give the groups [[a, b], [c]].
            List<DynamicObject> levelList = levelMap.get(level);
            if (levelList == null) {
                levelList = Lists.newArrayListWithExpectedSize(idSet.size());
            }
            levelList.add(hrOrgDy);
            levelMap.put(level, levelList);
        }
        fillParentOrg(dynArr, parentList, adminOrgIdDynMap);
        // The groups are sorted by level key, so callers can insert level by level and every
        // parent exists before its children.
        List<List<DynamicObject>> orgDys = levelMap.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue)
                .collect(Collectors.toList());
        return orgDys;
    }




    private static DynamicObject getBaseInfoDyById(String selectProperties, String entityName, Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter idFilter = new QFilter("id", "=", id);
        return serviceHelper.queryOne(selectProperties, new QFilter[] {idFilter});
    }


    /**
     * 组装orgTempDy和orgStructDy并保存
     *
     * @param idList                       id集合
     * @param initFlag                     是否首次同步
     * @param date                         同步时间
     */
    private static void addTempOrg(List<Long> idList, Boolean initFlag, Date date) {
        // The size is logged before the empty check, so a null idList would fail at the log call
        // rather than return.
        logger.info("SynPlatform2HrHelper addTempOrg idList size:{}", idList.size());

        if (CollectionUtils.isEmpty(idList)) {
            return;
        }
        Map<Long, String> parentStructNumberMap = new HashMap<>(idList.size());
        // 星空环境使用临时根节点
        long rootOrgId;
        // In the XK environment orgs without a parent hang under a temp root; elsewhere the admin
        // root org id is used only to mark the root row as existing.
        boolean xkEnvironment = HRXKUtils.isXKEnvironment();
        if(xkEnvironment){
            rootOrgId = createTempRootOrg(date,parentStructNumberMap);
        }else{
            rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        }
        // Maps each org pattern id to its admin-org types. The type is assigned below only when a
        // pattern maps to exactly one type.
        Map<Long, List<DynamicObject>> patternToAdminTypeMap = AdminOrgTypeRepository.getInstance().queryOrgPatternToAdminTypeMap();

        // 每1000条数据分批处理，上层有事务控制
        int idSetLength = idList.size();
        // Flushes a batch when it reaches 1000 ids or the last id is read. For example, 2500 ids
        // give batches of 1000, 1000 and 500, and each batch is saved in the caller's transaction.
        int pageSize = 0;
        List<Long> searchList = Lists.newLinkedList();
        for (Long orgId : idList) {
            searchList.add(orgId);
            pageSize++;
            idSetLength--;
            if (pageSize == 1000 || idSetLength == 0) {
                // Ids that already exist as current-version admin orgs; their temp rows are
                // created enabled with status E.
                Set<Long> adminOrgSet = queryAdminOrgById(searchList).stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                DynamicObject[] bosOrgArray = queryBosOrgById(searchList);

                DynamicObject[] parentStructDyArray = null;
                // On an incremental sync the parents may have been saved by an earlier run, so
                // their structure long numbers are loaded from the table. On a first sync the map
                // is filled only as orgs are created in this run, plus the temp root in XK.
                if (!initFlag) {
                    Set<Long> parentOrgId = Arrays.stream(bosOrgArray).map(dy -> dy.getLong(PARENT_ID)).collect(Collectors.toSet());
                    parentStructDyArray = loadStruct(parentOrgId);
                    // 在这边收集上级结构的所有的数据
                    parentStructNumberMap.putAll(getStructMapByParentId(parentStructDyArray));
                }

                List<DynamicObject> tempList = new ArrayList<>(bosOrgArray.length);
                List<DynamicObject> orgStructDyList = new ArrayList<>(bosOrgArray.length);
                int index = 0;
                // One structure number is generated per platform org in the batch. index advances
                // for every org, including orgs skipped because their parent is missing.
                String[] structNumbers = ORM.create().genStringIds(ENTITY_TRANSFER_ORG, bosOrgArray.length);
                for (DynamicObject dy : bosOrgArray) {
                    DynamicObject tempOrgDy = genTempOrgDy(dy,date);
                    // The temp id is the platform org id, and parentorg is the platform parent id,
                    // or 0 when the platform has none.
                    long parentOrgId = tempOrgDy.getLong("parentorg");
                    if (parentOrgId == 0 && xkEnvironment) {
                        // 星空环境下如果没有父节点，需要设置顶级节点，避免全部为顶级关系
                        tempOrgDy.set("parentorg", rootOrgId);
                    }
                    tempOrgDy.set("status", "C");
                    long id = tempOrgDy.getLong("id");
                    // 已存在的行政组织或根组织设置为已生效
                    if (adminOrgSet.contains(id) || rootOrgId == id) {
                        tempOrgDy.set("enable", "1");
                        tempOrgDy.set("status", EXIST);
                    }else {
                        tempOrgDy.set("enable", "0");
                    }
                    // Every temp row is assigned to the HR root org.
                    tempOrgDy.set("org", OrgServiceUtil.getHRRootOrgId());
                    tempOrgDy.set(IS_CHANGE, "0");
                    tempOrgDy.set("structnumber", structNumbers[index++]);
                    // 组织形态仅对应一种行政组织类型时才赋值
                    List<DynamicObject> orgTypeList = patternToAdminTypeMap.get(dy.getLong("org.orgpattern.id"));
                    if (orgTypeList != null && orgTypeList.size() == 1) {
                        tempOrgDy.set("adminorgtype", orgTypeList.get(0));
                    }

                    // Also records this org's long number in parentStructNumberMap, so later orgs
                    // in the same level-ascending pass can be attached under it.
                    DynamicObject structDy = genOrgStructDy(tempOrgDy, dy, parentStructNumberMap);
                    // 如果structDy为null，表示上级结构还没有创建出来
                    if (structDy == null) {
                        // The org is neither saved nor given a structure row in this run; it is
                        // not retried later in this loop.
                        logger.info("SynPlatform2HrHelper structDy is null, name:{},parent:{}",
                                tempOrgDy.getString("name"), tempOrgDy.get("parentorg"));
                    } else {
                        tempList.add(tempOrgDy);
                        orgStructDyList.add(structDy);
                    }
                }
                // 更新上级数据
                if (parentStructDyArray != null) {
                    // On an incremental sync, an existing parent structure marked as a leaf gains
                    // children in this batch, so it is flipped to non-leaf and saved with the new
                    // rows.
                    for (DynamicObject parentDy : parentStructDyArray) {
                        if (parentDy.getBoolean("isleaf")) {
                            parentDy.set("isleaf", Boolean.FALSE);
                            orgStructDyList.add(parentDy);
                        }
                    }
                }


                logger.info("SynPlatform2HrHelper tempList size:{}", tempList.size());
                logger.info("SynPlatform2HrHelper orgStructDyList size:{}", orgStructDyList.size());

                // Temp rows are saved before structure rows. Both arrays hold only orgs whose
                // structure could be built, plus updated parents.
                SaveServiceHelper.save(tempList.toArray(new DynamicObject[0]));
                SaveServiceHelper.save(orgStructDyList.toArray(new DynamicObject[0]));

                // 重置分页 和 分页条件
                pageSize = 0;
                searchList.clear();
            }
        }
    }


    /**
     * 比较已存在的临时表数据与平台组织数据，有修改则更新临时表及结构数据
     *
     * @param tempOrgIdSet 临时表中已存在的机构id集合
     * @param tempOrgMap   机构id与临时表数据的映射
     */
    private static void updateTempOrg(Set<Long> tempOrgIdSet, Map<Long, DynamicObject> tempOrgMap,Date date) {
        if (CollectionUtils.isEmpty(tempOrgIdSet)) {
            return;
        }
        Map<Long, List<DynamicObject>> patternToAdminTypeMap = AdminOrgTypeRepository.getInstance().queryOrgPatternToAdminTypeMap();
        // Both queries use tempOrgIdSet before the loop removes entries from tempOrgMap, because
        // the set is a live view of that map's keys.
        DynamicObject[] bosOrgArray = queryBosOrgById(tempOrgIdSet);

        Set<Long> adminOrgSet = queryAdminOrgById(tempOrgIdSet).stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        List<OrgTempBean> orgTempList = new ArrayList<>(tempOrgIdSet.size());
        Set<Long> existsOrgSet = new HashSet<>(adminOrgSet.size());

        for (DynamicObject bosOrgDy : bosOrgArray) {
            Long orgId = bosOrgDy.getLong(ORG_ID);
            DynamicObject tempDy = tempOrgMap.get(orgId);
            // An org that now exists as an admin org while its temp row is still disabled is
            // enabled and saved without any field comparison, and its structure is marked as
            // existing later.
            if (adminOrgSet.contains(orgId) && "0".equals(tempDy.getString("enable"))) {
                tempDy.set("enable", "1");
                tempDy.set("status", EXIST);
                existsOrgSet.add(orgId);
            } else {
                // 任何值没有改变 则毋须保存
                // 空值 则值相等
                if(!isValueChanged(tempDy, bosOrgDy)){
                    // Removing an entry from tempOrgMap is how a row is left out of the final
                    // update at the end of this method.
                    tempOrgMap.remove(orgId);
                    continue;
                }
                // 已标记变更但未生效，且上级与冻结状态未变化时不保存
                if ("1".equals(tempDy.getString(IS_CHANGE)) && "0".equals(tempDy.getString("enable"))
                        && tempDy.getLong("parentorg.id") == bosOrgDy.getLong(COMPAREMAP.get("parentorg.id"))
                        && tempDy.getString("isfreeze").equals(bosOrgDy.getString("isfreeze"))) {
                    tempOrgMap.remove(orgId);
                    continue;
                }
            }
            // The bean carries the old parent from the temp row and the new parent from the
            // platform; getChangedStructs uses only beans whose parent changed.
            orgTempList.add(
                    new OrgTempBean(orgId,tempDy.getLong("parentorg.id"),bosOrgDy.getLong(COMPAREMAP.get("parentorg.id"))));
            List<DynamicObject> orgTypeList = patternToAdminTypeMap.get(bosOrgDy.getLong("org.orgpattern.id"));
            if (orgTypeList != null && orgTypeList.size() == 1) {
                tempDy.set("adminorgtype", orgTypeList.get(0));
            }
            // Overwrites the temp row with platform values, including the new parent and
            // integration date, and must run after the old parent id has been read above.
            synFields(bosOrgDy, tempDy, date);
        }

        // Null when no parent changed; otherwise holds only the structure rows whose values the
        // tree recalculation changed.
        DynamicObject[] structArrays = getChangedStructs(orgTempList);
        if(structArrays != null && structArrays.length > 0){
            SaveServiceHelper.update(structArrays);
        }

        updateExistsOrgStruct(existsOrgSet);

        // Saves the temp rows that are still in the map: newly existing orgs and changed orgs that
        // were not skipped.
        SaveServiceHelper.update(tempOrgMap.values().toArray(new DynamicObject[0]));
    }


    /**
     * 将已存在于行政组织中的机构对应的结构数据设置为已生效
     */
    private static void updateExistsOrgStruct(Set<Long> set) {
        if(CollectionUtils.isEmpty(set)){
            return;
        }
        // All structure rows for these orgs are enabled and marked E, matching the temp rows
        // changed in updateTempOrg.
        DynamicObject[] structDyArr = loadStruct(set);
        for (DynamicObject dy : structDyArr) {
            dy.set("enable", "1");
            dy.set("status", EXIST);
        }
        SaveServiceHelper.update(structDyArr);

    }
    /**
     * 对上级发生变化的机构重新计算结构数据，返回需要更新的结构
     */
    public static DynamicObject[] getChangedStructs(List<OrgTempBean> orgTempList) {

        // Keeps only orgs whose parent changed. Returning null instead of an empty array tells the
        // caller to skip the update.
        Map<Long, OrgTempBean> orgTempBeanMap = orgTempList.stream().filter(OrgTempBean::getParentChangeFlag).collect(Collectors.toMap(OrgTempBean::getOrgId, tempBean -> tempBean));
        if (CollectionUtils.isEmpty(orgTempBeanMap)) {
            return null;
        }

        // Both the old and new parents are collected, because the old parent may become a leaf and
        // the new one stops being one.
        Set<Long> parentSet = new HashSet<>(orgTempBeanMap.size() * 2);
        Set<Long> orgSet = new HashSet<>(orgTempBeanMap.size());
        orgTempBeanMap.values().forEach(orgTemp -> {
            parentSet.add(orgTemp.getOldParentId());
            parentSet.add(orgTemp.getParentId());
            orgSet.add(orgTemp.getOrgId());
        });

        // 加载相关的结构数据，设置新的上级后构建节点关系
        List<DynamicObject> structDyList = getStructDyList(orgSet, parentSet);
        // Only moved orgs get their new parent id written onto their structure row; subtree rows
        // keep their parent.
        setStructValues(structDyList, orgTempBeanMap);
        // After setStructValues, a moved row's parentorg holds a raw id, so parentorg.id can read
        // 0 and the raw value is used instead. Rows are keyed by admin org id, and a duplicate key
        // would make toMap throw.
        Map<Long, OrgTempNode> parentSubMap = structDyList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> new OrgTempNode(dy,
                        dy.getLong("parentorg.id") == 0L ? dy.getLong("parentorg") : dy.getLong("parentorg.id"))));

        // Links each node to its parent node when that parent was also loaded, which forms
        // in-memory trees that cover the moved subtrees and both parents.
        parentSubMap.values().forEach(orgNode -> {
            Long parentId = orgNode.getParentId();
            OrgTempNode orgTempNode = parentSubMap.get(parentId);
            if (orgTempNode != null) {
                orgTempNode.getSubNodeList().add(orgNode);
            }
        });

        // Starting from each new parent, changeValuesByParent recalculates the child nodes so that
        // moved subtrees take their values from their new position.
        orgTempBeanMap.values().stream().filter(OrgTempBean::getParentChangeFlag).forEach(orgTempBean -> {
            OrgTempNode node = parentSubMap.get(orgTempBean.getParentId());
            if (node != null) {
                // 按新的上级重新计算下级结构节点的值
                node.changeValuesByParent();
            }
        });

        changeIsLeaf(orgSet, parentSet, parentSubMap);

        // Only nodes that OrgTempNode reports as changed are returned for saving.
        return parentSubMap.values().stream().filter(OrgTempNode::isChanged).map(OrgTempNode::getDy)
                .toArray(DynamicObject[]::new);
    }

    private static void setStructValues(List<DynamicObject> structDyList, Map<Long, OrgTempBean> orgTempBeanMap) {
        structDyList.forEach(structDy -> {
            OrgTempBean tempBean = orgTempBeanMap.get(structDy.getLong("adminorg.id"));
            if (tempBean != null) {
                structDy.set("parentorg", tempBean.getParentId());
            }
        });
    }

    private static List<DynamicObject> getStructDyList(Set<Long> orgSet, Set<Long> parentSet) {
        // Structure long numbers of the moved orgs select whole subtrees by prefix, while the
        // parents' numbers are matched exactly.
        Set<Long> allSet = new HashSet<>(orgSet.size() + parentSet.size());
        allSet.addAll(orgSet);
        allSet.addAll(parentSet);

        DynamicObjectCollection dyCol = queryStructByOrgId(allSet);

        Map<Boolean, List<String>> orgStructLongNumberMap = dyCol.stream()
                .collect(Collectors.groupingBy(structDy -> orgSet.contains(structDy.getLong("adminorg.id")),
                        Collectors.mapping(dy -> dy.getString("structlongnumber"), Collectors.toList())));

        List<String> equalsStructLongNumberList = orgStructLongNumberMap.getOrDefault(Boolean.FALSE, Collections.emptyList());
        List<String> likeStructLongNumberList = orgStructLongNumberMap.getOrDefault(Boolean.TRUE, Collections.emptyList());

        List<DynamicObject> structDyList = loadStructByStructLongNumber(equalsStructLongNumberList, likeStructLongNumberList);
        return structDyList;
    }

    private static List<DynamicObject> loadStructByStructLongNumber(List<String> equalsStructLongNumberList, List<String> likeStructLongNumberList) {
        // The database filter is coarse: a LIKE on the common prefix of all moved orgs' long
        // numbers, OR an exact match on the parents' numbers. The trie below narrows the result.
        QFilter structLongNumberJoinFilter = new QFilter("structlongnumber", "in", equalsStructLongNumberList);
        String commonPrefixStructLongNumber = TreeAssistUtils.getCommonPrefixStructLongNumber(likeStructLongNumberList);
        QFilter structLongNumberLikeFilter = new QFilter("structlongnumber", "like", commonPrefixStructLongNumber+"%");

        DynamicObject[] structDyArr = STRUCT_ORG.loadDynamicObjectArray(
                new QFilter[]{structLongNumberLikeFilter.or(structLongNumberJoinFilter)});
        // Indexes the loaded rows by long number; if two rows share a number, the first one is
        // kept.
        PatriciaTrie<DynamicObject> patriciaTrie = Arrays.stream(structDyArr).collect(
                Collectors.toMap(dyn -> dyn.getString("structlongnumber"), dyn -> dyn, (value, value2) -> value, PatriciaTrie::new));

        Map<String,DynamicObject> structLongNumberVsStructDy = new HashMap<>();

        // prefixMap returns each moved org's own row plus every row whose number starts with it,
        // so a move of A with number P brings in P and every row starting with P.
        likeStructLongNumberList.forEach(structLongNumber -> {
            SortedMap<String, DynamicObject> stringDynamicObjectSortedMap = patriciaTrie.prefixMap(structLongNumber);
            structLongNumberVsStructDy.putAll(stringDynamicObjectSortedMap);
        });

        equalsStructLongNumberList.forEach(structLongNumber -> {
            DynamicObject dynamicObject = patriciaTrie.get(structLongNumber);
            structLongNumberVsStructDy.put(dynamicObject.getString("structlongnumber"),dynamicObject);
        });

        // Keying by long number removes duplicates when a parent also lies inside a moved subtree.
        return new ArrayList<>(structLongNumberVsStructDy.values());
    }

    private static void changeIsLeaf(Set<Long> orgSet, Set<Long> parentSet, Map<Long, OrgTempNode> parentSubMap) {
        Set<Long> memoryLeafOrgList = new HashSet<>();

        // A parent with children in memory is not a leaf. A parent with no children in memory may
        // still have children in the database, so it is checked below.
        for (Long boId : parentSet) {
            OrgTempNode node = parentSubMap.get(boId);
            if (node == null) {
                continue;
            }
            if (node.getSubNodeList().size() == 0) {
                memoryLeafOrgList.add(boId);
            } else {
                node.changeIsLeaf(Boolean.FALSE);
            }
        }

        // Counts database children of those parents, excluding the moved orgs, whose current
        // parents are already set in memory; a parent with none of these children becomes a leaf.
        DynamicObjectCollection dyList = queryStructByParentCountSub(memoryLeafOrgList, orgSet);
        Map<Long, List<DynamicObject>> idVsDbSubDy = dyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("parentorg.id")));

        for (Long boId : memoryLeafOrgList) {
            parentSubMap.get(boId)
                    .changeIsLeaf(idVsDbSubDy.getOrDefault(boId, Collections.emptyList()).size() == 0);
        }
    }

    /**
     * 比较同一个对象 当前对象和历史库中对象是否相同
     *
     * @param tmpOrgDy 组织架构调整临时表 DynamicObject
     * @param bosOrgDy 基础组织 DynamicObject
     */
    private static boolean isValueChanged(DynamicObject tmpOrgDy, DynamicObject bosOrgDy) {
        boolean flag = false;
        // Stops at the first field that differs. Values that are not multi-language, Long or
        // DynamicObject, including null, are compared as strings.
        for (Map.Entry<String, String> entry : COMPAREMAP.entrySet()) {
            Object value = tmpOrgDy.get(entry.getKey());
            // 若是多语言类型交给ILocaleString处理
            if (value instanceof ILocaleString) {
                flag = isLocaleStringChanged((ILocaleString) value, bosOrgDy.getLocaleString(entry.getValue()));
            } else if (value instanceof Long) {
                flag = tmpOrgDy.getLong(entry.getKey()) != bosOrgDy.getLong(entry.getValue());
            } else if (value instanceof DynamicObject) {
                // Only adminorgtype is compared among object values: the org pattern of its type
                // against the platform org's pattern id; other object values count as unchanged.
                if ("adminorgtype".equals(entry.getKey())) {
                    long dyId = tmpOrgDy.getLong(entry.getKey() + ".orgpattern.id");
                    if (dyId != bosOrgDy.getLong(entry.getValue() + ".id")) {
                        flag = true;
                    }
                }
            } else {
                flag = !HRStringUtils.equals(tmpOrgDy.getString(entry.getKey()),
                        bosOrgDy.getString(entry.getValue()));
            }
            if (flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * 比较每个字段是否一致
     *
     * @return boolean
     */
    private static boolean isLocaleStringChanged(ILocaleString oldValue, ILocaleString value) {
        // 都为空则相等
        if (CollectionUtils.isEmpty(oldValue) && CollectionUtils.isEmpty(value)) {
            return false;
        }

        // 有null且有非空直接 就不相等
        if (CollectionUtils.isEmpty(oldValue) || CollectionUtils.isEmpty(value)) {
            return true;
        }
        ILocaleString maxString;
        ILocaleString minString;
        // Iterates the map with more entries and looks each key up in the other. For example, {zh:
        // A, en: B} against {zh: A} finds en missing on one side and reports a change.
        if (oldValue.size() > value.size()) {
            maxString = oldValue;
            minString = value;
        } else {
            maxString = value;
            minString = oldValue;
        }
        for (Map.Entry<String, String> entry : maxString.entrySet()) {
            if (!HRStringUtils.equals(entry.getValue(), minString.get(entry.getKey()))) {
                logger.info("SynPlatform2HRHelper is changed attribute local:" + entry.getKey());
                return true;
            }
        }
        return false;
    }


    private static DynamicObject genTempOrgDy(DynamicObject bosOrgDy,Date date) {
        // A fresh temp row gets the same field copy that updates use, so inserted and updated rows
        // stay consistent.
        DynamicObject tempOrgDy = BusinessDataServiceHelper.newDynamicObject(ENTITY_TRANSFER_ORG);

        synFields(bosOrgDy, tempOrgDy,date);

        return tempOrgDy;
    }


    /**
     * 生成 orgStructDy，结构长编码为 上级结构长编码!当前结构编码，上级结构不存在时返回null
     *
     * @param tempDy   orgTempDy
     * @param bosOrgDy 基础组织结构
     * @param map      机构id与结构长编码的映射
     */
    private static DynamicObject genOrgStructDy(DynamicObject tempDy, DynamicObject bosOrgDy, Map<Long, String> map) {
        // getLong on an unset parentorg gives 0, which is treated as a top-level org that needs no
        // parent structure.
        Long parentOrgId = tempDy.getLong("parentorg");
        Long orgId = tempDy.getLong("id");
        DynamicObject orgStructDy = BusinessDataServiceHelper.newDynamicObject(ENTITY_ORG_STRUCT);
        // The structure row reuses the platform structure row id, while adminorg is the org id.
        orgStructDy.set("id", bosOrgDy.get("id"));
        orgStructDy.set("adminorg", orgId);
        orgStructDy.set("parentorg", parentOrgId);
        orgStructDy.set("enable", tempDy.get("enable"));
        orgStructDy.set("status", tempDy.get("status"));
        orgStructDy.set("level", bosOrgDy.get("level"));
        orgStructDy.set("isleaf", bosOrgDy.get("isleaf"));
        String structLongNumber = tempDy.getString("structnumber");
        if (parentOrgId != 0L) {
            if (HRStringUtils.isEmpty(map.get(parentOrgId))) {
                // 上级机构还没有创建出来
                return null;
            } else {
                // Builds the long number from the parent's long number. For example, a parent with
                // P and own structure number S give P!S.
                structLongNumber = map.get(parentOrgId) + "!" + structLongNumber;
            }
        }
        map.put(orgId, structLongNumber);
        orgStructDy.set("structlongnumber", structLongNumber);
        return orgStructDy;
    }

    private static void synFields(DynamicObject bosOrgDy, DynamicObject tempOrgDy, Date date) {
        tempOrgDy.set("id", bosOrgDy.get(ORG_ID));
        tempOrgDy.set("name", bosOrgDy.get(COMPAREMAP.get("name")));
        tempOrgDy.set("number", bosOrgDy.get(COMPAREMAP.get("number")));
        tempOrgDy.set("description", bosOrgDy.get(COMPAREMAP.get("description")));
        Object parentOrg = bosOrgDy.get(PARENT_ID);
        // A null platform parent leaves parentorg untouched, so an update does not clear an
        // existing parent.
        if (null != parentOrg) {
            tempOrgDy.set("parentorg", parentOrg);
        }
        tempOrgDy.set("isfreeze", bosOrgDy.get("isfreeze"));
        tempOrgDy.set("index", 1);
        tempOrgDy.set("integrationdate", date);
    }

    /**
     * 查询视图01下状态为C的基础组织：
     * 非首次同步按修改时间过滤，首次同步只查询未冻结的组织
     */
    private static DynamicObjectCollection queryBosOrg(Date integrationDate) {
        // A first sync loads only unfrozen orgs; an incremental sync loads every org modified
        // since the cutoff, frozen or not, so freeze changes are compared too.
        QFilter filter = new QFilter("view.number", "=", "01").and("org.status", "=", "C");

        if (integrationDate != null) {
            filter.and("modifytime", ">=", integrationDate);
        } else {
            filter.and("isfreeze", "=", "0");
        }
        DynamicObjectCollection query = QueryServiceHelper.query("bos_adminorg_structure", ORG_ID + " id",
                new QFilter[] {filter}, "level asc");

        return query;

    }

    private static Date getIntegrationDate(int beforeDays) {
        // The aggregate returns one row; its value is null when the table is empty, which marks a
        // first sync.
        String str = "select max(fintegrationdate) as integrationdate from t_homs_orgdifftemp";
        Date integrationDate = null;
        try (final DataSet rs = HRDBUtil.queryDataSet("t_homs_orgdifftemp", new DBRoute("hr"), str, null)) {
            for (Row data : rs) {
                integrationDate = data.getDate(INTEGRATION_DATE);
            }
        }
        if(integrationDate != null){
            // Moves the cutoff back by beforeDays plus one day. For example, a stored date of the
            // 10th with beforeDays 2 gives the 7th.
            integrationDate = KDDateUtils.addDays(integrationDate,-(beforeDays + 1));
        }
        return integrationDate;
    }

    private static DynamicObjectCollection queryAdminOrgById(Collection<Long> idSet) {
        return QueryServiceHelper.query(ENTITY_HR_ORG, "id",
                new QFilter[] {new QFilter("id", "in", idSet), new QFilter("iscurrentversion", "=", '1')});
    }

    private static DynamicObject[] queryBosOrgById(Collection<Long> idSet) {
        return new HRBaseServiceHelper("bos_adminorg_structure").query(
                "id,org.id,org.name,org.number,org.fcomment,org.orgpattern,isfreeze,parent.id,level,isleaf",
                new QFilter[] {new QFilter(ORG_ID, "in", idSet), genViewFilter()}, "level asc");
    }

    private static Map<Long, String> getStructMapByParentId(DynamicObject[] parentStructDyArray) {
        // When two structure rows share an admin org, the later row's long number wins.
        return Arrays.stream(parentStructDyArray).collect(
                Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy.getString("structlongnumber"), (key1, key2) -> key2));
    }

    /**
     * Children of the given parents, except the moved orgs.
     */
    private static DynamicObjectCollection queryStructByParentCountSub(Set<Long> parendIdList, Set<Long> orgIdList) {
        QFilter parentFilter = new QFilter("parentorg", "in", parendIdList);
        QFilter adminOrgFilter = new QFilter("adminorg", "not in", orgIdList);
        return STRUCT_ORG.queryOriginalCollection("adminorg as adminorg.id, parentorg as parentorg.id",
                new QFilter[] { parentFilter, adminOrgFilter });
    }

    private static DynamicObjectCollection queryStructByOrgId(Set<Long> orgIdSet) {
        return STRUCT_ORG.queryOriginalCollection("adminorg.id,structlongnumber",
                new QFilter[] { new QFilter("adminorg", "in", orgIdSet) });
    }

    private static DynamicObject[] loadStruct(Set<Long> orgIdSet) {
        return STRUCT_ORG.loadDynamicObjectArray(new QFilter[] {new QFilter("adminorg", "in", orgIdSet)});
    }

    private static DynamicObject[] loadAdminOrgList(List<Long> orgIdList) {
        return new HRBaseServiceHelper(ENTITY_HR_ORG)
                .loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", orgIdList), new QFilter("iscurrentversion", "=", '1') });
    }

    public static DynamicObject[] loadTempOrgById(Collection<Long> idSet){
        return new HRBaseServiceHelper(ENTITY_TRANSFER_ORG)
                .loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", idSet)});
    }

    private static QFilter genViewFilter() {
        return new QFilter("view.number", "=", "01");
    }

    /**
     * 获取临时根节点，不存在时生成临时根节点及其结构数据
     * @param date 同步时间
     * @param parentStructNumberMap 结构数据
     * @return 根节点机构id
     */
    public static Long createTempRootOrg(Date date,Map<Long, String> parentStructNumberMap) {
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper(ENTITY_ORG_STRUCT);
        // 已存在根节点结构时，直接放到map中重用
        DynamicObject[] rootOrgStructDys = structHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("level","=",-1)});
        Long orgId;
        if(rootOrgStructDys == null || rootOrgStructDys.length == 0){
            DynamicObject  tempRootOrg = BusinessDataServiceHelper.newDynamicObject(ENTITY_TRANSFER_ORG);
            String structNumber = ORM.create().genStringId(ENTITY_TRANSFER_ORG);
            orgId = ORM.create().genLongId(ENTITY_TRANSFER_ORG);
            tempRootOrg.set("id",orgId);
            tempRootOrg.set("name",ResManager.loadKDString("全部", "", ""));
            tempRootOrg.set("number","000000");
            tempRootOrg.set("index", 1);
            tempRootOrg.set("integrationdate", date);
            tempRootOrg.set("status", "C");
            tempRootOrg.set("enable", "1");
            tempRootOrg.set("status", EXIST);
            tempRootOrg.set("org", OrgServiceUtil.getHRRootOrgId());
            tempRootOrg.set(IS_CHANGE, "0");
            // The root's structure number also serves as its full long number, because it has no
            // parent.
            tempRootOrg.set("structnumber", structNumber);
            tempRootOrg.set("adminorgtype", 1010L);

            DynamicObject orgStructDy = BusinessDataServiceHelper.newDynamicObject(ENTITY_ORG_STRUCT);
            Long structId = ORM.create().genLongId(ENTITY_ORG_STRUCT);
            orgStructDy.set("id", structId);
            orgStructDy.set("adminorg", orgId);
            orgStructDy.set("enable", "1");
            orgStructDy.set("status", "C");
            orgStructDy.set("level", -1L);
            orgStructDy.set("isleaf", false);
            // Seeding the map lets top-level orgs, whose parentorg is set to this root, build long
            // numbers of the form root!own.
            parentStructNumberMap.put(orgId,structNumber);
            orgStructDy.set("structlongnumber", structNumber);
            SaveServiceHelper.save(new DynamicObject[]{tempRootOrg});
            SaveServiceHelper.save(new DynamicObject[]{orgStructDy});
        } else{
            // If several rows have level -1, the first one returned is used.
            orgId = rootOrgStructDys[0].getLong("adminorg.id");
            parentStructNumberMap.put(orgId,rootOrgStructDys[0].getString("structlongnumber"));
        }
        return orgId;
    }
}
