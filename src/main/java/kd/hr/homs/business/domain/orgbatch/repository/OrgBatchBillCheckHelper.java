/*
 * Query and check helpers for batch organization change bills. They read pending bill entries and
 * admin org data, either through raw SQL on the "hr" route or through HRBaseServiceHelper entity
 * queries. The rows become OrgBatchCheckDto, CycleOrgBean or StructCycleOrgBean objects, or plain
 * maps and sets, for later validation. queryBillOrgList builds one DTO per bill entry and shares
 * org field values between rows of the same org through a map keyed by org id. The cycle checks
 * walk an adjacency map built by the caller, depth-first, and can require validity periods to
 * overlap; for structure beans they also require the same structure project. The only class-level
 * state is the pair of dates set once in the static initializer.
 */
package kd.hr.homs.business.domain.orgbatch.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgfast.models.CycleOrgBean;
import kd.hr.homs.business.domain.orgfast.models.StructCycleOrgBean;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * Holder of static methods; the only shared state is the static date fields below, which
 * getTimeSpan reads.
 */
public class OrgBatchBillCheckHelper {

    private static final Log LOGGER = LogFactory.getLog(OrgBatchBillCheckHelper.class);

    /**
     * System maximum date; getTimeSpan treats any end time not before it as open-ended.
     */
    public static Date lastDate;

    public static Date lastDate3000;

    static {
        // Runs once when the class loads; a parse failure is logged and rethrown as
        // KDBizException, so class initialization fails and no method here can be used.
        try {
            lastDate = HRDateTimeUtils.getSysMaxDate();
            lastDate3000 = HRDateTimeUtils.parseDate("3000-01-01", "yyyy-MM-dd");
        } catch (ParseException e) {
            LOGGER.error("HRDateTimeUtils.parseDate error");
            throw new KDBizException(new ErrorCode("OrgBatchBillCheckHelper", e.getMessage()));
        }
    }

    /**
     * Maps each batch-bill entry-entity key to its localized display label from the
     * odc-homs-business resources, so callers can look a label up by entry key.
     */
    public static Map<String, String> assembleMultiEntryName() {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(4);
        map.put("entryentity_add", ResManager.loadResFormat("新增组织", "OrgBatchBillCheckHelper_3", "odc-homs-business"));
        map.put("entryentity_parent", ResManager.loadResFormat("调整上级", "OrgBatchBillCheckHelper_4", "odc-homs-business"));
        map.put("entryentity_info", ResManager.loadResFormat("变更信息", "OrgBatchBillCheckHelper_5", "odc-homs-business"));
        map.put("entryentity_disable", ResManager.loadResFormat("停用组织", "OrgBatchBillCheckHelper_6", "odc-homs-business"));
        map.put("entryentity_merge", ResManager.loadResFormat("合并组织", "OrgBatchBillCheckHelper_7", "odc-homs-business"));
        map.put("entryentity_split", ResManager.loadResFormat("拆分组织", "OrgBatchBillCheckHelper_8", "odc-homs-business"));
        return map;
    }

