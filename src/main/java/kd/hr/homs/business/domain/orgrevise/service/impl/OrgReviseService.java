/*
 * Revises an administrative organization record: the constructor wraps the edited record in an
 * OrgReviseModel, and revise() runs the change handlers, merges main and sub-version results,
 * rebuilds the org structure timeline when the earliest effective date moves, creates new history
 * versions, calls extension plugins and saves the revise log. dealAdminOrgStruct returns a case
 * code from "0" to "4" that change() reads to decide how many versions to create and with which
 * dates. The instance carries state between these steps (resultMap, eventId, changedStructDys,
 * afterVersionDyArray). So revise() must run before getAfterVersionDyArray() or afterRevise(),
 * which reads the structure rows changed during revise to decide whether full names are
 * recomputed.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.OrgUnitHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.homs.business.utils.TimeLogger;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.batcheffect.ext.DefaultOrgReviseServiceExtend;
import kd.hr.homs.business.domain.batcheffect.service.impl.OrgStrategyHelper;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;
import kd.hr.homs.business.domain.orgrevise.service.IReviseLogService;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.model.ReviseLogEntity;
import kd.hr.homs.common.model.ReviseLogVO;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;
import kd.sdk.hr.homs.formplugin.extpoint.IOrgReviseServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.OrgReviseServiceEventArgs;

/**
 * 基础信息数据版本改变入口
 */
public class OrgReviseService {
    /**
     * Handlers run in this fixed order, and each one runs only when its isChanged reports a change
     * on the shared model, so a later handler sees what earlier ones wrote into the model.
     */
    private final List<IOrgReviseHandler> list = Arrays.asList(
        new OrgTypeReviseHandler(),
        new OrgParentReviseHandler(),
        new OrgOtherReviseHandler(),
        new OrgFourLayerReviseHandler(),
        new OrgEstablishmentDateReviseHandler(),
        new OrgTobeDisableFlagReviseHandler());
    /**
     * Holds the edited record plus the history and result data that the handlers fill; every step
     * below reads from it.
     */
    private OrgReviseModel model;
    /**
     * Generated once per revise() before the log entity is built, so every log row of one revision
     * shares this id.
     */
    private Long eventId;
    /**
     * Merged main and sub-version results per entity key; it stays null until revise() calls
     * mergeData, and both the log builder and the extension plugin read it.
     */
    private Map<String, List<DynamicObject>> resultMap;
    private Map<Long, List<Long>> sceneSubMap;
    /**
     * Records elapsed time at named checkpoints in revise() and afterRevise().
     */
    private TimeLogger timeLogger = TimeLogger.create();
    private static final Log LOGGER = LogFactory.getLog(OrgReviseService.class);

    /**
     * Returns null until revise() has completed.
     */
    public DynamicObject[] getAfterVersionDyArray() {
        return afterVersionDyArray;
    }

    /**
     * The non-current versions produced by change(); revise() also exposes the first one's id
     * through the operate option.
     */
    private DynamicObject[] afterVersionDyArray;

    /**
     * Filled only by dealAdminOrgStruct with the structure rows it created or rebuilt;
     * dealOrgFullName treats a non-empty list as a structural change that requires full names to
     * be recomputed.
     */
    private List<DynamicObject> changedStructDys = Lists.newArrayListWithExpectedSize(10);

    /**
     * Kept private so that no instance can exist without a model.
     */
    private OrgReviseService() {
    }

    public OrgReviseService(DynamicObject dy) {
        this.model = new OrgReviseModel(dy);
    }

