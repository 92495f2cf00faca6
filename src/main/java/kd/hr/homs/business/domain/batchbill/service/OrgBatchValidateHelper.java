/*
 * Validates the rows of a batch organization change bill. It reports collaboration rows whose team
 * is disabled, is being disabled by this bill, or is being deleted by another bill. It flags rows
 * that repeat a collaboration type, and it finds cycles in collaboration ownership. For the cycle
 * check, checkCollaborationCycle turns this bill's rows, the bill's other rows, records from
 * queryEffectiveData and other bills' pending rows into CycleCheckBean date ranges, then merges
 * them and drops deleted organizations. checkCycle then groups the result by type, and
 * getCycleStack walks upward depth-first while hasTimeOverlapping narrows the shared date window.
 * All dates are cut to whole days by formatDate, and open ends use the system maximum date.
 */
package kd.hr.homs.business.domain.batchbill.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.homs.business.domain.orgfast.models.CycleCheckBean;

import org.apache.commons.collections4.CollectionUtils;

public class OrgBatchValidateHelper {

    private static final String BSED = "bsed";
    private static final String BSLED = "bsled";

    /**
     * Result keys used by checkOrgDisabled for the three groups of problem rows it can report per
     * organization.
     */
    public static final String OWN_BILL_DISABLE = "own_bill_disable";
    public static final String DISABLE = "disable";

    public static final String DISABLEING = "disableing";

    public static final HRBaseServiceHelper ORGBATCHCHGBILL_HELPER = new HRBaseServiceHelper("homs_orgbatchchgbill");

    public static final HRBaseServiceHelper BATCHORGENTITY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");
    public static final HRBaseServiceHelper ORGTEAMCOOPREL_HELPER = new HRBaseServiceHelper("haos_orgteamcooprel");
    // 行政组织团队
    public static final HRBaseServiceHelper ADMIN_ORG_TEAM_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    // 行政组织
    public static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("haos_adminorgdetail");
    private static final Log LOG = LogFactory.getLog(OrgBatchValidateHelper.class);
    public static final String COOP_REL_ENTRY_ENTITY = "cooprelentryentity";
    private static final String ADMINORG = "adminorg";
    private static final String COOP_ORG_TEAM = "cooporgteam";
    private static final String COOPRE_LTYPE = "coopreltype";
    private static final String COOP_REL_TYPE = "coopreltype";
    /**
     * Change-type codes; getLongDateMap hard-codes the same values as PARENT and INFO in its SQL
     * filter.
     */
    public static final Long ADD = 1010L;
    public static final Long PARENT = 1020L;

    //不变更所属协作组织
    public static final Long INFO = 1030L;

    public static final Long DELETE = 1040L;

    /**
     * Property path from a bill row to the id of its change type.
     */
    public static final String CHANGESCENE_ID = "changescene.orgchangetype.id";

    private static final String COOPRELTYPE_ID = "coopreltype.id";
    private static final String COOPORGTEAM_BOID = "cooporgteam.boid";

    /**
     * System maximum date used as the open end of every range built here, and as the effective
     * date when the caller passes none.
     */
    private static Date DEFAULT_END_DATE = HRDateTimeUtils.getSysMaxDate();

    /**
     * 查询生效日期
     *
     * @param needCheckSence       需要检查那些变更类型，加入期为1010，修改所属为1020，不修改所属为1030
     * @param inProgressDataAll    暂未使用
     * @return 协作分录id -> 生效日期
     */
    private static Map<Long, Date> getLongDateMap(Long[] needCheckSence, DynamicObject[] inProgressDataAll) {
        // Joins each bill header to its change entries and their collaboration rows, so one result
        // row gives a collaboration detail id together with the header's effective date.
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select A.feffdt,C.fdetailid ,B.FCHANGETYPEID,C.fentryid ");
        selectSql.append("from t_homs_orgchgbill A");
        selectSql.append(" INNER JOIN t_homs_orgchgbillentry B on A.fid= B.Fid");
        selectSql.append(" INNER JOIN t_homs_orgchgbillcoop C on B.fentryid=C.fentryid");
        // Keeps bills in status B or D only, and only the change types that also exist as PARENT
        // and INFO.
        selectSql.append(" where A.fbillstatus in ('B','D') and B.FCHANGETYPEID IN (1020,1030)");
        Map<Long, Date> effdtMap = Maps.newHashMap();
        HRDBUtil.query(new DBRoute("hr"), selectSql.toString(), null, rs -> {
                    while (rs.next()) {
                        Date effdt = rs.getDate("feffdt");
                        long entryid = rs.getLong("fdetailid");
                        // A detail id that comes back more than once keeps the date of the last
                        // row read.
                        effdtMap.put(entryid, effdt);
                    }
                    return effdtMap;
                }
        );
        return effdtMap;
    }