    /**
     * 取单据组织主要信息
     */
    public static List<OrgBatchCheckDto> queryBillOrgList(Long changeTypeId) {
        List<OrgBatchCheckDto> result = Lists.newArrayListWithExpectedSize(10);
        StringBuilder sb = new StringBuilder();
        // Joins each bill entry to its bill, to its current admin org (alias c), to the admin org
        // of the entry's parent (alias g) and to t_haos_adminorg_a. Only bills in status B or D
        // are read, and with no ORDER BY the row order is whatever the database returns.
        sb.append("select b.fid,b.fbillno,a.fentryid,b.feffdt,a.festablishmentdate,a.fnumber,a.fmergesplitstatus,a.fname,a.fadminorgid,a.fmodifytime,")
                .append("c.fboid,c.fname name,c.fnumber number,c.fadminorgtypeid orgtype,c.ftobedisableflag flag,c.fparentid parent,g.fboid parentBoId,")
                .append("a.fparentid,a.fadminorgtypeid,a.ftobedisableflag, a.fchangesceneid,a.fchangetypeid,")
                .append("a.fbeforemergeorgid,a.faftermergeorgid,a.fbeforesplitorgid,a.faftersplitorgid ")
                .append("from t_homs_orgchgbillentry a ")
                .append("left join t_homs_orgchgbill b on b.fid = a.fid ")
                .append("left join t_haos_adminorg c on a.fadminorgid = c.fid ")
                .append("left join t_haos_adminorg g on g.fid = a.fparentid ")
                .append("left join t_haos_adminorg_a d on d.fid = c.fid ")
                .append("where b.fbillstatus in('B','D') ");
        // obj stays null when no change type is given; otherwise it carries the one value for the
        // placeholder appended above.
        Object[] obj = null;
        if (changeTypeId != null) {
            sb.append("and a.fchangetypeid=?");
            obj = new Long[]{changeTypeId};
        }
        // Keyed by admin org id; DTOs from non-merge/split rows are stored here so that later
        // merge or split rows for the same org copy their values instead of reading the admin org
        // columns.
        Map<Long, OrgBatchCheckDto> map = new HashMap();
        Date modifyTime = null;
        // try-with-resources closes the DataSet whether the loop finishes or throws.
        try (DataSet ds = HRDBUtil.queryDataSet("queryBillOrgList", new DBRoute("hr"), sb.toString(), obj)) {
            for (Row data : ds) {
                if (modifyTime == null) {
                    modifyTime = data.getDate("fmodifytime");
                }
                // Every row yields a DTO that is appended to the result; the change type only
                // decides how its org fields are filled.
                OrgBatchCheckDto checkDto = getNewCheckDto(data);
                Long type = data.getLong("fchangetypeid");
                // Example: if org 5 first appears in an add-type row and later in a merge row, the
                // merge DTO copies number, name, parent and type from the earlier DTO. If the
                // merge row comes first, it reads the admin org columns instead, so row order
                // affects the values.
                if (OrgBatchChgBillConstants.CHANGE_TYPE_MERGE.equals(type) || OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT.equals(type)) {
                    setCheckDtoCommonFiled(map, checkDto, data);
                } else {
                    createChangeCheckDto(map, data, checkDto);
                }
                result.add(checkDto);
            }
        }
        return result;
    }

    /**
     * Fills org fields from the entry columns, except ParentOrgBoId, which comes from the admin
     * org's parent column. It then registers
     * the DTO under its org id, replacing any earlier DTO for that org.
     */
    private static void createChangeCheckDto(Map<Long, OrgBatchCheckDto> map, Row data, OrgBatchCheckDto checkDto) {
        checkDto.setTobeDisableFlag(data.getBoolean("ftobedisableflag"));
        checkDto.setNumber(data.getString("fnumber"));
        checkDto.setName(data.getString("fname"));
        checkDto.setParentOrgId(data.getLong("fparentid"));
        checkDto.setParentOrgBoId(data.getLong("parent"));
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        checkDto.setOrgTypeId(data.getLong("fadminorgtypeid"));
        map.put(checkDto.getOrgId(), checkDto);
        if (map.containsKey(checkDto.getOrgId())) {
            OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            existCheckDto.setTobeDisableFlag(checkDto.isTobeDisableFlag());
            existCheckDto.setNumber(checkDto.getNumber());
            existCheckDto.setName(checkDto.getName());
            existCheckDto.setParentOrgId(checkDto.getParentOrgId());
            existCheckDto.setParentOrgBoId(checkDto.getParentOrgBoId());
            existCheckDto.setOrgTypeId(checkDto.getOrgTypeId());
        }
    }

    /**
     * Copies the bill, entry and change fields shared by every row type. OrgBoId and AdminOrgBoid
     * both take the admin org's boid, and AfterParentBoId takes the boid of the entry's parent
     * org.
     */
    private static OrgBatchCheckDto getNewCheckDto(Row data) {
        OrgBatchCheckDto checkDto = new OrgBatchCheckDto();
        checkDto.setBillId(data.getLong("fid"));
        checkDto.setBillNo(data.getString("fbillno"));
        checkDto.setEntryId(data.getLong("fentryid"));
        checkDto.setChangeTypeId(data.getLong("fchangetypeid"));
        checkDto.setChangeSceneId(data.getLong("fchangesceneid"));
        checkDto.setOrgId(data.getLong("fadminorgid"));
        checkDto.setOrgBoId(data.getLong("fboid"));
        checkDto.setAdminOrgBoid(data.getLong("fboid"));
        checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        checkDto.setEffectDate(data.getDate("feffdt"));
        return checkDto;
    }