    /**
     * 创建新版本 如果有子版本 加子版本合并数据提交
     */
    public void revise(OperateOption operateOption) {
        // The order of steps matters: handlers fill the model, mergeData reads their results, the
        // log entity needs both eventId and resultMap, and change() needs the flag returned by
        // dealAdminOrgStruct.
        timeLogger.start();
        execute();
        eventId = ORM.create().genLongId(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        // 合并数据
        resultMap = mergeData();
        ReviseLogEntity entity = buildReviseLogEntity();
        timeLogger.check("before hisVersionChange");
        DynamicObject reviseDy = model.getDy();
        // Loads the current versions of the parent, the company and the org itself in a single
        // query, so the revised record points at current rows and the org's stored earliest
        // effective date can be compared with the edited one.
        Map<Long, DynamicObject> currentMap = getCurrentOrgDyByBoIds(reviseDy);
        reviseDy.set("parentorg", currentMap.get(reviseDy.getLong("parentorg.boid")));
        reviseDy.set("belongcompany", currentMap.get(reviseDy.getLong("belongcompany.boid")));
        DynamicObject nowDyn = currentMap.get(reviseDy.getLong("boid"));
        String flag = dealAdminOrgStruct(nowDyn, reviseDy, entity);
        DynamicObject[] afterVersions = change(reviseDy, flag);
        // Relies on change() returning at least one non-current version; an empty array would
        // throw here.
        operateOption.setVariableValue("newOrgIdStr", afterVersions[0].getLong("id") + "");
        this.afterVersionDyArray = afterVersions;
        timeLogger.check("after hisVersionChange");

        // 修订前扩展
        beforeReviseExtend();
        // 构建日志实体返回值
        ReviseLogEntity entityLog = getReviseLogEntity(entity, afterVersions);
        IReviseLogService service = new ReviseLogServiceImpl();
        sceneSubMap = service.getSceneSubMap(entity);
        service.saveLog(entityLog, sceneSubMap);
        timeLogger.check("after log");
    }

    /**
     * Decides how the org's structure timeline must change when its earliest effective date
     * (firstbsed) moves, saves those structure rows, and returns a case code: "0" for no date
     * change, or no special case; "1" when there is no parent; "4" when the old date equals the
     * parent's first date; "2" when the old date is after the parent's and the new date is before
     * it; "3" when both dates are on or after the parent's.
     */
    private String dealAdminOrgStruct(DynamicObject nowDyn, DynamicObject reviseDy, ReviseLogEntity entity) {
        //当前最早生效日期
        Date currentFirstbsed = HRDateTimeUtils.truncateDate(reviseDy.getDate("firstbsed"));
        if (currentFirstbsed == null) {
            throw new KDBizException(ResManager.loadKDString("请填写最早生效日期", "OrgReviseService_1", "odc-homs-business", new Object[0]));
        }
        List<ReviseLogVO> reviseLogList = entity.getReviseLogList();
        DynamicObject hisDy;
        // When the handlers logged nothing, a log row for the admin org entity is added here so
        // later steps always find one; otherwise the first existing row's "before" object is used
        // as the history record.
        if (reviseLogList.isEmpty()) {
            hisDy = this.model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
            reviseLogList.add(new ReviseLogVO(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisDy, reviseDy));
        } else {
            hisDy = reviseLogList.get(0).getBeforeDy();
        }
        Date dbFirstbsed = HRDateTimeUtils.truncateDate(nowDyn.getDate("firstbsed"));
        Date toBeDisableDate = reviseDy.getDate("bsed");
        boolean oldFlag = hisDy.getBoolean("tobedisableflag");
        boolean newFlag = reviseDy.getBoolean("tobedisableflag");
        // Only a toggle of tobedisableflag touches tobedisabledate: setting the flag stores the
        // revision's bsed, or the new firstbsed when that date moved; clearing the flag empties
        // the date.
        if (oldFlag != newFlag) {
            if (!HRDateTimeUtils.dayEquals(currentFirstbsed, dbFirstbsed)) {
                toBeDisableDate = currentFirstbsed;
            }
            if (newFlag) {
                reviseDy.set("tobedisabledate", toBeDisableDate);
            } else {
                reviseDy.set("tobedisabledate", null);
            }
        }

        // The history record keeps the stored earliest date, so the comparison below and the
        // history save both use the value from the database.
        hisDy.set("firstbsed", dbFirstbsed);
        //生效日期没有变化
        if (HRDateTimeUtils.dayEquals(currentFirstbsed, dbFirstbsed)) {
            return "0";
        }
        DynamicObject parentOrg = reviseDy.getDynamicObject("parentorg");
        // Saved only when the earliest date actually changed, because the unchanged case has
        // already returned "0".
        OrgRepository.getInstance().saveOne(hisDy);
        //原最早生效日期的结构
        QFilter qFilter = new QFilter("adminorg", "=", reviseDy.getLong("boid"));
        DynamicObject[] structDys = OrgStructRepository.getInstance().loadHisDateStructDys(1010L, dbFirstbsed, qFilter);
        // Exactly one structure row must exist at the old earliest date; zero or several rows stop
        // the revision with an error.
        if (structDys == null || structDys.length == 0 || structDys.length > 1){
            throw new KDBizException(ResManager.loadKDString("当前历史版本的结构信息有误", "OrgReviseService_0", "odc-homs-business", new Object[0]));
        }
        // 当前不存在上级单位
        if (parentOrg == null) {
            //将旧结构失效，当前新生效日期之前组织变空
            DynamicObject structDy = OrgStructRepository.getInstance().genEmptyDy();
            HRDynamicObjectUtils.copy(structDys[0], structDy);
            // The copied row covers the gap from the new earliest date to the day before the old
            // row started; for example, an old start on day 10 and a new firstbsed on day 3 give a
            // row for days 3 to 9.
            structDy.set("enddate", HRDateTimeUtils.addDay(structDys[0].getDate("startdate"), -1L));
            structDy.set("startdate", currentFirstbsed);
            HrApiResponse<TimelineResultInfo> response = TimelineServiceHelper.createTimespans("haos_adminorgstruct",
                new DynamicObject[]{structDy});
            if (!response.isSuccess()) {
                throw new KDBizException(response.getErrorMessage());
            }
            changedStructDys.add(structDy);
            return "1";
        }
        // 上级单位的最早生效日期
        Date parentOrgFirstbsed = HRDateTimeUtils.truncateDate(parentOrg.getDate("firstbsed"));
        // The org and its parent started on the same day, so for days before the parent existed
        // the org has to stand on its own with no parent.
        if (HRDateTimeUtils.dayEquals(dbFirstbsed, parentOrgFirstbsed)) {
            //将旧结构失效，且按照当前上级单位，新生效日期之前的组织结构为上级组织下的。
            DynamicObject structDy = OrgStructRepository.getInstance().genEmptyDy();
            HRDynamicObjectUtils.copy(structDys[0], structDy);
            structDy.set("enddate", HRDateTimeUtils.addDay(parentOrgFirstbsed, -1L));
            structDy.set("startdate", currentFirstbsed);
            // Keeps only the last "!"-separated segment of the long number and sort code; for
            // example, "a!b!c" becomes "c", which matches a row with no parent.
            String[] structlongnumberArray = structDys[0].getString("structlongnumber").split("!");
            String[] sortcodeArray = structDys[0].getString("sortcode").split("!");
            structDy.set("structlongnumber",  structlongnumberArray[structlongnumberArray.length - 1]);
            structDy.set("sortcode", sortcodeArray[sortcodeArray.length - 1]);
            structDy.set("parentorg", null);
            HrApiResponse<TimelineResultInfo> response = TimelineServiceHelper.createTimespans("haos_adminorgstruct",
                new DynamicObject[]{structDy});
            if (!response.isSuccess()) {
                throw new KDBizException(response.getErrorMessage());
            }
            changedStructDys.add(structDy);
            return "4";
        }
        //原最早生效日期与上级单位的最早生效日期不同，按当前上级单位重建结构
        DynamicObject orgDy = OrgRepository.getInstance().genEmptyDy();
        HRDynamicObjectUtils.copy(reviseDy, orgDy);
        long orgBoId = hisDy.getLong("boid");
        long parentOrgId = reviseDy.getLong("parentorg.id");
        Date endDate = reviseDy.getDate("bsled");
        orgDy.set("isroot", hisDy.get("isroot"));
        orgDy.set("id", orgBoId);
        orgDy.set("bsed", currentFirstbsed);
        OrgTreeNode treeNode = new OrgTreeNode(orgBoId, parentOrgId, AdminOrgConstants.ADMINORG_STRUCT);
        Map<Long, DynamicObject> orgMap = Maps.newHashMapWithExpectedSize(1);
        orgMap.put(orgBoId, orgDy);
        DynamicObject[] structDyArray = OrgStructHelper.buildAddOrgStructDys(Lists.newArrayList(treeNode), orgMap,
                AdminOrgConstants.ADMINORG_STRUCT);
        for (DynamicObject structDy : structDyArray) {
            Date structStartDate = structDy.getDate("startdate");
            Date structEndDate = structDy.getDate("enddate");
            //结构有效期在组织有效期内
            if (structStartDate.compareTo(endDate) <= 0) {
                changedStructDys.add(structDy);
                //结构有效期比组织长，就更新为组织有效日期。
                if (structEndDate.after(endDate)) {
                    structDy.set("enddate", endDate);
                    break;
                }
            } 
        }
        if (!changedStructDys.isEmpty()) {
            TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), changedStructDys.toArray(new DynamicObject[0]));
        }
        // This test and the next compare the old and new earliest dates with the parent's first
        // date to pick the version layout used by change().
        if (HRDateTimeUtils.dayAfter(dbFirstbsed, parentOrgFirstbsed)
            && HRDateTimeUtils.dayBefore(currentFirstbsed, parentOrgFirstbsed)) {
                return "2";
            }
        if (HRDateTimeUtils.dayAfter(dbFirstbsed, parentOrgFirstbsed)
            && (HRDateTimeUtils.dayAfter(currentFirstbsed, parentOrgFirstbsed)
        || HRDateTimeUtils.dayEquals(currentFirstbsed, parentOrgFirstbsed))) {
            return "3";
        }
        return "0";
    }

    /**
     * Queries the current versions (iscurrentversion = "1") whose boid is the parent's, the
     * company's or the org's own, and keys them by boid; if two rows share a boid, the first one
     * read is kept.
     */
    public static Map<Long, DynamicObject> getCurrentOrgDyByBoIds(DynamicObject reviseDy) {
        List<Long> orgBoIds = new ArrayList<>();
        orgBoIds.add(reviseDy.getLong("parentorg.boid"));
        orgBoIds.add(reviseDy.getLong("belongcompany.boid"));
        orgBoIds.add(reviseDy.getLong("boid"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and("boid", "in", orgBoIds);
        DynamicObject[] dynamicObjectArray = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(dynamicObjectArray)
            .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(),(v1,v2) -> v1));
    }

    /**
     * 业务日志组装
     */
    private ReviseLogEntity buildReviseLogEntity() {
        // Only the admin org entity is logged, so entries for every other key in resultMap are
        // skipped.
        List<String> entityList = Collections.singletonList(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        List<ReviseLogVO> logList = new ArrayList<>(10);
        DynamicObject reviseDy = this.model.getDy();
        Date startDate = reviseDy.getDate("bsed");
        for (Map.Entry<String, List<DynamicObject>> entry : resultMap.entrySet()) {
            // 只记录行政组织实体的日志
            if (!entityList.contains(entry.getKey())) {
                continue;
            }
            List<DynamicObject> dyList = entry.getValue();
            if (AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey().equals(entry.getKey())) {
                // Keeps only the rows for the revised record's id and orders them by bsed, giving
                // one log row per version period in date order.
                dyList = dyList.stream().filter(dy -> dy.getLong("id") == reviseDy.getLong("id")).collect(Collectors.toList());
                dyList.sort(Comparator.comparing(o -> o.getDate("bsed")));
            } else {
                dyList = getContainStartDateDy(startDate, dyList);
            }
            logList.addAll(buildLogList(dyList, this.model.getHisDy(entry.getKey()), entry.getKey()));
        }
        return new ReviseLogEntity(reviseDy, eventId, logList);
    }

    /**
     * 日志实体
     */
    private ReviseLogEntity getReviseLogEntity(ReviseLogEntity entity, DynamicObject[] afterVersions) {
        ReviseLogVO newVo = null;
        List<ReviseLogVO> logList = new ArrayList<>(10);
        for (int i = 0; i < entity.getReviseLogList().size(); i++){
            ReviseLogVO vo = entity.getReviseLogList().get(i);
            if (vo.getEntityName().equals(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey())){
                newVo = new ReviseLogVO(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), vo.getBeforeDy(), afterVersions[0]);
                logList.add(newVo);
            }else {
                logList.add(entity.getReviseLogList().get(i));
            }
        }
        ReviseLogEntity entityLog = new ReviseLogEntity(entity.getReviseDy(), entity.getEventId(), logList);
        return entityLog;
    }

    /**
     * 创建数据版本
     */
    private DynamicObject[] change(DynamicObject reviseDy, String flag) {
        HrApiResponse<HisCreateVersionReturnData> hrApiResponse;
        HisCreateVersionParam hisCreateVersionParam= new HisCreateVersionParam();
        List<DynamicObject> dataList = new ArrayList<>();
        hisCreateVersionParam.setEntityNumber(reviseDy.getDynamicObjectType().getName());
        // Case "2" creates two versions: one running from the parent's first date to bsled under
        // the parent, and one running from firstbsed to the day before the parent's first date
        // with no parent and a root-style number and sort code.
        if ("2".equals(flag)) {
            DynamicObject parentOrg = reviseDy.getDynamicObject("parentorg");
            Date parentOrgFirstbsed = HRDateTimeUtils.truncateDate(parentOrg.getDate("firstbsed"));
            DynamicObject parentVersionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,parentVersionDy);
            parentVersionDy.set("bsled", reviseDy.getDate("bsled"));
            parentVersionDy.set("bsed", parentOrgFirstbsed);
            dataList.add(parentVersionDy);
            hisCreateVersionParam.setDataList(dataList);
            // hrApiResponse keeps this first call's result, so the versions returned and updated
            // after the branches come from this call, not from the second one.
            hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!hrApiResponse.isSuccess()) {
                throw new KDBizException(hrApiResponse.getErrorMessage());
            }
            DynamicObject childVersionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,childVersionDy);
            childVersionDy.set("bsled", HRDateTimeUtils.addDay(parentOrgFirstbsed,-1L));
            childVersionDy.set("bsed", reviseDy.getDate("firstbsed"));
            childVersionDy.set("structlongnumber", reviseDy.getString("structnumber"));
            String[] sortcodeArray = reviseDy.getString("sortcode").split("!");
            childVersionDy.set("sortcode", sortcodeArray[sortcodeArray.length - 1]);
            childVersionDy.set("parentorg", null);
            dataList.clear();
            dataList.add(childVersionDy);
            hisCreateVersionParam.setDataList(dataList);
            HrApiResponse<HisCreateVersionReturnData> secondApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!secondApiResponse.isSuccess()) {
                throw new KDBizException(secondApiResponse.getErrorMessage());
            }
        } else if ("3".equals(flag) || "1".equals(flag)) {
            DynamicObject versionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,versionDy);
            versionDy.set("bsled", reviseDy.getDate("bsled"));
            versionDy.set("bsed", reviseDy.getDate("firstbsed"));
            dataList.add(versionDy);
            hisCreateVersionParam.setDataList(dataList);
            hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!hrApiResponse.isSuccess()) {
                throw new KDBizException(hrApiResponse.getErrorMessage());
            }
        } else if ("4".equals(flag) ) {
            DynamicObject firstVersionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,firstVersionDy);
            firstVersionDy.set("bsled", HRDateTimeUtils.addDay(reviseDy.getDate("bsed"),-1L));
            firstVersionDy.set("bsed", reviseDy.getDate("firstbsed"));
            firstVersionDy.set("structlongnumber", reviseDy.getString("structnumber"));
            String[] sortcodeArray = reviseDy.getString("sortcode").split("!");
            firstVersionDy.set("sortcode", sortcodeArray[sortcodeArray.length - 1]);
            firstVersionDy.set("parentorg", null);
            dataList.add(firstVersionDy);
            hisCreateVersionParam.setDataList(dataList);
            hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!hrApiResponse.isSuccess()) {
                throw new KDBizException(hrApiResponse.getErrorMessage());
            }
            DynamicObject currentVersionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,currentVersionDy);
            dataList.clear();
            dataList.add(currentVersionDy);
            hisCreateVersionParam.setDataList(dataList);
            hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!hrApiResponse.isSuccess()) {
                throw new KDBizException(hrApiResponse.getErrorMessage());
            }
        } else {
            // Case "0" and any other value create one version with the record's own dates.
            DynamicObject versionDy = new DynamicObject(reviseDy.getDynamicObjectType());
            HRDynamicObjectUtils.copy(reviseDy,versionDy);
            dataList.add(versionDy);
            hisCreateVersionParam.setDataList(dataList);
            hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
            if (!hrApiResponse.isSuccess()) {
                throw new KDBizException(hrApiResponse.getErrorMessage());
            }
        }
        HisCreateVersionReturnData hisCreateVersionReturnData = (HisCreateVersionReturnData) hrApiResponse.getData();
        // Current versions are dropped, so only the historical versions created by this call are
        // returned and updated.
        DynamicObject[] afterVersionDys = hisCreateVersionReturnData.getDataList().stream()
                .filter(dyn -> !dyn.getBoolean("iscurrentversion"))
                .toArray(DynamicObject[]::new);
        List<Long> afterVersionIds = Lists.newArrayListWithExpectedSize(afterVersionDys.length);
        for (DynamicObject afterVersionDy : afterVersionDys) {
            afterVersionIds.add(afterVersionDy.getLong("id"));
            afterVersionDy.set("firstbsed", reviseDy.get("firstbsed"));
        }
        //同批次版本，更新最早生效日期。
        HRBaseServiceHelper helper = new HRBaseServiceHelper(reviseDy.getDynamicObjectType().getName());
        DynamicObject[] dbAfterVersionDys = helper.loadDynamicObjectArray(afterVersionIds.toArray());
        for (DynamicObject dbAfterVersionDy : dbAfterVersionDys) {
            dbAfterVersionDy.set("firstbsed", reviseDy.get("firstbsed"));
        }
        helper.save(dbAfterVersionDys);
        return afterVersionDys;
    }

    private void beforeReviseExtend() {
        // Binds the extension point; the default implementation is used when no plugin is
        // registered, and callReplace runs the plugin with the admin org rows taken from
        // resultMap.
        PluginProxy<IOrgReviseServiceExtPlugin> extendPluginProxy = PluginProxy.create(new DefaultOrgReviseServiceExtend(), IOrgReviseServiceExtPlugin.class,
            "kd.hr.homs.business.service.orgfast.revise.OrgReviseService.revise");
        extendPluginProxy.callReplace(given -> {
            IOrgReviseServiceExtPlugin plugin = given;
            LOGGER.info(String.format("proxy plugin: %s", plugin.getClass()));
            LOGGER.info("before callReplace beforeReviseExtend");
            OrgReviseServiceEventArgs args = new OrgReviseServiceEventArgs();
            args.setAdminOrgList(resultMap.get(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
            plugin.beforeSaveAdminOrg(args);
            LOGGER.info("after callReplace beforeReviseExtend");
            return null;
        });
    }

    /**
     * 根据不同的组织修订信息进行计算处理
     */
    private void execute() {
        // Must run before mergeData, because the handlers write the result maps that mergeData
        // reads from the model.
        for (IOrgReviseHandler handler : list) {
            if (!handler.isChanged(this.model)) {
                continue;
            }
            handler.execute(this.model);
        }
        // Defaults are applied after the main handlers and before the sub-version handler runs.
        setDefaultValue();
        IOrgReviseHandler handler = new OrgSubReviseHandler();
        if (handler.isChanged(this.model)) {
            handler.execute(this.model);
        }
    }

    /**
     * 获取包含修订日期的版本数据
     */
    private List<DynamicObject> getContainStartDateDy(Date startDate, List<DynamicObject> dyList) {
        // Both ends are inclusive: a row from day 1 to day 31 is kept for a start date on day 1,
        // day 15 or day 31.
        return dyList.stream()
                .filter(dy -> dy.getDate("bsed").compareTo(startDate) <= 0 &&
                        dy.getDate("bsled").compareTo(startDate) >= 0).collect(Collectors.toList());
    }

    /**
     * 组装日志列表入参
     */
    private List<ReviseLogVO> buildLogList(List<DynamicObject> list, DynamicObject hisDy, String entityName) {
        // Every log row built here shares the same history record as its "before" object.
        List<ReviseLogVO> logList = new ArrayList<>(list.size());
        for (DynamicObject dy : list) {
            logList.add(new ReviseLogVO(entityName, hisDy, dy));
        }
        return logList;
    }

    /**
     * 修订完事后动作
     */
    public void afterRevise() {
        // Must be called on the same instance after revise(), because dealOrgFullName reads the
        // structure rows that revise() collected.
        timeLogger.start();
        timeLogger.check("send change msg");
        dealOrgFullName();
    }

    /**
     * 默认值处理
     */
    private void setDefaultValue() {
        // Finds the handler result for the revised record's id; when no handler produced one,
        // nothing is set.
        DynamicObject newDy = this.model.getResultDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), this.model.getDy().getLong("id"));
        if (newDy != null) {
            newDy.set("companychangetype", AdminOrgConstants.CompanyChangeType.NO_CHANGE.code());
        }
    }

    /**
     * 同步组织主数据
     */
    private void synOrgUnit(DynamicObject newOrgDy) {
        List<String> propertiesList = Arrays.asList("number", "name");
        // Sync runs when the parent changed or when number or name differ between the history
        // record and the new record.
        if (this.model.isParentChanged()
            || OrgChgUtil.getChangeProperties(this.model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()), newOrgDy, propertiesList).size() > 0) {
            OrgUnitHelper.syncOrgUpdate(new DynamicObject[]{newOrgDy});
        }
    }

    /**
     * 同步新/老策略
     */
    private void synStrategy(DynamicObject newOrgDy) {
        // 修改策略时，需要针对修改前策略中的组织进行迁移
        DynamicObject oldDy = this.model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        // Receives both the pre-revision record and the new one so that the strategy change can
        // account for the org's previous values.
        OrgStrategyHelper.changeStrategyModify(oldDy, newOrgDy);
    }

    /**
     * 合并子版本数据
     */
    private Map<String, List<DynamicObject>> mergeData() {
        Map<String, List<DynamicObject>> orgMap = this.model.getResultMap();
        Map<String, List<DynamicObject>> subOrgMap = this.model.getSubResultMap();
        // Without sub-version results the main result map is returned as is, with no copy made.
        if (CollectionUtils.isEmpty(subOrgMap)) {
            return orgMap;
        }
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(8);
        // 行政组织与组织结构实体走特殊合并处理，其余实体直接取主版本数据
        String entityName = AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey();
        resultMap.put(entityName, mergeData(orgMap.get(entityName), subOrgMap.get(entityName)));
        entityName = AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey();
        // The structure key is added only when merging leaves rows, so an empty entry never
        // appears in the result.
        List<DynamicObject> list = mergeData(orgMap.get(entityName), subOrgMap.get(entityName));
        if (!CollectionUtils.isEmpty(list)) {
            resultMap.put(entityName, list);
        }
        List<String> entityList = Arrays.asList(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
        // Entities other than admin org and structure take the main version's rows unchanged.
        for (Map.Entry<String, List<DynamicObject>> entry : orgMap.entrySet()) {
            if (entityList.contains(entry.getKey())) {
                continue;
            }
            resultMap.put(entry.getKey(), entry.getValue());
        }
        return resultMap;
    }

    /**
     * 明细类合并子版本数据
     */
    private List<DynamicObject> mergeData(List<DynamicObject> list, List<DynamicObject> subList) {
        if (CollectionUtils.isEmpty(subList)) {
            return list;
        }
        if (CollectionUtils.isEmpty(list)) {
            return subList;
        }
        // The grouping is built before the loop, so rows appended to subList during the loop never
        // change these lookups.
        Map<Long, List<DynamicObject>> subMap = subList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("id")));
        for (DynamicObject itemDy : list) {
            List<DynamicObject> dyList = subMap.get(itemDy.getLong("id"));
            if (CollectionUtils.isEmpty(dyList)) {
                subList.add(itemDy);
                continue;
            }
            splitData(itemDy, dyList, subList);
        }
        return subList;
    }

    /**
     * Sub-version rows keep their periods; a main row that overlaps any of them contributes only
     * the ranges left after subtracting every sub row's range, each range as its own copy carrying
     * the original id, while a main row with no overlap is added whole.
     */
    private void splitData(DynamicObject itemDy, List<DynamicObject> dyList, List<DynamicObject> subList) {
        LocalDateRange itemDateRange = LocalDateRangeUtils.getEffectRange(itemDy);
        if (dyList.stream().anyMatch(dy -> itemDateRange.overlaps(LocalDateRangeUtils.getEffectRange(dy)))) {
            List<LocalDateRange> dateRangeList = new ArrayList<>(dyList.size());
            dyList.forEach(dy -> dateRangeList.add(LocalDateRangeUtils.getEffectRange(dy)));
            List<LocalDateRange> subtractList = itemDateRange.subtract(dateRangeList);
            for (LocalDateRange dateRange : subtractList) {
                DynamicObject newDy = new DynamicObject(itemDy.getDynamicObjectType());
                HRDynamicObjectUtils.copy(itemDy, newDy);
                LocalDateRangeUtils.setEffectRange(newDy, dateRange);
                newDy.set("id", itemDy.get("id"));
                subList.add(newDy);
            }
        } else {
            subList.add(itemDy);
        }
    }

    /**
     * 组织名称、层级或结构变化时，更新组织及下级组织的全称
     */
    public void dealOrgFullName() {
        // Stays empty when no full name change is needed, which sends control to the cleanup
        // branch below.
        Set<Long> updateOrgIds = Sets.newHashSetWithExpectedSize(0);
        boolean needChangeFullName = false;
        DynamicObject reviseDy = this.model.getDy();
        if (changedStructDys.isEmpty()) {
            DynamicObject hisDy = this.model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
            OrgFullNameServiceWrapper orgFullNameServiceWrapper = new OrgFullNameServiceWrapper();
            // Without a structure change, full names are rebuilt only when the name changed or
            // when the org level check gives different answers for the revised and history
            // records.
            if (this.model.isNameChanged() || orgFullNameServiceWrapper.validOrgLevelDy(reviseDy) != orgFullNameServiceWrapper.validOrgLevelDy(hisDy)) {
                needChangeFullName = true;
            }
        } else {
            needChangeFullName = true;
        }
        if (needChangeFullName) {
            // Collects the revised org and its descendants in the admin org structure, since their
            // full names depend on this org's name and position.
            updateOrgIds = OrgStructHelper.getAllChildOrgIds(Lists.newArrayList(reviseDy), AdminOrgConstants.ADMINORG_STRUCT);
        }
        if (!updateOrgIds.isEmpty()) {
            OrgFullNameHelper.dispatchUpdateOrgFullNameJob(updateOrgIds);
        } else {
            // 清理组织长名称字段
            OrgHelper.cleanOrgHisFields(Lists.newArrayList(reviseDy), false, Lists.newArrayList("fullname", "structfullname"));
        }
    }

}