    /**
     * 校验组织是否被禁用
     *
     * @param entryEntity 新增或修改所属的数据
     * @param disableEntity 本次要禁用的单据数据
     * @param inProgressDeleteData 本次要删除的单据数据
     * @return 行政组织name  -> 禁用类型 -> 属于哪些父组织需要禁用
     */
    public static Map<String , Map<String , List<DynamicObject>>> checkOrgDisabled(List<DynamicObject> entryEntity, List<Long> disableEntity, List<DynamicObject> inProgressDeleteData) {
        // Outer key is the row name; inner keys are OWN_BILL_DISABLE, DISABLE and DISABLEING, and
        // each inner key is present only when its list is non-empty.
        Map<String , Map<String , List<DynamicObject>>> result = Maps.newHashMapWithExpectedSize(3);
        if (CollectionUtils.isEmpty(entryEntity)) {
            return result;
        }
        Set<Long> inProgressDeleteIds = null;
        if (CollectionUtils.isNotEmpty(inProgressDeleteData)){
            // Collects the organization boids that other bills are deleting, for the
            // per-collaboration membership test below.
            inProgressDeleteIds = inProgressDeleteData.stream().map(dy -> dy.getLong("adminorg.boid")).collect(Collectors.toSet());
        }

        // 1. 获取所有相关的行政组织团队数据
        Map<Long, DynamicObject> coopOrgTeamMaps = getCurrentCoopData(entryEntity);
        // 2. 处理每个主数据
        for (DynamicObject dynamicObject : entryEntity) {
            // The lists are rebuilt for every row, so each organization's result holds only its
            // own collaboration rows.
            List<DynamicObject> disableEdByOwnBill = Lists.newArrayListWithCapacity(entryEntity.size());
            List<DynamicObject> disabledList = Lists.newArrayListWithCapacity(entryEntity.size());
            List<DynamicObject> alreadyDisabledList = Lists.newArrayListWithCapacity(CollectionUtils.size(inProgressDeleteData));
            Map<String, List<DynamicObject>> preResult = Maps.newHashMapWithExpectedSize(3);
            // 获取当前主数据的协作关系
            DynamicObjectCollection coops = dynamicObject.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
            for (DynamicObject coop : coops) {
                if (CollectionUtils.isNotEmpty(disableEntity)) {
                    LOG.info(String.format("==checkOrgDisabled==disableEntity:%s", disableEntity));
                    //本单据禁用的协作组织
                    if (disableEntity.contains(coop.getLong(COOPORGTEAM_BOID))) {
                        disableEdByOwnBill.add(coop);
                    }
                }
                // 检查该协作关系的行政组织团队是否是禁用状态
                DynamicObject nowCoop = coopOrgTeamMaps.get(coop.getLong(COOPORGTEAM_BOID));
                // A team with no current-version record is skipped for the DISABLE and DISABLEING
                // checks.
                if (nowCoop == null) {
                    LOG.info(String.format("==checkOrgDisabled== cooporgteam.boid:%s", coop.getLong(COOPORGTEAM_BOID)));
                    continue;
                }
                // An enable value of "0" counts the team as already disabled.
                if ("0".equals(nowCoop.getString("enable"))) {
                    disabledList.add(coop);
                }
                // 判断协作组织是否是将要删除的数据
                if (inProgressDeleteIds != null) {
                    LOG.info(String.format("==checkOrgDisabled==inProgressDeleteIds:%s", inProgressDeleteIds));
                    long teamId = nowCoop.getLong("id");
                    LOG.info(String.format("==checkOrgDisabled==teamId:%s", teamId));
                    // Compares the current record's id with the boids collected from the delete
                    // data.
                    if (inProgressDeleteIds.contains(teamId)) {
                        alreadyDisabledList.add(coop);
                    }
                }
            }

            // 将结果添加到最终结果中
            // 本单本次禁用的
            if (CollectionUtils.isNotEmpty(disableEdByOwnBill)) {
                preResult.put(OWN_BILL_DISABLE, disableEdByOwnBill);
            }
            // 已禁用的
            if (CollectionUtils.isNotEmpty(disabledList)) {
                preResult.put(DISABLE, disabledList);
            }
            // 其他单据正在删除的
            if (CollectionUtils.isNotEmpty(alreadyDisabledList)) {
                preResult.put(DISABLEING, alreadyDisabledList);
            }
            // Every row gets an entry, even an empty map; two rows with the same name leave only
            // the later one.
            result.put(dynamicObject.getString("name"), preResult);
        }
        return result;
    }