    /**
     * Fills org fields for merge and split rows, preferring a DTO already mapped for the same org
     * id and otherwise using the admin org table columns (aliases number, name, flag, parent,
     * orgtype).
     */
    private static void setCheckDtoCommonFiled(Map<Long, OrgBatchCheckDto> map, OrgBatchCheckDto checkDto, Row data) {
        if (map.containsKey(checkDto.getOrgId())) {
            OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            setFiledFromExistCheckDto(checkDto, existCheckDto);
        } else {
            // When the admin org number is empty, this is logged and the DTO keeps only the fields
            // getNewCheckDto set; the caller still adds it to the result.
            if (HRStringUtils.isEmpty(data.getString("number"))) {
                LOGGER.error("OrgBatchBillCheckHelper.setCheckDtoCommonFiled haos_adminorg is empty: {}", checkDto.getOrgId());
                return;
            }
            checkDto.setTobeDisableFlag(data.getBoolean("flag"));
            checkDto.setNumber(data.getString("number"));
            checkDto.setName(data.getString("name"));
            checkDto.setParentOrgBoId(data.getLong("parent"));
            checkDto.setAfterParentBoId(data.getLong("parentBoId"));
            checkDto.setParentOrgId(data.getLong("fparentid"));
            checkDto.setOrgTypeId(data.getLong("orgtype"));
            checkDto.setOrgBoId(data.getLong("fboid"));
            checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
            checkDto.setEffectDate(data.getDate("feffdt"));
        }
    }

    /**
     * Overwrites the org identity and attribute fields of checkDto with those of existCheckDto;
     * checkDto keeps the bill, entry, change and date values read from its own row.
     */
    private static void setFiledFromExistCheckDto(OrgBatchCheckDto checkDto, OrgBatchCheckDto existCheckDto) {
        checkDto.setTobeDisableFlag(existCheckDto.isTobeDisableFlag());
        checkDto.setNumber(existCheckDto.getNumber());
        checkDto.setName(existCheckDto.getName());
        checkDto.setParentOrgId(existCheckDto.getParentOrgId());
        checkDto.setParentOrgBoId(existCheckDto.getParentOrgBoId());
        checkDto.setOrgTypeId(existCheckDto.getOrgTypeId());
        checkDto.setOrgId(existCheckDto.getOrgId());
        checkDto.setOrgBoId(existCheckDto.getOrgBoId());
        checkDto.setAdminOrgBoid(existCheckDto.getAdminOrgBoid());
    }


    /**
     * The same query with no change-type filter, so every entry of bills in status B or D is
     * returned.
     */
    public static List<OrgBatchCheckDto> queryBillOrgList() {
        return queryBillOrgList(null);
    }