    /**
     * 根据entryEntity获取当前组织所属的currentData数据
     * @param entryEntity 新增或修改所属的数据
     * @return 协作组织id -> 当前版本数据
     */
    private static Map<Long, DynamicObject> getCurrentCoopData(List<DynamicObject> entryEntity) {
        // Capacity assumes about four collaboration rows per organization; duplicate boids
        // collapse in the set.
        Set<Long> coopOrgTeamIds = Sets.newHashSetWithExpectedSize(entryEntity.size() << 2);
        for (DynamicObject dynamicObject : entryEntity) {
            DynamicObjectCollection coops = dynamicObject.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
            for (DynamicObject coop : coops) {
                coopOrgTeamIds.add(coop.getLong(COOPORGTEAM_BOID));
            }
        }
        // Only the version now in effect is loaded, so each id should map to one record.
        QFilter filter = new QFilter("iscurrentversion", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        DynamicObject[] coopOrgTeamDys = ADMIN_ORG_TEAM_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", coopOrgTeamIds),
                filter});
        // Collectors.toMap throws IllegalStateException if two loaded records share an id.
        Map<Long, DynamicObject> coopOrgTeamMaps = Arrays.stream(coopOrgTeamDys).
                collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        return coopOrgTeamMaps;
    }

    /**
     *
     * @param entity 组织分录
     * @return 新增所属，相同协作关系无法添加
     */
    public static Set<DynamicObject> checkSameTypeCollaborationUnique(DynamicObject entity) {
        // Returns one representative row for each collaboration type that appears more than once.
        // For example, types 5, 5 and 7 yield only the first type-5 row.
        DynamicObjectCollection cooprelentryentity = entity.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
        Set<DynamicObject> result = Sets.newHashSetWithExpectedSize(cooprelentryentity.size());
        Map<Long, List<DynamicObject>> coopRelTypMap = cooprelentryentity.stream().collect(Collectors.groupingBy(item -> item.getLong(COOPRELTYPE_ID), Collectors.toList()));
        for (List<DynamicObject> value : coopRelTypMap.values()) {
            if (value.size() > 1) {
                result.add(value.get(0));
            }
        }
        return result;
    }

    /**
     *
     *  @param toBeCheckEntity 要检查的实体(本单据)
     *  @param allEntity 除本单据的实体所属数据
     *  @param effectdate 在什么时间生效
     *  @param deleteEntity 不参与校验的组织boid
     *  @param checkNew 检查所属是否是新加组织
     *   effctiveData 其他数据，来自于主组织所属
     *   inProgressData 其他待处理数据，来自于其他单据
     *  @return 引用链
     */
    public static List<Deque<CycleCheckBean>> checkCollaborationCycle(List<DynamicObject> toBeCheckEntity, List<DynamicObject> allEntity,
                                                                Date effectdate, List<Long> deleteEntity, boolean checkNew, DynamicObject[] effctiveData,
                                                                List<DynamicObject> inProgressData,  Map<Long, Date> effdtMap) {
        // Nothing to check gives an empty list, never null.
        if (CollectionUtils.isEmpty(toBeCheckEntity)) {
            return new ArrayList<>(1);
        }
        long start = System.currentTimeMillis();
        int parentRowSize = toBeCheckEntity.size();
        List<Deque<CycleCheckBean>> result = Lists.newArrayListWithCapacity(parentRowSize);
        // Despite its name, this holds the system maximum date and closes every open range below.
        Date today = DEFAULT_END_DATE;
        // A missing effective date makes the checked ranges start at the maximum date; otherwise
        // the time of day is cut off so ranges compare by whole days.
        effectdate = effectdate == null ? today : formatDate(effectdate);
        //其他分录的协作关系
        List<CycleCheckBean> otherTwoEntityCoopRel = packageOtherCoopRelData(allEntity, effectdate, today);
        Map<DynamicObject, List<DynamicObject>> coopRelEntryEntityMap = Maps.newHashMapWithExpectedSize(parentRowSize);
        // 本次单据数据
        for (DynamicObject dynamicObject : toBeCheckEntity) {
            DynamicObjectCollection coopRelEntryEntity = dynamicObject.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
            // Rows without an administrative organization are left out of the check.
            DynamicObject org1 = dynamicObject.getDynamicObject(ADMINORG);
            if (org1 == null) {
                continue;
            }
            // Works on a copy, so replacing id and name with the bill row's values does not change
            // the loaded organization.
            DynamicObject orgDyn = new DynamicObject(org1.getDynamicObjectType());
            HRDynamicObjectUtils.copy(org1, orgDyn);
            // 保留原始数据的id,name
            orgDyn.set("name", dynamicObject.getString("name"));
            orgDyn.set("id", dynamicObject.getLong("id"));
            coopRelEntryEntityMap.put(orgDyn, coopRelEntryEntity);
        }
        // 将本次单据数据既要检查所属封装到CycleCheckBean
        List<CycleCheckBean> currentBillData = Lists.newArrayListWithCapacity(parentRowSize << 3);
        // currentBillData must be built before the effective-data step, which reads the boids of
        // its targets.
        packageCurrentBillData(effectdate, coopRelEntryEntityMap, today, currentBillData);
        //新增的组织不需要检查在生效日期内部
        if (checkNew) {
            effctiveData = null;
            inProgressData = null;
        }

        List<CycleCheckBean> effectiveDataList = new ArrayList<>(1);
        // Effective records are merged only when at least one was passed in.
        boolean effectiveDataNotNull = effctiveData != null && effctiveData.length > 0;
        if (effectiveDataNotNull) {
            //找出本次单据数据在有效期内有所属的所有组织
            List<Long> currentBillOrgId = findWillFailureDateInEffectiveDate(currentBillData, otherTwoEntityCoopRel);
            // 其他组织的所属封装到
            packageEffectiveData(effctiveData, effectiveDataList, currentBillOrgId);
        }
        // 其他单据的与生效日期重叠的数据
        List<CycleCheckBean> inProgressDataList = new ArrayList<>(1);
        boolean inProgressDataNotNull = CollectionUtils.isNotEmpty(inProgressData);
        // Pending rows of other bills run from their own effective date to the maximum date.
        inProgressDataList = packageInProgressData(today,inProgressData, inProgressDataNotNull, inProgressDataList, effdtMap);
        // allDataList 为需要检查所属下
        // 1. 本单据申请的所属
        // 2. 生效期内其他组织的所属
        // 3. 其他待处理单据的所属，从归属日期到系统最大日期
        // 4. 本单据其他分录的所属
        List<CycleCheckBean> allDataList = uninData(effectiveDataList, effectiveDataNotNull, currentBillData,
                inProgressDataNotNull, inProgressDataList, otherTwoEntityCoopRel);

        //要删除的数据不参与校验
        removeDeleteData(deleteEntity, allDataList);
        //核心算法
        long min = System.currentTimeMillis();
        // Fills result with one path for each requested row that leads back to its own
        // organization.
        checkCycle(result, currentBillData, allDataList);
        LOG.info(String.format("==checkCollaborationCycle== prepareTime:%s",  (min - start)));
        LOG.info(String.format("==checkCollaborationCycle== checkCycleTime:%s", System.currentTimeMillis() - min));
        return result;
    }

    /**
     *
     * @param currentBillData 本单据的所属信息
     * @param otherTwoEntityCoopRel 本单据其他分录的所属
     * @return 本单据中有所属的组织boid列表
     */
    private static List<Long> findWillFailureDateInEffectiveDate(List<CycleCheckBean> currentBillData, List<CycleCheckBean> otherTwoEntityCoopRel) {
        List<Long> currentBillOrgId = Lists.newArrayListWithCapacity(otherTwoEntityCoopRel.size() + currentBillData.size());
        for (CycleCheckBean currentBillDatum : currentBillData) {
            // Takes boids from this bill's requested rows first and then from the other rows, so
            // an organization can appear twice; only contains() is used on the list.
            currentBillOrgId.add(currentBillDatum.getCheckTarget().getLong("boid"));
        }
        for (CycleCheckBean currentBillDatum : otherTwoEntityCoopRel) {
            currentBillOrgId.add(currentBillDatum.getCheckTarget().getLong("boid"));
        }
        return currentBillOrgId;
    }

    /**
     *
     * @param effctiveData  其他不在本单据中组织的所属数据
     * @param effectiveDataList  将所属数据封装成CycleCheckBean对象
     * @param currentBillOrgId 本单据占用的boid列表
     */
    private static void packageEffectiveData(DynamicObject[] effctiveData, List<CycleCheckBean> effectiveDataList, List<Long> currentBillOrgId) {
        // Records with no organization are dropped before the loop, so org is never null below.
        List<DynamicObject> effectList = Arrays.asList(effctiveData).stream().filter(dynamicObject -> dynamicObject.get("org") != null).collect(Collectors.toList());
        for (DynamicObject dynamicObject : effectList) {
            DynamicObject org = dynamicObject.getDynamicObject("org");
            //跳过本单据中的组织
            if (currentBillOrgId.contains(org.getLong("boid"))) {
                continue;
            }
            DynamicObject parent = dynamicObject.getDynamicObject(COOP_ORG_TEAM);
            DynamicObject type = dynamicObject.getDynamicObject(COOPRE_LTYPE);
            if (parent == null || type == null) {
                continue;
            }
            CycleCheckBean cycleCheckBean = new CycleCheckBean();
            // Stored start and end dates are cut to whole days to match the bill's ranges; both
            // dates must be non-null for formatDate.
            cycleCheckBean.setBsed(formatDate(dynamicObject.getDate("startdate")));
            cycleCheckBean.setBsled(formatDate(dynamicObject.getDate("enddate")));
            cycleCheckBean.setCheckTarget(org);
            cycleCheckBean.setParent(parent);
            cycleCheckBean.setCoopType(type);
            cycleCheckBean.setDataSource("effectiveData");
            effectiveDataList.add(cycleCheckBean);
        }
    }

    /**
     * 从所属列表中删除不参与检查的元素
     *
     * @param deleteOrgBoid 要删除的组织boid
     * @param allDataList 所有所属数据
     */
    private static void removeDeleteData(List<Long> deleteOrgBoid, List<CycleCheckBean> allDataList) {
        // A null or empty list leaves allDataList untouched.
        if (CollectionUtils.isEmpty(deleteOrgBoid)) {
            return;
        }
        List<CycleCheckBean> deleteCoopRel = new ArrayList<>(16);
        for (CycleCheckBean bean : allDataList) {
            DynamicObject parent = bean.getParent();
            // A bean is removed when either end of its edge is a deleted organization; parent is
            // never null because every builder skips rows without one.
            if (deleteOrgBoid.contains(bean.getCheckTarget().getLong("boid"))
                || deleteOrgBoid.contains(parent.getLong("boid"))) {
                deleteCoopRel.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(deleteCoopRel)) {
            // Beans are collected first and removed afterwards, which avoids changing the list
            // while iterating over it.
            allDataList.removeAll(deleteCoopRel);
        }
    }

    /**
     * Only edges of the same collaboration type can form a cycle with a requested row, so each
     * requested bean is checked against its own type's group.
     */
    private static void checkCycle(List<Deque<CycleCheckBean>> result, List<CycleCheckBean> currentBillData, List<CycleCheckBean> allDataList) {
        // key为协作关系类型id，value为该类型的所属信息
        Map<Long, List<CycleCheckBean>> coopRelTypeMap = allDataList.stream().collect(
            Collectors.groupingBy(item -> item.getCoopType().getLong("id"), Collectors.toList()));
        // 请求方要检查的数据
        for (CycleCheckBean coopData : currentBillData) {
            // getCoopType is non-null for every bean, since each builder skips rows without a
            // type.
            Long coopreltypId = coopData.getCoopType().getLong("id");
            List<CycleCheckBean> sameCoopTypeList = coopRelTypeMap.get(coopreltypId);
            if (CollectionUtils.isEmpty(sameCoopTypeList)) {
                continue;
            }
            // Indexes edges by the boid of their lower organization, so getCycleStack can fetch an
            // organization's upward edges by boid.
            Map<Long, List<CycleCheckBean>> coopInfoByTime = sameCoopTypeList.stream()
                    .collect(Collectors.groupingBy(item -> item.getCheckTarget().getLong("boid"), Collectors.toList()));
            Deque<CycleCheckBean> cycleStack = getCycleStack(coopInfoByTime, coopData);
            // 无环时为null
            if (cycleStack != null) {
                result.add(cycleStack);
            }
        }
    }

    /**
     * 获取本单据其他分录的协作关系
     * @param otherTwoEntity 其他分录数据
     * @param effectDate 生效日期
     * @param today 结束日期
     * @return 封装后的协作关系
     */
    private static List<CycleCheckBean> packageOtherCoopRelData(List<DynamicObject> otherTwoEntity, Date effectDate, Date today) {
        // Every collaboration row of the bill's other organizations becomes an edge valid from the
        // effective date to the maximum date.
        List<CycleCheckBean> otherTwoEntityCoopRel;
        if (CollectionUtils.isNotEmpty(otherTwoEntity)){

            otherTwoEntityCoopRel = Lists.newArrayListWithCapacity(otherTwoEntity.size() << 3);
            for (DynamicObject dynamicObject : otherTwoEntity) {
                DynamicObject adminOrg = dynamicObject.getDynamicObject(ADMINORG);
                if (adminOrg == null) {
                    continue;
                }
                DynamicObjectCollection coopRelEntryEntity = dynamicObject.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
                for (DynamicObject coop : coopRelEntryEntity) {
                    if (coop.getDynamicObject(COOP_ORG_TEAM) == null || coop.getDynamicObject(COOP_REL_TYPE) == null) {
                        continue;
                    }
                    CycleCheckBean cycleCheckBean = new CycleCheckBean();
                    cycleCheckBean.setBsed(effectDate);
                    cycleCheckBean.setBsled(today);
                    cycleCheckBean.setCheckTarget(adminOrg);
                    cycleCheckBean.setParent(coop.getDynamicObject(COOP_ORG_TEAM));
                    cycleCheckBean.setCoopType(coop.getDynamicObject(COOP_REL_TYPE));
                    cycleCheckBean.setDataSource("currentBill");
                    otherTwoEntityCoopRel.add(cycleCheckBean);
                }
            }
        } else {
            otherTwoEntityCoopRel = new ArrayList<>(0);
        }
        return otherTwoEntityCoopRel;
    }

    /**
     *  其他单据的与生效日期重叠的数据
     * @param today 默认结束时间
     * @param inProgressData 待处理数据
     * @param inProgressDataNotNull 待处理数据包含至少一个组织
     * @param inProgressDataList 保存返回本次数据
     * @return 封装后的待处理数据
     */
    private static List<CycleCheckBean> packageInProgressData(Date today,List<DynamicObject> inProgressData,
             boolean inProgressDataNotNull, List<CycleCheckBean> inProgressDataList,
            Map<Long, Date> effdtMap) {
        // When the flag is false, the caller's list comes back unchanged.
        if (inProgressDataNotNull){
            inProgressDataList = Lists.newArrayListWithCapacity(inProgressData.size());
            // 其他单据只取单据的行政组织和所属
            for (DynamicObject inProgressDatum : inProgressData) {
                //cooprelentryentity 所属组织
                DynamicObjectCollection cooprelentryentity = inProgressDatum.getDynamicObjectCollection(COOP_REL_ENTRY_ENTITY);
                //adminorg 行政组织
                DynamicObject org = inProgressDatum.getDynamicObject(ADMINORG);
                // Skips rows whose organization HRObjectUtils treats as empty.
                if (HRObjectUtils.isEmpty(org)) {
                    continue;
                }
                // The copy takes the organization's boid as its id, so the loaded row keeps its
                // own id.
                DynamicObject orgDyn = new DynamicObject(org.getDynamicObjectType());
                HRDynamicObjectUtils.copy(org, orgDyn);
                orgDyn.set("id", org.getLong("boid"));
                //遍历所属
                for (DynamicObject dynamicObject : cooprelentryentity) {
                    DynamicObject parent = dynamicObject.getDynamicObject(COOP_ORG_TEAM);
                    DynamicObject type = dynamicObject.getDynamicObject(COOP_REL_TYPE);
                    if (parent == null || type == null) {
                        continue;
                    }
                    // Only collaboration rows found in effdtMap are used, since that date starts
                    // their range; effdtMap must be non-null whenever pending data is present.
                    if (effdtMap.get(dynamicObject.getLong("id")) == null) {
                        continue;
                    }
                    //复制上级协作组织
                    DynamicObject newParent = new DynamicObject(parent.getDynamicObjectType());
                    HRDynamicObjectUtils.copy(parent, newParent);
                    newParent.set("id", org.getLong("boid"));
                    CycleCheckBean cycleCheckBean = new CycleCheckBean();
                    cycleCheckBean.setBsed(formatDate(effdtMap.get(dynamicObject.getLong("id"))));
                    cycleCheckBean.setBsled(today);
                    cycleCheckBean.setCheckTarget(orgDyn);
                    cycleCheckBean.setParent(newParent);
                    cycleCheckBean.setCoopType(type);
                    cycleCheckBean.setDataSource("inProgress");
                    inProgressDataList.add(cycleCheckBean);

                }
            }
        }
        return inProgressDataList;
    }

    /**
     * 将本次单据数据既要检查所属封装到CycleCheckBean
     */
    private static void packageCurrentBillData(Date effectdate, Map<DynamicObject, List<DynamicObject>> coopRelEntryEntityMap, Date today, List<CycleCheckBean> currentBillData) {
        // Builds one edge per valid collaboration row of each organization, from the effective
        // date to the maximum date.
        for (Map.Entry<DynamicObject, List<DynamicObject>> dynamicObjectListEntry : coopRelEntryEntityMap.entrySet()) {
            List<CycleCheckBean> cycleCheckBeans = Lists.newArrayListWithCapacity(dynamicObjectListEntry.getValue().size());
            DynamicObject org = dynamicObjectListEntry.getKey();
            for (DynamicObject dynamicObject : dynamicObjectListEntry.getValue()) {
                // Rows missing a team or a type cannot become edges and are skipped.
                if (dynamicObject.getDynamicObject(COOP_ORG_TEAM) == null || dynamicObject.getDynamicObject(COOP_REL_TYPE) == null) {
                    continue;
                }
                CycleCheckBean cycleCheckBean = new CycleCheckBean();
                cycleCheckBean.setBsed(effectdate);
                cycleCheckBean.setBsled(today);
                cycleCheckBean.setCheckTarget(org);
                cycleCheckBean.setParent(dynamicObject.getDynamicObject(COOP_ORG_TEAM));
                cycleCheckBean.setCoopType(dynamicObject.getDynamicObject(COOP_REL_TYPE));
                cycleCheckBean.setDataSource("currentBill");
                cycleCheckBeans.add(cycleCheckBean);
            }
            // Beans of one organization are added together, so they stay next to each other in
            // currentBillData.
            currentBillData.addAll(cycleCheckBeans);
        }
    }

    /**
     * 合并数据
     *
     * @param effctiveDataList 来自主组织生效期内的所属
     * @param effctiveDataNotNull 来自主组织生效期内的所属，是否非空
     * @param currentBillData  本次待检查的数据
     * @param inProgressDataNotNull 来自其他单据的数据，是否非空
     * @param inProgressDataList 来自其他单据的所属
     * @param twoOtherDataList 本单据其他分录的所属
     */
    private static List<CycleCheckBean> uninData(List<CycleCheckBean> effctiveDataList,
                                             boolean effctiveDataNotNull, List<CycleCheckBean> currentBillData,
                                             boolean inProgressDataNotNull, List<CycleCheckBean> inProgressDataList,
                                             List<CycleCheckBean> twoOtherDataList) {
        // Sizes the list to the parts that will be added, so addAll does not have to grow it.
        int size = currentBillData.size();
        if (effctiveDataNotNull){
            size += effctiveDataList.size();
        }
        if (inProgressDataNotNull){
            size += inProgressDataList.size();
        }
        boolean twoOtherDataNotNull = CollectionUtils.isNotEmpty(twoOtherDataList);
        if (twoOtherDataNotNull){
            size += twoOtherDataList.size();
        }
        List<CycleCheckBean> allDataList = Lists.newArrayListWithCapacity(size);
        // The requested rows come first and the other sources follow; order does not affect the
        // result, since checkCycle regroups by type and boid.
        allDataList.addAll(currentBillData);
        if (effctiveDataNotNull){
            allDataList.addAll(effctiveDataList);
        }
        if (inProgressDataNotNull){
            allDataList.addAll(inProgressDataList);
        }
        if (twoOtherDataNotNull){
            allDataList.addAll(twoOtherDataList);
        }
        return allDataList;
    }

    /**
     * Depth-first walk from coopData up through its parents. It returns the stack when a chain of
     * date-overlapping edges reaches coopData's own organization again, and null otherwise.
     * Example: A under B is requested, B under C is stored, and C under A is pending. Popping A→B
     * finds B→C and pushes it; popping B→C finds C→A, and C→A's parent is A, so C→A goes on top
     * and the stack is returned.
     */
    public static Deque<CycleCheckBean> getCycleStack(Map<Long, List<CycleCheckBean>> coopInfoByTime, CycleCheckBean coopData) {
        // 用一个栈保存回溯路径
        Deque<CycleCheckBean> stack = new ArrayDeque<>();
        // 先放入初始节点
        stack.push(coopData);
        // A cycle is a return to this boid, not to this bean.
        Long orgBoId = coopData.getCheckTarget().getLong("boid");
        // 保存上级是否检查过
        Set<CycleCheckBean> visited = Sets.newHashSetWithExpectedSize(coopInfoByTime.size());
        // 标记是否成环
        boolean hasCycle = false;
        // 记录重叠的开始日期和结束日期
        long[] overlappingDate = new long[2];
        // 记录每个已入栈上级对应的重叠日期
        Map<CycleCheckBean, long[]> overlappingDates = Maps.newHashMap();
        // Stops at the first cycle found, so at most one path is returned per requested row.
        while (!stack.isEmpty() && !hasCycle) {
            // 弹出当前节点，表示开始检查其上级
            CycleCheckBean current = stack.pop();
            // 首次检查
            if (current == coopData) {
                //重置重叠日期
                overlappingDate = new long[2];
            } else {
                overlappingDate = overlappingDates.get(current);
            }
            long[] currentDate = overlappingDate;
            // 上级的boid
            Long parentId = current.getParent().getLong("boid");
            // 获取该组织的所有上级
            List<CycleCheckBean> parents = coopInfoByTime.getOrDefault(parentId, new ArrayList<>(0));
            for (CycleCheckBean parent : parents) {
                // 未检查过该组织
                if (visited.add(parent)) {
                    overlappingDate = currentDate.clone();
                    // 时间是否重叠
                    if (hasTimeOverlapping(current, parent, overlappingDate)) {
                        // 出现了成环
                        if (orgBoId.equals(parent.getCheckTarget().getLong("boid"))) {
                            hasCycle = true;
                            // current goes back on top, so the returned stack ends with the edge
                            // that closes the cycle.
                            stack.push(current);
                            break;
                        } else {
                            // 未成环，记录该检查节点，并后退到它上级
                            overlappingDates.put(parent, overlappingDate);
                            stack.push(current);
                            stack.push(parent);
                        }
                    }
                }
            }
        }
        return hasCycle ? stack : null;
    }

    /**
     *
     * @param current 本单据
     * @param dynamicObject 要检查所属
     * @param overlappingDate 包含生效开始日期和生效结束日期
     * @return 两段时间是否重叠
     */
    private static boolean hasTimeOverlapping(CycleCheckBean current, CycleCheckBean dynamicObject, long[] overlappingDate) {
        // Edges are compared as inclusive millisecond ranges built from day-truncated dates.
        long currentStart = current.getBsed().getTime();
        long currentEnd = current.getBsled().getTime();
        long dyStart = dynamicObject.getBsed().getTime();
        long dyEnd = dynamicObject.getBsled().getTime();
        // Once both slots are set, the window left by earlier steps replaces current's own range.
        // A zero in either slot means no window has been recorded yet.
        if (overlappingDate[0] != 0 && overlappingDate[1] != 0) {
            currentStart = overlappingDate[0];
            currentEnd = overlappingDate[1];
        }
        // Inclusive overlap test: ranges sharing only one end day still overlap.
        boolean result = dyEnd >= currentStart && dyStart <= currentEnd;
        if (result) {
            // Keeps only the shared part. For example, days 10 to 100 against days 50 to 200 leave
            // days 50 to 100 for the next step.
            Long repeatTimeStart = Math.max(currentStart, dyStart);
            Long repeatTimeEnd = Math.min(currentEnd, dyEnd);
            overlappingDate[0] = repeatTimeStart;
            overlappingDate[1] = repeatTimeEnd;
        }
        return result;
    }

    //查询生效期内的数据根据之前协作关系类型和主组织
    public static DynamicObject[] queryEffectiveData(HRBaseServiceHelper serviceHelper, List<Long> reportcoreltypeIds, Date today, Date effectdate){
        QFilter typeFilter = new QFilter(COOP_REL_TYPE, "in", reportcoreltypeIds);
        // Standard overlap test between the record's range and the requested period.
        QFilter dateFilter = new QFilter("startdate", "<=",today).and(new QFilter("enddate",">=",effectdate));
        return serviceHelper.query("id,"+COOP_ORG_TEAM+","+COOP_ORG_TEAM+".id,"+COOP_ORG_TEAM+".boid,"+COOP_ORG_TEAM+".number,"+COOP_ORG_TEAM+".name,org,org.id,org.boid,org.number,"
                        +"org.name,"+COOP_REL_TYPE+","+COOP_REL_TYPE+".id,"+COOP_REL_TYPE+".name,"+COOP_REL_TYPE+".number,startdate,enddate", new QFilter[]{typeFilter, dateFilter});
    }


    /**
     * Cuts a date to midnight of its day by formatting it and parsing it back; date must not be
     * null.
     */
    public static Date formatDate(Date date){
        // A new formatter on every call, because SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return format.parse(format.format(date));
        } catch (ParseException e){
            LOG.error(e);
            // Parsing its own output should not fail, but a failure is logged and rethrown as a
            // business exception.
            throw new KDBizException(new ErrorCode("formatDate", e.getMessage()));
        }
    }

    /**
     * For each entity type, runs one query for the ids of base data visible to the given
     * organization under the platform's base-data filter; repeated type names end up in one map
     * entry.
     */
    public static Map<String, Set<Long>> getBaseDataIdsByHrOrgBuID(Collection<String> entityTypes,  long orgId){
        Map<String, Set<Long>> result = Maps.newHashMapWithExpectedSize(entityTypes.size());
        entityTypes.forEach( entityType -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityType);
            result.put(entityType, Arrays.stream(helper.query("id", new QFilter[]{BaseDataServiceHelper.getBaseDataFilter(entityType, orgId)})).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        });
        return result;
    }
}