    /**
     * Loads one bill's entries, skipping merge and split change types, and then drops rows
     * according to mergesplitstatus.
     */
    public static DynamicObjectCollection queryCurrentOrgCollectionByBillId(Long billId) {
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");

        QFilter entryFilter = new QFilter("billid", "=", billId);

        QFilter changeTypeFilter = new QFilter("changetype.id", "not in", Arrays.asList(ChangeTypeEnum.MERGE.getId(), ChangeTypeEnum.SPLIT.getId()));

        // The struct_project_entry fields come back in the same query, so callers get each entry's
        // structure projects and structure parents without a second load.
        DynamicObject[] dyArr = entryHelper.query("id,adminorg.id,adminorgtype.id,parentorg,number,name,tobedisableflag,changetype,mergesplitstatus,"
            + "struct_project_entry.struct_project,struct_project_entry.struct_parent_org", new QFilter[]{entryFilter, changeTypeFilter});
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : dyArr) {
            collection.add(dynamicObject);
        }
        // 按合并拆分状态分组，去掉已保留组织的状态2数据及需删除组织的数据
        Map<String, List<DynamicObject>> statusMap = collection.stream().collect(Collectors.groupingBy(
            (entry) -> entry.getString("mergesplitstatus"), Collectors.toList()));
        // 需要保存的组织id
        Set<Long> toSaveOrgIdSet = statusMap.getOrDefault("0", new ArrayList<>()).stream().map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());
        // 需要删除的组织id
        Set<Long> toDeleteOrgIdSet = statusMap.getOrDefault("1", new ArrayList<>()).stream().map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());

        // Drops status "2" rows of orgs that also have a status "0" row, and every row of an org
        // that has a status "1" row. Example: org 7 with rows in status 0 and 2 keeps only the 0
        // row; org 8 with rows in status 0 and 1 loses both.
        collection.removeIf(entry -> {
            long orgId = entry.getLong("adminorg.id");
            String status = entry.getString("mergesplitstatus");
            if (toSaveOrgIdSet.contains(orgId) && HRStringUtils.equals("2", status)) {
                return true;
            }
            return toDeleteOrgIdSet.contains(orgId);
        });

        return collection;
    }

    /**
     * Maps every org type id, enabled or disabled, to its type standard id.
     */
    public static Map<Long, Long> queryOrgTypeTypeStdIdMap() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgtype");
        QFilter idFilter = new QFilter("enable", "in", Arrays.asList("1", "0"));
        DynamicObject[] dynamicObjArr = serviceHelper.queryOriginalArray("id,adminorgtypestd", new QFilter[]{idFilter});
        return Arrays.stream(dynamicObjArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("adminorgtypestd")));
    }

    public static DynamicObject queryOrgTypeById(Long orgTypeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgtype");
        QFilter idFilter = new QFilter("id", "=", orgTypeId);
        return serviceHelper.loadDynamicObject(idFilter);
    }

    /**
     * selectProperties must include id and name, because the mapper reads both; only enabled
     * records of entityName are returned.
     */
    public static Map<Long, String> queryBaseDataInfo(String entityName, String selectProperties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] objects = serviceHelper.query(selectProperties, new QFilter[]{new QFilter("enable", "=", "1")});
        return Arrays.stream(objects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));
    }

    /**
     * Sorts the names of enabled org types that have a preset type standard into four level
     * buckets, and returns each bucket as one bracketed string. An orgId of 0 skips the base-data
     * filter for that org.
     */
    public static Map<String, String> queryAdminOrgTypeNameMap(long orgId) {
        HRBaseServiceHelper orgtypeHelper = new HRBaseServiceHelper("haos_adminorgtype");
        QFilter qFilter = new QFilter("adminorgtypestd.id", "in", OrgBatchCheckConstants.ADMINORGTYPE_SYSPRESET_ID);
        qFilter.and(new QFilter("enable", "=", "1"));
        if (orgId != 0) {
            qFilter.and(BaseDataHelper.getBaseDataFilter("haos_adminorgtype", orgId));
        }
        DynamicObject[] orgTypeDys = orgtypeHelper.query("id,name,adminorgtypestd", new QFilter[]{qFilter});
        List<String> aboveGroupList = Lists.newArrayListWithExpectedSize(10);
        List<String> aboveCompanyList = Lists.newArrayListWithExpectedSize(10);
        List<String> lowerCompanyList = Lists.newArrayListWithExpectedSize(10);
        List<String> lowerDeptList = Lists.newArrayListWithExpectedSize(10);
        // These are independent ifs, not else-ifs, so a type whose standard id is in several level
        // sets is listed in each of those buckets.
        for (DynamicObject dy : orgTypeDys) {
            Long typeStdId = dy.getLong("adminorgtypestd.id");
            String orgTypeName = dy.getString("name");
            if (OrgBatchCheckConstants.LEVEL4_ABOVE_GROUP.contains(typeStdId)) {
                aboveGroupList.add(orgTypeName);
            }
            if (OrgBatchCheckConstants.LEVEL4_ABOVE_COMPANY.contains(typeStdId)) {
                aboveCompanyList.add(orgTypeName);
            }
            if (OrgBatchCheckConstants.LEVEL4_LOWER_COMPANY.contains(typeStdId)) {
                lowerCompanyList.add(orgTypeName);
            }
            if (OrgBatchCheckConstants.LEVEL4_LOWER_DEPT.contains(typeStdId)) {
                lowerDeptList.add(orgTypeName);
            }
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(4);
        result.put("level4_above_group", generateOrgTypeNameStr(aboveGroupList));
        result.put("level4_above_company", generateOrgTypeNameStr(aboveCompanyList));
        result.put("level4_lower_company", generateOrgTypeNameStr(lowerCompanyList));
        result.put("level4_lower_dept", generateOrgTypeNameStr(lowerDeptList));

        return result;
    }

    /**
     * Wraps each non-empty name in brackets followed by the 、 separator, then cuts the last
     * character. Example: ["A", "", "B"] builds "[A]、[B]、" and returns "[A]、[B]"; an empty or
     * all-blank list returns "".
     */
    public static String generateOrgTypeNameStr(List<String> orgTypeNameList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String orgTypeName : orgTypeNameList) {
            if (HRStringUtils.isNotEmpty(orgTypeName)) {
                stringBuilder.append('[').append(orgTypeName).append("]、");
            }
        }
        int strLength = stringBuilder.length();
        // The separator is a single char, so removing one char strips exactly the trailing
        // separator.
        return strLength == 0 ? "" : stringBuilder.substring(0, strLength - 1);
    }

    /**
     * For each given org id, returns the latest bsed among its enabled detail rows in an effective
     * data status; ids with no such row are absent from the map.
     */
    public static Map<Long, Date> getOrgIdBsedMapBasInfo(Set<Long> orgIdSet) {
        HRBaseServiceHelper baseInfoHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", orgIdSet);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
        DynamicObjectCollection orgInfoColl = baseInfoHelper.queryOriginalCollection("id,bsed", new QFilter[]{qFilter});
        Map<Long, Date> result = Maps.newHashMapWithExpectedSize(orgIdSet.size());
        for (DynamicObject dynamicObject : orgInfoColl) {
            Long orgId = dynamicObject.getLong("id");
            Date curDate = dynamicObject.getDate("bsed");
            // Several rows can come back for one id; only a strictly later bsed replaces the
            // stored one, so on a tie the first date seen is kept.
            if (result.containsKey(orgId)) {
                Date date = result.get(orgId);
                if (curDate.after(date)) {
                    result.put(orgId, curDate);
                }
            } else {
                result.put(orgId, curDate);
            }
        }
        return result;
    }

    /**
     * Builds parentId#locale#name with the locale lower-cased and the name kept as it is. Example:
     * 100, "zh_CN", "Sales" gives "100#zh_cn#Sales", so names that differ only by case stay
     * distinct keys.
     */
    public static String generateMultiNameComboKey(long parentId, String locale, String name) {
        return parentId + "#" + locale.toLowerCase() + "#" + name;
    }

    /**
     * 将单据中的多语主要字段转为以locale维度统计的mutiNameComboKey
     * （组织上级ID#字符缩写#文本名）
     *
     * @param dynamicObject 单据分录对象
     * @return Set<String> multiNameKeySet 主要字段key集合（简体、繁体、英文）
     */
    public static Set<String> assembleMultiNameComboKey(DynamicObject dynamicObject) {
        Set<String> orgNameKeySet = new HashSet<>(3);
        long parentOrgId = dynamicObject.getLong("parentorg.id");
        // The name field must hold an OrmLocaleValue, or the cast throws ClassCastException. One
        // key is made per locale present, and all of them share the parent id read from
        // parentorg.id.
        OrmLocaleValue nameOrm = (OrmLocaleValue) dynamicObject.get("name");
        for (String ormKey : nameOrm.keySet()) {
            String multiNameKey = generateMultiNameComboKey(parentOrgId, ormKey, nameOrm.get(ormKey));
            orgNameKeySet.add(multiNameKey);
        }
        return orgNameKeySet;
    }

    /**
     * Maps each locale code to a display label; the English label is a literal, not a loaded
     * resource.
     */
    public static Map<String, String> assembleMultiName() {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
        map.put("zh_CN", ResManager.loadKDString("简体中文", "OrgBatchBillCheckHelper_1", "odc-homs-business"));
        map.put("zh_TW", ResManager.loadKDString("繁体中文", "OrgBatchBillCheckHelper_2", "odc-homs-business"));
        map.put("en_US", "English");
        return map;
    }

    /**
     * Returns true when the id is null or 0, that is, when it cannot name an org;
     * queryStructAdminOrgColl skips rows where this returns true.
     */
    public static boolean isValidateOrgId(Long orgId) {
        return orgId == null || orgId.equals(0L);
    }

    /**
     * 组织版本中 停用状态的id集合
     *
     * @param boIdList orgBoList
     * @return 查询到的，停用状态的orgId，取的是组织id，不是boId
     */
    public static Set<Long> queryCurrentDisableOrgIdSet(Set<Long> boIdList) {
        // Keeps the current version of each boid only when it is disabled (enable = 0); the result
        // holds detail row ids, not boids.
        HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter adminFilter = new QFilter("boid", "in", boIdList);
        adminFilter.and(new QFilter("iscurrentversion", "=", "1"));
        adminFilter.and(new QFilter("enable", "=", "0"));
        DynamicObjectCollection orgColl = adminHelper.queryOriginalCollection("id", new QFilter[]{adminFilter});
        return orgColl.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 根据boId 查询boId对应的最新版本orgId
     *
     * @param boIdSet boId集合
     * @return 返回的是map key=boId value=ordId
     */
    public static Map<Long, Long> queryNewBoIdOrgIdMap(Set<Long> boIdSet) {
        // Rows come back sorted by bsed descending, and groupingBy keeps that order inside each
        // list, so get(0) is the row with the greatest bsed for each boid.
        QFilter adminFilter = new QFilter("boid", "in", boIdSet);
        adminFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
        adminFilter.and(new QFilter("enable", "=", "1"));
        adminFilter.and(new QFilter("iscurrentversion", "=", '0'));
        HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObjectCollection orgColl = adminHelper.queryOriginalCollection("boid,id", new QFilter[]{adminFilter}, "bsed desc");
        // 对于同一个boid的记录，取最新的（也就是bsed最大的）
        Map<Long, List<DynamicObject>> orgGroupMap = orgColl.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // Boids with no matching row are absent from the returned map.
        Map<Long, Long> boIdOrgIdMap = Maps.newHashMapWithExpectedSize(orgColl.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : orgGroupMap.entrySet()) {
            Long orgId = entry.getValue().get(0).getLong("id");
            boIdOrgIdMap.put(entry.getKey(), orgId);
        }
        return boIdOrgIdMap;
    }

    /**
     * Returns enabled structure rows for the given org ids whose validity range contains
     * effectDate (bsed <= effectDate <= bsled), in an effective data status and with
     * iscurrentversion '0'.
     */
    public static List<StructCycleOrgBean> queryStructAdminOrgColl(Set<Long> orgIds, Date effectDate) {
        QFilter adminFilter = new QFilter("enable", "=", "1");
        adminFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
        adminFilter.and(new QFilter("iscurrentversion", "=", '0'));
        adminFilter.and(new QFilter("bsled", ">=", effectDate));
        adminFilter.and(new QFilter("bsed", "<=", effectDate));
        adminFilter.and("adminorg", "in", orgIds);
        HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObjectCollection orgColl = adminHelper.queryOriginalCollection(
            "adminorg,parentorg,structproject,structlongnumber,bsed,bsled", new QFilter[]{adminFilter});
        List<StructCycleOrgBean> result = Lists.newArrayListWithCapacity(orgColl.size());
        for (DynamicObject dy : orgColl) {
            Long orgId = dy.getLong("adminorg");
            Long parentOrgId = dy.getLong("parentorg");
            // Rows with a null or 0 org id or parent id are skipped, so every bean returned has
            // both ends of its parent edge.
            if (isValidateOrgId(orgId) || isValidateOrgId(parentOrgId)) {
                continue;
            }
            StructCycleOrgBean cycleOrg = new StructCycleOrgBean();
            cycleOrg.setOrgId(orgId);
            cycleOrg.setParentId(parentOrgId);
            cycleOrg.setStructproject(dy.getLong("structproject"));
            cycleOrg.setStructLongNumber(dy.getString("structlongnumber"));
            cycleOrg.setBsed(dy.getDate("bsed"));
            cycleOrg.setBsled(dy.getDate("bsled"));
            // Tags each bean with the data source "admin".
            cycleOrg.setDataSource("admin");
            result.add(cycleOrg);
        }
        return result;
    }

    /**
     * With isTime false any pair counts as overlapping. Otherwise two ranges overlap when each
     * starts before the other ends, or when one range's start and the other's end fall on the same
     * day. Example: a check range from day 10 to day 20 and a coop range from day 20 onward
     * overlap only through the day-equality test.
     */
    public static boolean isTimeOverlap(boolean isTime, CycleOrgBean checkOrg, CycleOrgBean coopOrg) {
        if (isTime) {
            return checkOrg.getBsed().before(coopOrg.getBsled()) && checkOrg.getBsled().after(coopOrg.getBsed())
                || HRDateTimeUtils.dayEquals(checkOrg.getBsed(), coopOrg.getBsled())
                || HRDateTimeUtils.dayEquals(checkOrg.getBsled(), coopOrg.getBsed());
        }
        return true;
    }

    /**
     * 深度优先搜索判断是否存在环
     *
     * @param checkOrg       进行环判断的组织
     * @param orgIdNodesMap 构造邻接表数据，key：指向组织/上级组织，value:被指向组织/下级组织
     * @param isTime        是否需要考虑时间，true需要考虑
     * @return 存在环时返回记录指向的栈，不存在环返回null
     */
    public static Deque<CycleOrgBean> containsCycle(CycleOrgBean checkOrg, Map<Long, List<CycleOrgBean>> orgIdNodesMap, boolean isTime) {
        // 记录指向
        Deque<CycleOrgBean> stack = new ArrayDeque<>();
        // An org that points at itself is a cycle of length one, so a stack holding just checkOrg
        // is returned without any search.
        if (checkOrg.getOrgId() != null && checkOrg.getCoopOrgId() != null && checkOrg.getOrgId().equals(checkOrg.getCoopOrgId())) {
            stack.push(checkOrg);
            return stack;
        }
        // 记录已经访问的组织，无需重复访问
        Set<CycleOrgBean> recordSet = Sets.newHashSetWithExpectedSize(orgIdNodesMap.size() << 3);
        stack.push(checkOrg);
        Long checkOrgId = checkOrg.getOrgId();
        boolean hasCycle = false;
        // Depth-first walk from checkOrg: each popped bean's coop org id is looked up in the map,
        // and each unseen neighbour whose period overlaps the popped bean's is examined. A
        // neighbour whose coop org id equals checkOrg's org id, and whose period also overlaps
        // checkOrg's, closes a cycle back to the start.
        while (!hasCycle && !stack.isEmpty()) {
            CycleOrgBean current = stack.pop();
            Long coopId = current.getCoopOrgId();
            // An org with no entry in the map has no outgoing edges, so the empty default list
            // ends that branch.
            List<CycleOrgBean> coopNodeList = orgIdNodesMap.getOrDefault(coopId, new ArrayList<>(48));
            for (CycleOrgBean coopOrg : coopNodeList) {
                if (recordSet.add(coopOrg) && isTimeOverlap(isTime, current, coopOrg)) {
                    if (checkOrgId.equals(coopOrg.getCoopOrgId()) && isTimeOverlap(isTime, checkOrg, coopOrg)) {
                        // On a hit, the popped bean takes the closing neighbour's bill number, so
                        // callers can name the bill that completes the cycle. The bean is then
                        // pushed back to sit on top of the returned stack.
                        hasCycle = true;
                        // coopOrgId指向的orgId
                        current.setBillNo(coopOrg.getBillNo());
                        stack.push(current);
                        break;
                    } else {
                        // current is pushed again before the neighbour so it stays below the
                        // neighbour, which keeps the beans visited on the way down on the stack
                        // when a cycle is found.
                        stack.push(current);
                        stack.push(coopOrg);
                    }
                }
            }
        }

        // null means no cycle is reachable from checkOrg under the chosen time rule.
        return hasCycle ? stack : null;
    }

    /**
     * Returns one DTO per locale name for each entry of a bill in status B or D whose parent admin
     * org has one of the given boids; merge and split entries are skipped.
     */
    public static List<OrgBatchCheckDto> queryBillOrgLocaleNamesByParentBoId(Set<Long> parentIdSet) {
        List<OrgBatchCheckDto> result = Lists.newArrayListWithExpectedSize(10);
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fbillno,b.fadminorgid,a.feffdt,b.festablishmentdate,b.fchangetypeid,b.fparentid,c.flocaleid,c.fname, b.fnumber ")
                .append("from t_homs_orgchgbill a ")
                .append("left join t_homs_orgchgbillentry b on b.fid = a.fid ")
                .append("left join t_homs_orgchgbillentry_l c on c.fentryid = b.fentryid ")
                .append("left join t_haos_adminorg d on d.fid = b.fparentid ")
                .append("where a.fbillstatus in('B','D') ")
                .append("and d.fboid in (");
        // Adds one placeholder per id, then removes the trailing comma. Example: three ids give
        // "d.fboid in (?,?,?)", bound in the set's iteration order.
        parentIdSet.forEach(id -> sb.append('?').append(','));
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        try (DataSet ds = HRDBUtil.queryDataSet("queryBillOrgLocaleNamesByParentBoId", new DBRoute("hr"), sb.toString(),
                parentIdSet.toArray())) {
            for (Row data : ds) {
                Long type = data.getLong("fchangetypeid");
                if (OrgBatchChgBillConstants.CHANGE_TYPE_MERGE.equals(type)
                        || OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT.equals(type)) {
                    continue;
                }
                OrgBatchCheckDto checkDto = new OrgBatchCheckDto();
                // OrgId and OrgBoId both take fadminorgid here. LocaleId and Name come from the
                // entry's multi-language row, so an entry with three locales yields three DTOs.
                checkDto.setOrgId(data.getLong("fadminorgid"));
                checkDto.setChangeTypeId(type);
                checkDto.setOrgBoId(data.getLong("fadminorgid"));
                checkDto.setNumber(data.getString("fnumber"));
                checkDto.setBillNo(data.getString("fbillno"));
                checkDto.setParentOrgId(data.getLong("fparentid"));
                checkDto.setLocaleId(data.getString("flocaleid"));
                checkDto.setName(data.getString("fname"));
                checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
                checkDto.setEffectDate(data.getDate("feffdt"));
                result.add(checkDto);
            }
        }
        return result;
    }

    /**
     * Builds an edge from orgId to coopOrgId that is valid from effectDate to the system maximum
     * date, so it has no end.
     */
    public static CycleOrgBean assembleCycleOrg(Long orgId, Long coopOrgId, Date effectDate) {
        CycleOrgBean cycleOrg = new CycleOrgBean();
        cycleOrg.setOrgId(orgId);
        cycleOrg.setCoopOrgId(coopOrgId);
        cycleOrg.setBsed(effectDate);
        Date bsled = HRDateTimeUtils.getSysMaxDate();
        cycleOrg.setBsled(bsled);
        return cycleOrg;
    }

    /**
     * Formats the span as start-end in yyyy-MM-dd; an end time on or after lastDate is shown as
     * the localized up-to-now label instead of a date. Null inputs are logged at info level before
     * formatting.
     */
    public static String getTimeSpan(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            LOGGER.info("kd.hr.homs.business.service.helper.OrgBatchBillCheckHelper.getTimeSpan startTime [{}], endTime: [{}]", startTime, endTime);
        }
        String toNow = ResManager.loadKDString("至今", "OrgBatchDisableCheckServiceImpl_9", "odc-homs-business");
        return  HRDateTimeUtils.format(startTime, "yyyy-MM-dd")
                + "-"
                + (lastDate.after(endTime) ? HRDateTimeUtils.format(endTime, "yyyy-MM-dd") : toNow);
    }

    /**
     * Plain holder that pairs a boid-to-name map with an end time; it has no logic of its own.
     */
    public static class EnableSubValidate {
        private Map<Long, String> boidToNames;

        private Date endTime;

        public Map<Long, String> getBoidToNames() {
            return boidToNames;
        }

        public void setBoidToNames(Map<Long, String> boidToNames) {
            this.boidToNames = boidToNames;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * 深度优先搜索判断是否存在环
     *
     * @param checkOrg  进行环判断的组织
     * @param orgIdNodesMap 构造邻接表数据，key：指向组织/上级组织，value:被指向组织/下级组织
     * @param isTime    是否需要考虑时间，true需要考虑
     * @return 存在环时返回记录指向的栈，不存在环返回null
     */
    public static Deque<StructCycleOrgBean> containsStructCycle(StructCycleOrgBean checkOrg, Map<Long, List<StructCycleOrgBean>> orgIdNodesMap,
        boolean isTime) {
        // 记录指向
        Deque<StructCycleOrgBean> stack = new ArrayDeque<>();
        // 记录已经访问的组织，无需重复访问
        Set<StructCycleOrgBean> recordSet = Sets.newHashSetWithExpectedSize(orgIdNodesMap.size() << 3);
        // The same depth-first search as containsCycle, but it follows parentId edges and uses
        // isTimeOverlapStruct, so edges in different structure projects never connect. Unlike
        // containsCycle, it has no separate self-loop shortcut.
        stack.push(checkOrg);
        Long checkOrgId = checkOrg.getOrgId();
        boolean hasCycle = false;
        while (!hasCycle && !stack.isEmpty()) {
            StructCycleOrgBean current = stack.pop();
            Long parentId = current.getParentId();
            // An org with no children in the map ends that branch through the empty default list.
            List<StructCycleOrgBean> coopNodeList = orgIdNodesMap.getOrDefault(parentId, new ArrayList<>(48));
            for (StructCycleOrgBean coopOrg : coopNodeList) {
                if (recordSet.add(coopOrg) && isTimeOverlapStruct(isTime, current, coopOrg)) {
                    // A neighbour whose parent is checkOrg's org, and which overlaps checkOrg in
                    // the same structure project, closes the cycle.
                    if (checkOrgId.equals(coopOrg.getParentId()) && isTimeOverlapStruct(isTime, checkOrg, coopOrg)) {
                        hasCycle = true;
                        // coopOrgId指向的orgId
                        current.setBillNo(coopOrg.getBillNo());
                        stack.push(current);
                        break;
                    } else {
                        stack.push(current);
                        stack.push(coopOrg);
                    }
                }
            }
        }

        return hasCycle ? stack : null;
    }

    /**
     * With isTime true, both beans must share a structure project before any date comparison
     * counts; with isTime false it returns true without comparing projects. Example: identical
     * dates with projects 1 and 2 give false.
     */
    public static boolean isTimeOverlapStruct(boolean isTime, StructCycleOrgBean checkOrg,
        StructCycleOrgBean coopOrg) {
        if (isTime) {
            return checkOrg.getStructproject().equals(coopOrg.getStructproject()) && (checkOrg.getBsed()
                .before(coopOrg.getBsled()) && checkOrg.getBsled().after(coopOrg.getBsed())
                || HRDateTimeUtils.dayEquals(checkOrg.getBsed(), coopOrg.getBsled()) || HRDateTimeUtils
                .dayEquals(checkOrg.getBsled(), coopOrg.getBsed()));
        }
        return true;
    }
}
