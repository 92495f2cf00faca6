/*
 * Static helpers for the batch administrative-organization change bill and its org-chart pages.
 * They open modal forms such as the org tree picker, the add, info and parent entry editors, and
 * the split and merge editors, passing the bill id, the effective date and the bill's validation
 * strings as custom parameters. The homs_batchorgentity staging table holds one row per bill and
 * org, with a mergesplitstatus of "0" (to save), "1" (to delete) or "2" (saved); the query, add
 * and delete methods manage that lifecycle. dealUnSaveAndDeleteData promotes the pending rows and
 * fills two id sets, and delAndAddEntry then uses those sets to rebuild the bill's add, parent,
 * info and disable grids. Tree nodes, change types and merge checks take values from pending
 * staging rows first and fall back to the bill's own entry grids.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.batchbill.service.impl.OrgBatchBillConverter;
import kd.hr.homs.business.domain.batcheffect.strategy.impl.AdminOrgBatchViewStrategyContext;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillSaveHelper;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgCubeTreeNode;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 行政组织图谱BaseHelper
 */
public class AdminOrgBatchChartBaseHelper {

    /**
     * Shared by every staging-table query, save and delete in this class; rows are always scoped
     * by billid and adminorg and told apart by mergesplitstatus.
     */
    public static HRBaseServiceHelper HOMS_BATCHORGENTITY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");

    public static HRBaseServiceHelper HAOS_ADMINORGDETAIL_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * 初始化变动场景与变动原因
     * @param view
     * @param changeTypeId 变动类型id
     * @param orgId 组织行政组织id
     */
    public static void initChangeSceneAndReason(IFormView view, Long changeTypeId, Long orgId){
        // Returns at once when the bill already has a change scene, so a scene the user picked is
        // never replaced by the automatic choice below.
        DynamicObject changeSceneDy = view.getModel().getDataEntity().getDynamicObject("changescene");
        if(changeSceneDy != null){
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
        // Candidate scenes must have status C, be enabled, belong to the given change type, be
        // visible to the business org under base-data rules, and not be the CHANGE_SCENE_ENABLE
        // scene.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and("enable", "=", '1');
        filter.and("orgchangetype.id", "=", changeTypeId);
        filter.and(BaseDataHelper.getBaseDataFilter("haos_changescene", orgId));
        filter.and("id", "!=", OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE);
        DynamicObject[] changeSceneDys = serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
        // A scene is chosen only when exactly one candidate matches. With zero or several,
        // changeSceneDy stays null and the reason field is locked below; for example, two matching
        // scenes leave both fields empty.
        if (changeSceneDys.length == 1) {
            changeSceneDy = changeSceneDys[0];
        }
        if(changeSceneDy == null){
            // The reason depends on the scene, so without a scene the user cannot pick a reason
            // either.
            view.setEnable(Boolean.FALSE, new String[] {"changereason"});
            return;
        }
        // The scene is written before the reason because the reason is derived from this scene's
        // allowed-reason list.
        view.getModel().setValue("changescene", changeSceneDy);
        initChangeReasonByChangeScene(view.getModel(), changeSceneDy, orgId);
    }

    /**
     * 根据变动场景设置变动原因(当且仅当只有一个变动原因时才设置)
     * @param model
     * @param changeSceneDy
     * @param orgId 组织id
     */
    public static void initChangeReasonByChangeScene(IDataModel model, DynamicObject changeSceneDy, Long orgId) {
        // changereason on the scene is a multi-select base-data collection; each element points at
        // a reason through fbasedataid.
        DynamicObjectCollection col = changeSceneDy.getDynamicObjectCollection("changereason");
        // Fills the field only when the scene allows exactly one reason. With zero or several, the
        // model is left untouched, so the user must choose.
        if(col.size() != 1){
            return;
        }
        // Queries the reason again so that it is used only if it still has status C, is enabled
        // and is visible to the org; if no row matches, the field stays empty.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and("enable", "=", '1');
        filter.and(BaseDataHelper.getBaseDataFilter("haos_orgchangereason", orgId));
        filter.and("id", "=", col.get(0).getLong("fbasedataid.id"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgchangereason");
        DynamicObject changeReasonDy = helper.queryOne(new QFilter[] {filter});
        if (changeReasonDy != null) {
            model.setValue("changereason", changeReasonDy);
        }
    }

    /**
     * 获取行政组织树ListShowParameter，按生效日期筛选组织
     * @param newOrgSet
     * @param excludeOrgSet
     * @param orgId
     * @param effectDate
     * @return ListShowParameter
     */
    public static ListShowParameter getListShowParameter(Set<Long> newOrgSet, Set<Long> excludeOrgSet,
            Long orgId, Date effectDate) {
        // 界面参数
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens the tree F7 list as a fixed-size modal in lookup mode, so the picked rows come
        // back to the caller's close callback.
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setFormId("haos_adminorgtemptreef7");
        listShowParameter.setBillFormId("haos_adminorgbatch");
        listShowParameter.setCaption(ResManager.loadKDString("行政组织", "AdminorgFastChgPlugin_9", "odc-homs-formplugin"));
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("1000px");
        cssValue.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
        // 以选择模式打开
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        // Permission checks on the list are switched on here, on top of the explicit permission
        // filter that addOrgFilter adds.
        listShowParameter.setHasRight(true);
        // The list is the live filter list of this show parameter, so everything addOrgFilter
        // appends applies when the form opens.
        List<QFilter> filterList = listShowParameter.getListFilterParameter().getQFilters();
        // 过滤启用和当前版本、非虚拟组织,组织权限过滤
        addOrgFilter(filterList, newOrgSet, excludeOrgSet, orgId, effectDate);
        // The filters are complete by this point; the caller only has to show the returned
        // parameter.
        listShowParameter.setShowApproved(false);
        return listShowParameter;
    }

    /**
     * 初始化行政组织树过滤条件对象
     * @param filterList 过滤条件对象
     * @param newOrgSet 新增组织id
     * @param excludeOrgSet 排除组织id
     * @param orgId 业务组织id
     * @param effectDate 单据生效日期
     */
    private static void addOrgFilter(List<QFilter> filterList, Set<Long> newOrgSet,Set<Long> excludeOrgSet, Long orgId, Date effectDate){

        // Enabled and non-virtual rows are required for every org, including orgs created in this
        // bill, because these two filters get no OR branch.
        filterList.add(new QFilter("enable", "=", "1"));
        filterList.add(new QFilter("isvirtualorg", "=", Boolean.FALSE));

        // 行政组织权限过滤
        QFilter authFilter = null;
        // Looks up org permissions by a fixed permission item id. A null result or all-org rights
        // adds no permission filter; otherwise rows are limited by boid to the permitted orgs.
        AuthorizedOrgResult permResult = AdminOrgBatchChgHelper.getOrgAuthByPermItemId("47156aff000000ac");
        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
        }

        // Excluded ids are removed with a plain NOT IN that has no exception for new orgs.
        if(!CollectionUtils.isEmpty(excludeOrgSet)){
            QFilter disableOrgFilter = new QFilter("id", "not in", excludeOrgSet);
            filterList.add(disableOrgFilter);
        }
        // Only versions whose data status is effecting or to-be-effective are kept, unless they
        // are new orgs of this bill (see the OR branch below).
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()));
        // An empty effective date falls back to today truncated to midnight, so 15:30 becomes
        // 00:00 of the same day and the range check compares whole days.
        Date effDate = HRObjectUtils.isEmpty(effectDate) ? DateUtils.truncate(new Date(), Calendar.DATE) : effectDate;
        // bsed <= effDate <= bsled keeps only versions valid on the effective date; new orgs must
        // pass this range as well.
        filterList.add(new QFilter("bsed", "<=", effDate));
        filterList.add(new QFilter("bsled", ">=", effDate));
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "0");
        // Ids of orgs created in this bill are ORed into the permission, data-status, status and
        // current-version filters. Such orgs can appear even when they fail those four, but they
        // must still pass the enable, virtual, exclusion, date and base-data filters.
        if(!CollectionUtils.isEmpty(newOrgSet)){
            QFilter newOrgFilter = new QFilter("id", "in", newOrgSet);
            if (authFilter != null) {
                authFilter.or(newOrgFilter);
            }
            dataStatusFilter.or(newOrgFilter);
            statusFilter.or(newOrgFilter);
            isCurrentVersion.or(newOrgFilter);
        }
        // The OR branches have to be attached before these filters are added, otherwise the
        // new-org exceptions would not be part of the list filters.
        filterList.add(dataStatusFilter);
        filterList.add(statusFilter);
        filterList.add(isCurrentVersion);
        if (authFilter != null) {
            filterList.add(authFilter);
        }
        // 按传入的业务组织过滤基础数据
        QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail",
             Collections.singletonList(orgId));
        filterList.add(baseDataFilter);
    }

    /**
     * 构建组织停用动态实体对象
     * @param dy
     * @param billId 单据id
     */
    public static void buildDisableEntityDy(DynamicObject dy, Long billId){
        // 停用组织变动场景和变动原因
        Long adminOrgId = dy.getDynamicObject("adminorg").getLong("id");
        // dy must carry an adminorg reference with id and boid. Basic info is looked up by the
        // version id, and cooperation data is looked up by boid.
        Long boId = dy.getDynamicObject("adminorg").getLong("boid");
        DynamicObject org = dy.getDynamicObject("org");
        HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        DynamicObject entityDy = batchOrgEntityHelper.generateEmptyDynamicObject();
        List<Long> boIdList = Collections.singletonList(boId);
        Map<Long, DynamicObject> orgId2BasicInfoDynMap =
            AdminOrgBatchChgHelper.getOrgId2BasicInfoDynMapByIds(Collections.singletonList(adminOrgId));
        Map<Long, List<DynamicObject>> orgBoId2CoopDynsMap = AdminOrgBatchChgHelper.getOrgId2CoopDynsMap(boIdList);
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        // The basic-info row for the version id is expected to exist; its parent is then swapped
        // for the historical parent object before the entry is assembled.
        DynamicObject baseInfoDy = orgId2BasicInfoDynMap.get(adminOrgId);
        // Only a non-empty parent id is replaced; an org without a parent keeps the value it had.
        if(!HRObjectUtils.isEmpty(baseInfoDy.getLong("parentorg.id"))){
            DynamicObject parentOrg = AdminOrgBatchChgHelper.getHisDynamicObject(baseInfoDy.getLong("parentorg.id"));
            baseInfoDy.set("parentorg", parentOrg);
        }
        // assembleSaveEntryDyn fills the org fields first, and the bill-specific fields set below
        // then overwrite or extend them.
        helper.assembleSaveEntryDyn(entityDy, adminOrgId, baseInfoDy, orgBoId2CoopDynsMap.get(boId));
        entityDy.set("billid", billId);
        entityDy.set("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE);
        entityDy.set("changescene", dy.get("changescene"));
        entityDy.set("changereason", dy.get("changereason"));
        entityDy.set("changedescription", dy.get("changedescription"));
        // The row is stored as to-save ("0"), so it stays pending until dealUnSaveAndDeleteData
        // promotes it to saved.
        entityDy.set("mergesplitstatus", "0");
        entityDy.set("org", org);
        entityDy.set("adminorgboid", boId);
        // Saved to the database at once, independent of the bill model, so later pending-row
        // queries see this disable entry.
        batchOrgEntityHelper.save(new DynamicObject[] {entityDy});
    }

    /**
     * 获取组织树节点
     * @param list 己选行政组织集合
     * @param view 请求视图，取组织集合和已保存的数据
     * @return 组织树节点集合
     */
    public static List<OrgCubeTreeNode> getOrgNodes(List<DynamicObject> list, IFormView view) {
        // Empty or null input returns an empty list without running any query.
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        // getDataEntity(true) makes sure the entry grids are loaded, because convertEntryToMap
        // reads them.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        Set<Long> orgIdSet = list.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
        // Pending rows (to save or to delete) for the listed orgs are read from staging so that
        // they can take priority over the grids.
        DynamicObject[] unSaveAndDeleteDataArr =
            getUnSaveAndDeleteData(dataEntity.getLong("id"), orgIdSet, "adminorg,changetype,mergesplitstatus,name");
        // Keyed by adminorg id as a string to match item ids; when one org has several pending
        // rows, the first one is kept.
        Map<String, DynamicObject> unSaveAndDeleteDataMap =
            Arrays.stream(unSaveAndDeleteDataArr).collect(Collectors.toMap(data -> data.getString("adminorg.id"), data -> data, (x, y) -> x));
        Map<String, Map<String, String>> map = convertEntryToMap(dataEntity);
        List<OrgCubeTreeNode> nodeList = list.stream().map(item -> {
            String id = item.getString("id");
            OrgCubeTreeNode node = new OrgCubeTreeNode(id, item.getString("name"));
            // Every node is marked as mergeable or splittable and as permitted; this helper never
            // sets a value other than "1".
            node.setMergeOrSplit("1");
            node.setHasPermission("1");
            // A pending staging row wins over the bill grids. A to-delete row returns the node
            // with its list name and no change type, even when the grids hold an entry; for
            // example, an org with a to-delete row and an info entry shows no change.
            if (unSaveAndDeleteDataMap.containsKey(id)) {
                DynamicObject unSaveAndDeleteData = unSaveAndDeleteDataMap.get(id);
                String mergeSplitStatus = unSaveAndDeleteData.getString("mergesplitstatus");
                // Only to-save rows carry a new name and change type onto the node.
                if (HRStringUtils.equals(mergeSplitStatus, "0")) {
                    // 变更名称
                    node.setText(unSaveAndDeleteData.getString("name"));
                    node.setChangeType(ChangeTypeEnum.getNumberById(unSaveAndDeleteData.getLong("changetype.id")));
                }
                return node;
            }
            // Orgs without a pending row take the name, old name and change-type number from the
            // bill's grid entries.
            if (map.containsKey(id)) {
                Map<String, String> infoMap = map.get(id);
                node.setText(infoMap.get("name"));
                node.setOldName(infoMap.get("beforename"));
                node.setChangeType(infoMap.get("changetype"));
            }
            return node;
        }).collect(Collectors.toList());
        Date date = new Date();
        // The node list is enriched with org information as of the current time, not the bill's
        // effective date.
        AdminOrgMagicHelper.setOrgInfo(nodeList, date);
        return nodeList;
    }

    /**
     * 将分录实体(新增、上级、信息、停用)转换成Map
     * @param dataEntity
     * @return
     */
    private static Map<String, Map<String, String>> convertEntryToMap(DynamicObject dataEntity) {
        // Grids are walked in this order, and a later grid overwrites an earlier one for the same
        // org, so the disable grid wins over parent or info.
        List<String> entryNamePrefixList = Arrays.asList("add", "parent", "info", "disable");
        Map<String, Map<String, String>> map = new HashMap<>();
        entryNamePrefixList.forEach(prefix -> {
            DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("entryentity_" + prefix);
            entities.forEach(entity -> {
                String oldName = "";
                String orgId;
                // The add grid stores the new org's id directly in add_adminorg instead of a
                // reference, so there is no .id suffix and no old name; beforename stays "".
                if (HRStringUtils.equals(prefix, "add")) {
                    orgId = entity.getString("add_adminorg");
                } else {
                    orgId = entity.getString(prefix + "_adminorg.id");
                    oldName = entity.getString(prefix + "_adminorg.name");
                }
                String name;
                // The disable grid has no name field of its own, so the referenced org's current
                // name is used as the new name.
                if (HRStringUtils.equals(prefix, "disable")) {
                    name = entity.getString(prefix + "_adminorg.name");
                } else {
                    name = entity.getString(prefix + "_name");
                }
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("name", name);
                infoMap.put("beforename", oldName);
                infoMap.put("changetype", ChangeTypeEnum.getNumberById(entity.getLong(prefix + "_changetype.id")));
                // Keys are org id strings, so they match the string ids used by getOrgNodes; the
                // last write per key wins.
                map.put(orgId, infoMap);
            });
        });
        return map;
    }

    /**
     * 调用前端方法，实现合并组织数据初始化
     * @param list
     * @param targetOrg
     * @param view
     * @param eventName
     */
    public static void initOrgMerge(List<DynamicObject> list, DynamicObject targetOrg, IFormView view, String eventName) {
        // Nodes are built from the parent view because the bill model whose entries and id are
        // read lives there, not in this view.
        List<OrgCubeTreeNode> nodeList = getOrgNodes(list, view.getParentView());
        // A null target gives a null target node; otherwise the first node of a one-item list is
        // used.
        OrgCubeTreeNode targetOrgNode =
            targetOrg == null ? null : getOrgNodes(Collections.singletonList(targetOrg), view.getParentView()).stream().findAny().orElse(null);
        setMergeCustomData(nodeList, targetOrgNode, view, eventName);
    }


    /**
     * 组装合并组织数据，并设置给前端
     * @param nodeList
     * @param targetOrgNode
     * @param view
     * @param eventName
     */
    private static void setMergeCustomData(List<OrgCubeTreeNode> nodeList, OrgCubeTreeNode targetOrgNode, IFormView view, String eventName) {
        // Splits nodes by whether their change type equals the disable number. groupingBy creates
        // only keys that occur, so either list can be null when no node falls in that group.
        Map<Boolean, List<OrgCubeTreeNode>> map = nodeList.stream()
            .collect(Collectors.groupingBy(node -> HRStringUtils.equals(node.getChangeType(), ChangeTypeEnum.DISABLE.getNumber()), Collectors.toList()));
        List<OrgCubeTreeNode> reservedAfterMergeList = map.get(Boolean.FALSE);
        List<OrgCubeTreeNode> disableAfterMergeList = map.get(Boolean.TRUE);
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> mergeData = new HashMap<>();
        // Null lists are put into the payload as they are; the front end receives them as missing
        // groups.
        mergeData.put("reservedAfterMerge", reservedAfterMergeList);
        mergeData.put("disableAfterMerge", disableAfterMergeList);
        mergeData.put("targetOrg", targetOrgNode);
        mergeData.put("changeTypeVo", AdminOrgMagicHelper.getOrgChangeTypeVo());
        data.put("data", mergeData);
        data.put("eventName", eventName);
        // The payload always reports init status with code 200 and no error message; the same
        // eventName is echoed back for the front end.
        data.put("eventStatus", "init");
        data.put("code", "200");
        data.put("errorMessage", "");
        // EDIT or VIEW is taken from the view's open status, so the front end can block edits on
        // read-only pages.
        data.put("viewStatus", getViewStatus(view));
        // Pushing data to the custom control is what triggers the front-end initialization.
        CustomControl customcontrol = view.getControl("customcontrolap");
        customcontrol.setData(data);
    }


    /**
     * 根据组织id获取需要保存的分录数据
     * @param billId 单据id
     * @param orgId 组织id
     * @param field 查询字段
     * @return 分录数据
     */
    public static DynamicObject getTeBeSaveDataByOrgId(Long billId, Long orgId, String field) {
        // Returns the to-save ("0") staging row of one org in this bill, or whatever queryOne
        // gives when none exists.
        return getDataByStatus(billId, orgId, field, "0");
    }


    /**
     * 根据组织id和分录数据操作状态获取数据
     * @param billId 单据id
     * @param orgId 组织id
     * @param field 查询字段
     * @param mergeSplitStatus 合并拆分状态 : "0"-待保存 "1"-待删除 "2"-已保存
     * @return 分录数据
     */
    private static DynamicObject getDataByStatus(Long billId, Long orgId, String field, String mergeSplitStatus) {
        // All three conditions are combined with AND, so the result is limited to one bill, one
        // status and one org.
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "=", mergeSplitStatus))
            .and(new QFilter("adminorg", "=", orgId));
        return HOMS_BATCHORGENTITY_HELPER.queryOne(field, filter.toArray());
    }

    /**
     * 根据单据id、组织id、查询字段、分录数据的合并拆分状态集合
     * 查询分录集合
     * @param billId 单据id
     * @param orgIdSet 组织id集合
     * @param selectFields 查询字段
     * @param statusList 合并拆分状态：'0'-待保存' '1'-待删除' '2'-已保存'
     * @return 分录集合
     */
    public static DynamicObjectCollection getEntryCol(Long billId, Set<Long> orgIdSet, String selectFields, List<String> statusList) {
        // An empty orgIdSet removes the org condition and returns the rows of every org in the
        // bill, unlike getUnSaveAndDeleteData, which returns nothing in that case.
        QFilter filter = new QFilter("billid", "=", billId);
        if (!CollectionUtils.isEmpty(orgIdSet)) {
            filter.and("adminorg", "in", orgIdSet);
        }
        filter.and("mergesplitstatus", "in", statusList);
        return HOMS_BATCHORGENTITY_HELPER.queryOriginalCollection(selectFields, filter.toArray());
    }


    /**
     * 根据单据id、组织id、查询字段
     * 查询待保存和待删除的分录数组
     * @param billId 单据id
     * @param orgIdSet 组织id集合
     * @param field 查询字段
     * @return 分录数组
     */
    public static DynamicObject[] getUnSaveAndDeleteData(Long billId, Set<Long> orgIdSet, String field) {
        // An empty org set short-circuits to an empty array, so callers can iterate the result
        // without a null check.
        if (CollectionUtils.isEmpty(orgIdSet)) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "in", Arrays.asList("0", "1")))
            .and(new QFilter("adminorg", "in", orgIdSet));
        return HOMS_BATCHORGENTITY_HELPER.query(field, filter.toArray());
    }

    /**
     * 根据单据id、组织id、查询字段
     * 查询待删除的分录数组
     * @param billId 单据id
     * @param orgIdSet 组织id集合
     * @param field 查询字段
     * @return 分录数组
     */
    public static DynamicObject[] getUnDeleteData(Long billId, Set<Long> orgIdSet, String field) {
        // Despite the name, only to-delete ("1") rows are returned, and an empty set gives an
        // empty array without a query.
        if (CollectionUtils.isEmpty(orgIdSet)) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "=", "1"))
            .and(new QFilter("adminorg", "in", orgIdSet));
        return HOMS_BATCHORGENTITY_HELPER.query(field, filter.toArray());
    }

    /**
     * 根据单据id、查询字段
     * 查询待保存和待删除的分录数组
     * @param billId 单据id
     * @param field 查询字段
     * @return 分录数组
     */
    public static DynamicObject[] getUnSaveAndDeleteData(Long billId, String field) {
        // Same status filter as the org-scoped overload, but over every org in the bill.
        QFilter filter =
            new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "in", Arrays.asList("0", "1")));
        return HOMS_BATCHORGENTITY_HELPER.query(field, filter.toArray());
    }


    /**
     * 根据单据id和组织id集合，删除待保存和待删除的分录数据
     * @param billId 单据id
     * @param orgId 组织id集合
     */
    public static void deleteUnSaveEntity(Long billId, Collection<Long> orgId) {
        // "!= 2" removes both to-save and to-delete rows of these orgs and keeps the saved ones;
        // an empty collection is a no-op.
        if (CollectionUtils.isEmpty(orgId)) {
            return;
        }
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "!=", "2"))
            .and(new QFilter("adminorg", "in", orgId));
        HOMS_BATCHORGENTITY_HELPER.deleteByFilter(filter.toArray());
    }


    /**
     * Deletes only the to-save ("0") staging rows of the given orgs in this bill and leaves
     * to-delete and saved rows alone; an empty collection is a no-op.
     */
    public static void deleteTobeAddEntity(Long billId, Collection<Long> orgId) {
        if (CollectionUtils.isEmpty(orgId)) {
            return;
        }
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "=", "0")).and(new QFilter("adminorg", "in", orgId));
        HOMS_BATCHORGENTITY_HELPER.deleteByFilter(filter.toArray());
    }

    /**
     * 根据单据id删除待保存或待删除的分录数据
     * @param billId 单据id
     */
    public static void deleteAllUnSaveEntity(Long billId) {
        // Reads the pending rows together with each org's status, because orgs whose status is A
        // may also need their master records removed afterwards.
        QFilter filter =
            new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "in", Arrays.asList("0", "1")));
        DynamicObjectCollection entityCol =
            HOMS_BATCHORGENTITY_HELPER.queryOriginalCollection("id,adminorg,adminorg.status", filter.toArray());
        if (CollectionUtils.isEmpty(entityCol)) {
            return;
        }
        Set<Long> idSet = new HashSet<>(entityCol.size());
        Set<Long> tmpOrgIdSet = new HashSet<>(entityCol.size());
        for (DynamicObject entityDy : entityCol) {
            idSet.add(entityDy.getLong("id"));
            // Only orgs whose status is A become candidates for master deletion; every pending row
            // is deleted regardless.
            if ("A".equals(entityDy.getString("adminorg.status"))) {
                tmpOrgIdSet.add(entityDy.getLong("adminorg"));
            }
        }
        // Pending rows are deleted by primary key before the check below, so that check sees only
        // the rows that remain.
        HOMS_BATCHORGENTITY_HELPER.delete(idSet.toArray(new Long[0]));
        // 删除孤儿版本
        if (!CollectionUtils.isEmpty(tmpOrgIdSet)) {
            // Orgs that still have a saved ("2") row in this bill are dropped from the candidates.
            // For example, if orgs 1 and 2 had pending rows and org 2 has a saved row, only org 1
            // goes to delAddMaster.
            filter = new QFilter("billid", "=", billId);
            filter.and("mergesplitstatus", "=", "2");
            filter.and("adminorg", "in", tmpOrgIdSet);
            DynamicObjectCollection col = HOMS_BATCHORGENTITY_HELPER.queryOriginalCollection("adminorg", filter.toArray());
            col.forEach(entity -> tmpOrgIdSet.remove(entity.getLong("adminorg")));
            if (!CollectionUtils.isEmpty(tmpOrgIdSet)) {
                AdminOrgBatchChgHelper.delAddMaster(new ArrayList<>(tmpOrgIdSet));
            }
        }
    }

    /**
     * 删除待删除的分录数据
     * @param billId 单据id
     * @param orgId 组织id
     */
    public static void deleteToDeleteEntity(Long billId, long orgId) {
        // Removes only the to-delete marker of one org; its to-save and saved rows stay.
        QFilter filter = new QFilter("billid", "=", billId).and(new QFilter("mergesplitstatus", "=", "1"))
            .and(new QFilter("adminorg", "=", orgId));
        HOMS_BATCHORGENTITY_HELPER.deleteByFilter(filter.toArray());
    }

    /**
     * 向分录实体中新增待删除的数据
     * @param billId 单据id
     * @param orgIdCol 组织id集合
     */
    public static void addToDeleteDataList(Long billId, Collection<Long> orgIdCol) {
        // Builds one to-delete ("1") row per org with index 0 and saves them in a single batch;
        // existing rows are not checked, so a marker is added even when one already exists.
        List<DynamicObject> dyList = new ArrayList<>(orgIdCol.size());
        for (Long orgId : orgIdCol) {
            DynamicObject deleteObj = HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
            deleteObj.set("billid", billId);
            deleteObj.set("mergesplitstatus", "1");
            deleteObj.set("adminorg", orgId);
            deleteObj.set("index", 0);
            dyList.add(deleteObj);
        }
        HOMS_BATCHORGENTITY_HELPER.save(dyList.toArray(new DynamicObject[0]));
    }

    /**
     * 向分录实体中新增待删除的数据
     * @param billId 单据id
     * @param orgId 组织id
     */
    public static void addToDeleteData(Long billId, long orgId) {
        // Single-org form of addToDeleteDataList: writes one to-delete marker with index 0.
        DynamicObject deleteObj = HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
        deleteObj.set("billid", billId);
        deleteObj.set("mergesplitstatus", "1");
        deleteObj.set("adminorg", orgId);
        deleteObj.set("index", 0);
        HOMS_BATCHORGENTITY_HELPER.saveOne(deleteObj);
    }

    /**
     * 打开新增页面(单个添加组织)
     * @param view
     * @param pluginName
     * @param closedCallBackEvent
     * @param mergeSplit
     * @return 组织单据动态属性信息
     */
    public static BillShowParameter openAddOrgPage(IFormView view, String pluginName, ClosedCallBackEvent closedCallBackEvent, String mergeSplit) {
        // When the previous dialog returned nothing, the cached lastTimeAddEntryId is cleared and
        // null is returned, so callers must check for null before showing the form.
        if (closedCallBackEvent.getReturnData() == null) {
            view.getPageCache().remove("lastTimeAddEntryId");
            return null;
        }
        // 打开界面参数
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("homs_batchorgentityadd");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The bill id and effective date come from the current view's model; the effective date
        // may be null.
        formShowParameter.setCustomParam("billid", view.getModel().getDataEntity().getLong("id"));
        formShowParameter.setCustomParam("billBsed", view.getModel().getDataEntity().getDate("effdt"));
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "add_org"));
        // The previous dialog's return value is passed on as a string under adminOrgTypeId.
        formShowParameter.setCustomParam("adminOrgTypeId", String.valueOf(closedCallBackEvent.getReturnData()));
        // A parent id is forwarded only when the page cache marks isList as "0"; otherwise the add
        // page gets no parent.
        if (HRStringUtils.equals("0", view.getPageCache().get("isList"))) {
            formShowParameter.setCustomParam("parentId", view.getPageCache().get("parentId"));
        }
        formShowParameter.setCustomParam("org", view.getModel().getDataEntity().getLong("org.id"));
        // The sequence for the new add entry is computed from the model's entries of the add
        // change type.
        int sequence = AdminOrgBatchChgHelper.getEntrySeq(view.getModel(), OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
        formShowParameter.setCustomParam("sequence", sequence);
        formShowParameter.setCustomParam("mergeSplit", mergeSplit);
        // The caller shows the form; the close callback reports back under "add_org".
        return formShowParameter;
    }

    /**
     * 打开行政组织树
     * @param page
     * @param closeId
     * @param orgList
     * @param dataEntity
     * @param pluginName
     * @param view
     */
    public static void openChartList(String page, String closeId, List<ChgOrgInfoDto> orgList, DynamicObject dataEntity, String pluginName,
            IFormView view) {
        // Default tree-opening entry point: openType "0" with a BillShowParameter, and no
        // view-only status is applied.
        openChartList(page, closeId, orgList, dataEntity, pluginName, view, "0");
    }

    /**
     * 打开行政组织树（停用）
     * @param page
     * @param closeId
     * @param orgList
     * @param dataEntity
     * @param pluginName
     * @param view
     */
    public static void openChartList4Disable(String page, String closeId, List<ChgOrgInfoDto> orgList, DynamicObject dataEntity, String pluginName,
        IFormView view) {
        // The disable variant uses a plain FormShowParameter and is the only overload that applies
        // view-only status before the shared setup runs.
        FormShowParameter formShowParameter = new FormShowParameter();
        setEntityStatus(formShowParameter,view);
        openChartList(page, closeId, orgList, dataEntity, pluginName, view, "0", formShowParameter);
    }

    /**
     * Same as the default overload with a caller-chosen openType; it uses a new BillShowParameter
     * and applies no view-only status.
     */
    public static void openChartList(String page, String closeId, List<ChgOrgInfoDto> orgList, DynamicObject dataEntity, String pluginName,
            IFormView view, String openType) {
        openChartList(page, closeId, orgList, dataEntity, pluginName, view, openType, new BillShowParameter());
    }

    /**
     * Shared setup for all tree overloads: fills the given parameter with the page, the selected
     * orgs, the effective date, the bill id, the check cache, openType, billPageId and the
     * validator strings, then shows it modally with a close callback for closeId.
     */
    private static void openChartList(String page, String closeId, List<ChgOrgInfoDto> orgList, DynamicObject dataEntity, String pluginName,
        IFormView view, String openType, FormShowParameter formShowParameter) {

        // The effective date is read from the bill view resolved by OrgChgUtil.getView, while the
        // bill id and cache come from dataEntity; the two are expected to describe the same bill.
        IFormView billView = OrgChgUtil.getView(view);
        formShowParameter.setFormId(page);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("selectOrg", orgList);
        formShowParameter.setCustomParam("orgFixed", "1");
        // Passed as epoch milliseconds; with no effdt the current time is used.
        formShowParameter.setCustomParam("org_bsed",
                billView.getModel().getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() :
                    billView.getModel().getDataEntity().getDate("effdt").getTime());
        formShowParameter.setCustomParam("billid", dataEntity.getLong("id"));
        OrgBatchCheckCacheModel cacheModel = loadOwnCheckCache(dataEntity);
        formShowParameter.setCustomParam("cacheModel", cacheModel);
        formShowParameter.setCustomParam("openType", openType);
        // billPageId and the validator strings are copied from the calling view's own show
        // parameters, so that view must have been opened with them for the values to be non-null.
        String billPageId = (String) view.getFormShowParameter().getCustomParam("billPageId");
        formShowParameter.setCustomParam("billPageId",billPageId);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, closeId));

        // 传递当前单据的校验数据
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", view.getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", view.getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", view.getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY"));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", view.getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY"));
        view.showForm(formShowParameter);

    }

    /**
     * Builds the check cache for this bill from its id, effdt (or now when empty), operate type 2
     * and business org, then lets OrgBatchBillConverter.processDynamicObject add the bill's entry
     * data.
     */
    private static OrgBatchCheckCacheModel loadOwnCheckCache(DynamicObject dataEntity) {
        OrgBatchCheckCacheModel cacheModel = new OrgBatchCheckCacheModel();
        cacheModel.setCurrentBillId(dataEntity.getLong("id"));
        Date effdt = dataEntity.getDate("effdt");
        cacheModel.setEffectDate(effdt == null ? new Date() : effdt);
        cacheModel.setOperateType(2);
        cacheModel.setOrgId(dataEntity.getLong("org.id"));
        OrgBatchBillConverter.processDynamicObject(dataEntity, cacheModel);
        return cacheModel;
    }

    /**
     * 单据不可编辑时，打开的界面设为查看态
     * @param formShowParameter
     * @param view
     */
    public static void setEntityStatus(FormShowParameter formShowParameter,IFormView view) {
        // The strategy decides from billstatus and the view; when editing is not allowed the
        // status is forced to VIEW, and otherwise whatever status the caller set stays, so callers
        // must set their own status before calling this.
        if(!AdminOrgBatchViewStrategyContext.isEdit(view.getModel().getDataEntity().getString("billstatus"),view)){
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 构建BillShowParameter
     * @param orgId
     * @param id
     * @param mergeSplit
     * @param formShowParameter
     * @param view
     */
    public static void setFormShowParameter(Long orgId, long id, String mergeSplit,
        BillShowParameter formShowParameter, IFormView view) {
        // The id param is passed even when it is 0, which means no existing staging row.
        formShowParameter.setCustomParam("id", id);
        formShowParameter.setCustomParam("orgFixed", "1");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Same effective-date rule as the tree page: epoch millis of effdt, or of now when effdt
        // is empty.
        formShowParameter.setCustomParam("org_bsed",
                view.getModel().getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() : ((Date) view.getModel().getValue("effdt")).getTime());
        IDataModel model = view.getModel();
        formShowParameter.setCustomParam("billid", model.getDataEntity().getLong("id"));
        formShowParameter.setCustomParam("orgid", String.valueOf(orgId));
        formShowParameter.setCustomParam("mergeSplit", mergeSplit);
        formShowParameter.setCustomParam("org", model.getDataEntity().getLong("org.id"));
        // Here billPageId is the current view's own page id, unlike openChartList, which forwards
        // a value from its show parameters.
        formShowParameter.setCustomParam("billPageId", view.getPageId());
        // Runs last so that the view-only override wins over anything set before.
        setEntityStatus(formShowParameter,view);
    }


    /**
     * 打开具体配置界面(配置界面有：组织信息、上级、信息、新增组织)
     * @param orgId
     * @param view
     * @param pluginName
     * @param mergeSplit
     * @return 组织单据配置信息
     */
    public static BillShowParameter showPageWithEntry(Long orgId, IFormView view, String pluginName, String mergeSplit) {
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", "=", orgId);
        // The boid is read because add entries may hold either the version id or the boid, and
        // info and parent entries are matched by boid.
        DynamicObject org = adminOrgHelper.queryOriginalOne("boid", idFilter.toArray());
        long orgBoId = org.getLong("boid");
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        // 判断组织是否为新增分配组织
        DynamicObjectCollection addEntryColl = dataEntity.getDynamicObjectCollection("entryentity_add");
        // add_adminorg stores a raw id, so it is compared against both the version id and the boid
        // of the clicked org.
        List<DynamicObject> addEntryList = addEntryColl.stream().filter(addEntry -> addEntry.getLong("add_adminorg") == orgId
                || addEntry.getLong("add_adminorg") == orgBoId).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(addEntryList)) {
            // seq is 1-based, so seq 3 maps to row index 2; the row is read from the collection to
            // get its entry id for the add editor.
            int row = addEntryList.get(0).getInt("seq") - 1;
            DynamicObject addDy = addEntryColl.get(row);
            Long addDyId = addDy.getLong("id");
            return openEditAddPageForChart(addDyId, view, pluginName, mergeSplit);
        }

        // 判断组织是否为已经指定调整信息
        DynamicObjectCollection infoEntryEntity = dataEntity.getDynamicObjectCollection("entryentity_info");
        // Matching info and parent entries by boid finds an existing entry even when it references
        // a different version of the same org.
        List<DynamicObject> entryInfoList = infoEntryEntity.stream().filter(entry -> entry.getLong("info_adminorg.boid") == orgBoId)
                .collect(Collectors.toList());

        // 判断组织是否已经指定上级
        DynamicObjectCollection parentEntryEntity = dataEntity.getDynamicObjectCollection("entryentity_parent");
        List<DynamicObject> entryParentList = parentEntryEntity.stream().filter(entry -> entry.getLong("parent_adminorg.boid") == orgBoId)
                .collect(Collectors.toList());
        long id = 0;
        BillShowParameter formShowParameter = new BillShowParameter();
        // Priority is info entry, then parent entry, then a blank info card; an org with both an
        // info and a parent entry opens the info page.
        if (!CollectionUtils.isEmpty(entryInfoList)) {
            formShowParameter.setFormId("homs_batchorgentityinfo");
            id = entryInfoList.get(0).getLong("id");
            formShowParameter.setCustomParam("selectObject", SerializationUtils.toJsonString(entryInfoList.get(0)));
            formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "add_orgInfo"));
        } else if (!CollectionUtils.isEmpty(entryParentList)) {
            formShowParameter.setFormId("homs_batchorgentityparent");
            id = entryParentList.get(0).getLong("id");
            formShowParameter.setCustomParam("selectObject", SerializationUtils.toJsonString(entryParentList.get(0)));
            formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "entryentity_parent"));
        } else {
            // Without an existing entry, a blank info form opens in card mode and id stays 0.
            formShowParameter.setFormId("homs_batchorgentityinfo");
            formShowParameter.setCustomParam("iscard", "isCardTrue");
            formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "add_orgInfo"));
        }
        // pkId is set only when the staging row with this entry id exists; otherwise the form
        // opens with no primary key and the id is passed only as a custom param.
        if (id != 0) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
            if (hrBaseServiceHelper.isExists(id)) {
                formShowParameter.setPkId(id);
            }
        }
        setFormShowParameter(orgId, id, mergeSplit, formShowParameter, view);
        return formShowParameter;
    }

    /**
     * 打开编辑-新增组织界面
     * @param addDyId
     * @param view
     * @param pluginName
     * @param mergeSplit
     * @return 配置-新增组织信息
     */
    public static BillShowParameter openEditAddPageForChart(Long addDyId, IFormView view, String pluginName, String mergeSplit) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("homs_batchorgentityadd");
        // The add page is opened on the existing entry's primary key with ADDNEW status.
        formShowParameter.setPkId(addDyId);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParam("org_bsed",
            view.getModel().getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() :
                ((Date) view.getModel().getValue("effdt")).getTime());
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "add_org"));
        // Must run after setStatus(ADDNEW) so a read-only bill can downgrade the page to VIEW.
        setEntityStatus(formShowParameter,view);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("mergeSplit", mergeSplit);
        formShowParameter.setCustomParam("id", addDyId);
        // billPageId is the current page id, so the add page can find this bill view.
        formShowParameter.setCustomParam("billPageId", view.getPageId());
        return formShowParameter;
    }
    /**
     * 删除分录数据，保持待处理数据和已处理数据一致
     * @param billId 单据id
     * @param toSaveOrgIdSet 保存组织id
     * @param deleteOrgIdSet 删除组织id
     */
    public static void dealUnSaveAndDeleteData(long billId, Set<Long> toSaveOrgIdSet, Set<Long> deleteOrgIdSet) {
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        QFilter unSaveDataFilter = new QFilter("mergesplitstatus", "in", Arrays.asList("0", "1"));
        // Full objects are loaded, not a query projection, because to-save rows are changed and
        // written back with updateDatas.
        DynamicObject[] objects = HOMS_BATCHORGENTITY_HELPER.loadDynamicObjectArray(new QFilter[] {billIdFilter, unSaveDataFilter});
        Map<String, List<DynamicObject>> map = Arrays.stream(objects).collect(Collectors.groupingBy(obj -> obj.getString("mergesplitstatus"), Collectors.toList()));
        // groupingBy gives null for a missing status, so both lists are guarded by the empty
        // checks below.
        List<DynamicObject> toSaveEntryList = map.get("0");
        List<DynamicObject> toDeleteEntryList = map.get("1");
        if(!CollectionUtils.isEmpty(toSaveEntryList)){
            // Each to-save row is switched to saved ("2") in memory while its org id is collected;
            // toSaveOrgIdSet and deleteOrgIdSet are output sets that the caller later passes to
            // delAndAddEntry.
            toSaveOrgIdSet.addAll(toSaveEntryList.stream().map(entry->{
                entry.set("mergesplitstatus","2");
                return entry.getLong("adminorg.id");
            }).collect(Collectors.toSet()));
            // To-save orgs also go into deleteOrgIdSet so their old grid rows are removed before
            // being rebuilt from staging.
            deleteOrgIdSet.addAll(toSaveOrgIdSet);
            // The previous saved rows of these orgs are deleted before the update. In the other
            // order the rows just promoted to "2" would match this filter and be deleted as well;
            // done this way, each org ends with one saved row.
            QFilter toSaveFilter = new QFilter("adminorg", "in", toSaveOrgIdSet).and(new QFilter("mergesplitstatus", "=", "2")).and(billIdFilter);
            HOMS_BATCHORGENTITY_HELPER.deleteByFilter(toSaveFilter.toArray());
            DynamicObject[] toSaveEntryArr = toSaveEntryList.toArray(new DynamicObject[0]);
            HOMS_BATCHORGENTITY_HELPER.updateDatas(toSaveEntryArr);
        }
        if(!CollectionUtils.isEmpty(toDeleteEntryList)){
            Set<Long> toDeleteOrgIdSet = toDeleteEntryList.stream().map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());
            // With deleteAllAddOrg true, master records of orgs with status A are removed even
            // when they have a saved row in this bill.
            delAddMaster(billId, toDeleteOrgIdSet, true);
            deleteOrgIdSet.addAll(toDeleteOrgIdSet);
            // Every staging row of the to-delete orgs in this bill is removed, whatever its
            // status.
            QFilter toDeleteFilter = billIdFilter.and(new QFilter("adminorg", "in", toDeleteOrgIdSet));
            HOMS_BATCHORGENTITY_HELPER.deleteByFilter(toDeleteFilter.toArray());
        }
    }



    /**
     * 删除handle事件操作类型的分录数据后，再新增该handle事件的分录数据
     * @param billView
     * @param toSaveOrgIdSet
     * @param deleteOrgIdSet
     */
    public static void delAndAddEntry(IFormView billView, Set<Long> toSaveOrgIdSet, Set<Long> deleteOrgIdSet){
        TableValueSetter addTableValueSetter = null;
        TableValueSetter parentTableValueSetter = null;
        TableValueSetter infoTableValueSetter = null;
        TableValueSetter disableTableValueSetter = null;
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        if(!CollectionUtils.isEmpty(toSaveOrgIdSet)){
            // All staging rows of these orgs in this bill are loaded without a status filter;
            // after dealUnSaveAndDeleteData these are the promoted saved rows.
            QFilter filter = new QFilter("adminorg", "in", toSaveOrgIdSet).and(new QFilter("billid", "=", dataEntity.getLong("id")));
            DynamicObject[] toSaveEntryList = HOMS_BATCHORGENTITY_HELPER.loadDynamicObjectArray(filter.toArray());
            // Rows are grouped by change-type id; a missing type yields null, and the setter
            // builders then return null so that grid gets no new rows.
            Map<Long, List<DynamicObject>> changeTypeMap =
                Stream.of(toSaveEntryList).collect(Collectors.groupingBy(entry -> entry.getLong("changetype.id"), Collectors.toList()));
            addTableValueSetter = getAddTableValueSetter(billView,changeTypeMap.get(ChangeTypeEnum.ADD.getId()));
            parentTableValueSetter = getParentTableValueSetter(billView,changeTypeMap.get(ChangeTypeEnum.PARENT.getId()),billView);
            infoTableValueSetter = getInfoTableValueSetter(billView,changeTypeMap.get(ChangeTypeEnum.INFO.getId()),billView);
            disableTableValueSetter = disableTableValueSetter(billView,changeTypeMap.get(ChangeTypeEnum.DISABLE.getId()),billView);
        }
        AbstractFormDataModel model = (AbstractFormDataModel)billView.getModel();
        // Old rows are deleted from all four grids before any rows are added; the setters were
        // built from staging beforehand, so the delete does not affect their content.
        deleteEntryRows(deleteOrgIdSet, dataEntity, model, "entryentity_add", "add_adminorg");
        // The add grid matches on the raw add_adminorg id; the other grids match on the referenced
        // org's id.
        deleteEntryRows(deleteOrgIdSet, dataEntity, model, "entryentity_parent", "parent_adminorg.id");
        deleteEntryRows(deleteOrgIdSet, dataEntity, model, "entryentity_info", "info_adminorg.id");
        deleteEntryRows(deleteOrgIdSet, dataEntity, model, "entryentity_disable", "disable_adminorg.id");
        // Each grid gets new rows only when its setter exists, so grids without staging rows of
        // that change type only lose rows.
        if(addTableValueSetter != null) {
            model.batchCreateNewEntryRow("entryentity_add", addTableValueSetter);
        }
        if(parentTableValueSetter != null){
            model.batchCreateNewEntryRow("entryentity_parent", parentTableValueSetter);
        }
        if(infoTableValueSetter != null){
            model.batchCreateNewEntryRow("entryentity_info", infoTableValueSetter);
        }
        if(disableTableValueSetter != null){
            model.batchCreateNewEntryRow("entryentity_disable", disableTableValueSetter);
        }
    }

    /**
     * 删除分录行
     * @param deleteOrgIdSet 待删除id集合
     * @param dataEntity 单据动态对象
     * @param model 表单数据模型
     * @param entryEntity 分录标识
     * @param propertyOrgId 组织属性名
     */
    private static void deleteEntryRows(Set<Long> deleteOrgIdSet, DynamicObject dataEntity, AbstractFormDataModel model, String entryEntity,
        String propertyOrgId) {
        DynamicObjectCollection entity = dataEntity.getDynamicObjectCollection(entryEntity);
        // Row indexes are seq - 1 and are all collected before deleting, then removed in one call;
        // deleting one at a time would shift the later indexes.
        List<Integer> deleteRow = entity.stream().filter(entry -> deleteOrgIdSet.contains(entry.getLong(propertyOrgId)))
            .map(entry -> entry.getInt("seq") - 1).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(deleteRow)) {
            int[] deleteRowArr = new int[deleteRow.size()];
            for (int i = 0;i < deleteRow.size(); i++) {
                deleteRowArr[i] = deleteRow.get(i);
            }
            model.deleteEntryRows(entryEntity, deleteRowArr);
        }
    }

    /**
     * 组织合并校验
     * @param dataEntity
     * @param orgIdSet
     * @param mergeTargetOrgId
     * @param oldMergeTargetOrgId
     * @return 校验异常信息
     */
    public static List<String> checkMergeOrg(DynamicObject dataEntity, Set<Long> orgIdSet, Long mergeTargetOrgId, Long oldMergeTargetOrgId) {
        List<String> errorMessages = new ArrayList<>();
        boolean flag = false;
        // A null or 0 target means no target. Merging is refused only when the single selected org
        // is the target itself: {5} with target 5 fails, {5, 6} with target 5 passes.
        if (mergeTargetOrgId != null && mergeTargetOrgId != 0) {
            if (orgIdSet.contains(mergeTargetOrgId) && orgIdSet.size() == 1) {
                flag = true;
            }
            // The target is added to the caller's orgIdSet, so that set is changed and every check
            // below also covers the target.
            orgIdSet.add(mergeTargetOrgId);
        }
        // Names come from staging rows and grids where present, so messages show the names as
        // changed in this bill.
        Map<Long, Map<String, String>> orgInfoMap = getOrgInfoMap(orgIdSet, dataEntity);
        if (flag) {
            errorMessages.add(
                ResManager.loadKDString("不允许将组织“%s”合并为组织本身，请选择更多合并前组织。", "AdminOrgBatchChartBaseHelper_6", "odc-homs-business",
                    orgInfoMap.get(mergeTargetOrgId).get("name")));
        }
        // Orgs added in this bill cannot be merged away, but the target may be such an org; that
        // is why the target is excluded from this check.
        String addOrgNameString = dataEntity.getDynamicObjectCollection("entryentity_add").stream().map(entry -> entry.getLong("add_adminorg"))
            .filter(orgId -> orgIdSet.contains(orgId) && !orgId.equals(mergeTargetOrgId)).map(orgId -> orgInfoMap.get(orgId).get("name"))
            .collect(Collectors.joining(","));
        if (HRStringUtils.isNotEmpty(addOrgNameString)) {
            errorMessages
                .add(ResManager.loadKDString("合并前组织“%s”不能为本单新增的组织，请重新选择。", "AdminOrgBatchChartBaseHelper_0", "odc-homs-business", addOrgNameString));
        }
        // Orgs already in another merge entry are reported; the entry being edited, identified by
        // oldMergeTargetOrgId, is skipped.
        Set<Long> mergeOrgIdSet = getMergeOrgIdSet(dataEntity, oldMergeTargetOrgId, orgIdSet);
        String mergeOrgNameString = mergeOrgIdSet.stream().map(orgId -> orgInfoMap.get(orgId).get("name")).collect(Collectors.joining(","));
        if (HRStringUtils.isNotEmpty(mergeOrgNameString)) {
            errorMessages
                .add(ResManager.loadKDString("%s存在合并组织记录，不可操作“合并组织”。", "AdminOrgBatchChartBaseHelper_1", "odc-homs-business", mergeOrgNameString));
        }
        // Any selected org that takes part in a split entry, as source or target, is reported.
        Set<Long> splitOrgIdSet = getSpiltOrgIdSet(dataEntity, orgIdSet);
        String splitOrgNameString = splitOrgIdSet.stream().map(orgId -> orgInfoMap.get(orgId).get("name")).collect(Collectors.joining(","));
        if (HRStringUtils.isNotEmpty(splitOrgNameString)) {
            errorMessages
                .add(ResManager.loadKDString("%s存在拆分组织记录，不可操作“合并组织”。", "AdminOrgBatchChartBaseHelper_2", "odc-homs-business", splitOrgNameString));
        }
        // Orgs that appear in other in-progress bills are reported; rows belonging to this bill
        // are ignored.
        inWayCheck(dataEntity.getLong("id"),orgIdSet, errorMessages, orgInfoMap);
        disableOrgCheck(orgIdSet, errorMessages, orgInfoMap);
        DynamicObject orgChangeType = getOrgChangeType(dataEntity, mergeTargetOrgId);
        // The target may not be disabled in this bill; the change type is resolved from staging
        // first, then from the grids.
        if (orgChangeType!=null && orgChangeType.getLong("id") == ChangeTypeEnum.DISABLE.getId().longValue()) {
            errorMessages.add(
                ResManager.loadKDString("合并后组织“%s”不能为本单停用的组织，请重新选择。", "AdminOrgBatchChartBaseHelper_5", "odc-homs-business", orgInfoMap.get(mergeTargetOrgId).get("name")));
        }
        // Checks last whether the target is already disabled or has a disabled version; all
        // messages are collected, so an empty list means the merge passes.
        futureDisableCheck(mergeTargetOrgId,errorMessages, orgInfoMap);
        return errorMessages;
    }

    /**
     * 检查组织是否已停用或在未来被停用
     * @param mergeTargetOrgId
     * @param errorMessages 错误信息
     * @param orgInfoMap 组织基本信息
     */
    private static void futureDisableCheck(Long mergeTargetOrgId, List<String> errorMessages,
        Map<Long, Map<String, String>> orgInfoMap) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // Looks up the target's version row; when none is found, no disable messages are added.
        DynamicObject mergeTargetOrgDy = orgHelper.queryOriginalOne(new QFilter("id", "=", mergeTargetOrgId));
        if(!HRObjectUtils.isEmpty(mergeTargetOrgDy)){
            QFilter boidFilter = new QFilter("boid", "=", mergeTargetOrgDy.getLong("boid"));
            QFilter futureBoidFilter = new QFilter("boid", "=", mergeTargetOrgDy.getLong("boid"));
            QFilter isCurrentFilter = new QFilter("iscurrentversion", "=","1");
            QFilter enableFilter =  new QFilter("enable", "=","0");
            QFilter datastatusFilter = new QFilter("iscurrentversion", "=","0");
            // Versions of the target's boid with iscurrentversion "1" and enable "0" each add an
            // already-disabled message with that version's name.
            DynamicObject[] disableOrgs = orgHelper.load("name", boidFilter.and(isCurrentFilter).and(enableFilter).toArray());
            // Versions of the same boid with iscurrentversion "0" and enable "0" each add a
            // message with the target's name and that version's bsed, formatted as a date.
            DynamicObject[] disableFutureOrgs = orgHelper.load("name,bsed", futureBoidFilter.and(datastatusFilter).and(enableFilter).toArray());
            if(!HRObjectUtils.isEmpty(disableOrgs) && disableOrgs.length>0){
                for(DynamicObject disableOrg:disableOrgs){
                    errorMessages.add(ResManager.loadKDString("行政组织“%s”已停用，请修改。", "AdminOrgBatchChartBaseHelper_7", "odc-homs-opplugin", disableOrg.get("name")));
                }
            }
            if(!HRObjectUtils.isEmpty(disableFutureOrgs) && disableFutureOrgs.length>0){
                for(DynamicObject disableFutureOrg:disableFutureOrgs){
                    errorMessages.add(
                        ResManager.loadKDString("行政组织“%1$s”在未来%2$s会停用，不允许调整。", "AdminOrgBatchChartBaseHelper_8", "odc-homs-opplugin",
                            orgInfoMap.get(mergeTargetOrgId).get("name"), HRDateTimeUtils.formatDate(disableFutureOrg.getDate("bsed"))));
                }
            }
        }
    }

    /**
     * 检查组织是否被停用
     * @param orgIdSet 组织集合
     * @param errorMessages 错误信息
     * @param orgInfoMap 组织基本信息
     */
    private static void disableOrgCheck(Set<Long> orgIdSet, List<String> errorMessages,
        Map<Long, Map<String, String>> orgInfoMap){
        // Any org whose enable value is not "1", including a missing value, is listed; all such
        // names are joined into one message.
        String disableOrgNameString = orgIdSet.stream().filter(orgId -> {
            Map<String, String> orgInfo = orgInfoMap.get(orgId);
            String enable = orgInfo.get("enable");
            return !HRStringUtils.equals(enable, "1");
        }).map(orgId -> orgInfoMap.get(orgId).get("name")).collect(Collectors.joining(","));
        if (HRStringUtils.isNotEmpty(disableOrgNameString)) {
            errorMessages
                .add(ResManager.loadKDString("%s业务状态不为“已启用”，不可操作“合并组织”。", "AdminOrgBatchChartBaseHelper_4", "odc-homs-business", disableOrgNameString));
        }
    }

    /**
     * 检查组织是否存在于其他在途单据中
     * @param billId 单据id
     * @param orgIdSet 组织集合
     * @param errorMessages 错误信息
     * @param orgInfoMap 组织基本信息
     */
    private static void inWayCheck(Long billId, Set<Long> orgIdSet, List<String> errorMessages,
        Map<Long, Map<String, String>> orgInfoMap) {
        // Lists orgs across all bills and drops rows of this bill. For bill 10 checking {1, 2},
        // with rows (10, 1) and (11, 2), only org 2 is reported.
        List<OrgBatchCheckDto> checkDtoList = OrgBatchBillCheckHelper.queryBillOrgList();
        Set<Long> processOrgSet =
            checkDtoList.stream().filter(check -> !billId.equals(check.getBillId())).map(OrgBatchCheckDto::getOrgId)
                .collect(Collectors.toSet());
        String inWayOrgNameString = processOrgSet.stream().filter(orgIdSet::contains)
            .map(orgId -> orgInfoMap.get(orgId).get("name")).collect(Collectors.joining(","));
        if (HRStringUtils.isNotEmpty(inWayOrgNameString)) {
            errorMessages
                .add(ResManager.loadKDString("%s存在其他在途调整，不可操作“合并组织”。", "AdminOrgBatchChartBaseHelper_3", "odc-homs-business", inWayOrgNameString));
        }
    }

    /**
     * 获取当前单据已经参与拆分的组织集合
     * @param dataEntity 单据对象
     * @param orgIdSet 组织集合
     * @return 当前单据已经参与拆分的组织集合
     */
    private static Set<Long> getSpiltOrgIdSet(DynamicObject dataEntity, Set<Long> orgIdSet) {
        // Collects, from every split entry, both the target orgs and the source org, but only
        // those in orgIdSet.
        DynamicObjectCollection split = dataEntity.getDynamicObjectCollection("entryentity_split");
        Set<Long> splitOrgIdSet = new HashSet<>();
        split.forEach(entry -> {
            DynamicObjectCollection splitTargetOrg = entry.getDynamicObjectCollection("split_target_org");
            DynamicObject toSplitOrg = entry.getDynamicObject("to_split_org");
            if (splitTargetOrg != null) {
                // Target orgs are a multi-select collection, so each id comes through fbasedataid.
                splitOrgIdSet.addAll(splitTargetOrg.stream().map(org -> org.getDynamicObject("fbasedataid").getLong("id")).filter(orgIdSet::contains)
                        .collect(Collectors.toSet()));
            }
            if (toSplitOrg != null) {
                long toSplitOrgId = toSplitOrg.getLong("id");
                if (orgIdSet.contains(toSplitOrgId)) {
                    splitOrgIdSet.add(toSplitOrgId);
                }
            }
        });
        return splitOrgIdSet;
    }

    /**
     * 根据组织id集合查询组织信息和单据数据
     * @param orgIdSet
     * @param dataEntity
     * @return 组织基本信息
     */
    private static Map<Long, Map<String, String>> getOrgInfoMap(Set<Long> orgIdSet, DynamicObject dataEntity) {
        // First query: for each version id, read its boid and name.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter filter = new QFilter("id", "in", orgIdSet);
        DynamicObjectCollection orgs = helper.queryOriginalCollection("id,boid,name", filter.toArray());
        // Keyed by boid so that the second query, which reads the rows whose id equals a boid, can
        // be mapped back to the version.
        Map<Long, DynamicObject> orgMap = orgs.stream().collect(Collectors.toMap(org -> org.getLong("boid"), org -> org));
        Set<Long> boIdSet = orgMap.keySet();
        QFilter boIdFilter = new QFilter("id", "in", boIdSet);
        // The enable value comes from the row whose id equals the boid, but the result is keyed by
        // the original version id. Example: version 501 with boid 500, named X, and row 500 with
        // enable "1" give {501: {name: X, enable: "1"}}.
        Map<Long, Map<String, String>> orgInfoMap = helper.queryOriginalCollection("id,enable", boIdFilter.toArray()).stream()
            .collect(Collectors.toMap(org -> orgMap.get(org.getLong("id")).getLong("id"), org -> {
                Map<String, String> map = new HashMap<>();
                map.put("name", orgMap.get(org.getLong("id")).getString("name"));
                map.put("enable", org.getString("enable"));
                return map;
            }));
        // Names are then replaced by the values changed in this bill, so messages show the pending
        // names.
        replaceNameFromEntry(orgIdSet, dataEntity, orgInfoMap);
        return orgInfoMap;
    }

    /**
     * 从分录数据中取名称
     * @param orgIdSet
     * @param dataEntity
     * @param orgInfoMap
     */
    private static void replaceNameFromEntry(Set<Long> orgIdSet, DynamicObject dataEntity, Map<Long, Map<String, String>> orgInfoMap) {
        // Pending rows of these orgs in this bill; each to-save row writes its name into that
        // org's info entry.
        DynamicObject[] unSaveAndDeleteDataArr = getUnSaveAndDeleteData(dataEntity.getLong("id"), orgIdSet, "adminorg,changetype,mergesplitstatus,name");
        Arrays.stream(unSaveAndDeleteDataArr).filter(data -> HRStringUtils.equals(data.getString("mergesplitstatus"), "0"))
            .forEach(data -> {
                long orgId = data.getLong("adminorg.id");
                Map<String, String> orgInfo = orgInfoMap.get(orgId);
                orgInfo.put("name", data.getString("name"));
            });
        // Map of every pending row, to-save or to-delete, by org id; it decides which grid names
        // may still apply.
        Map<Long, DynamicObject> unSaveAndDeleteDataMap =
            Arrays.stream(unSaveAndDeleteDataArr).collect(Collectors.toMap(data -> data.getLong("adminorg.id"), data -> data, (x, y) -> x));
        // Parent and info grids supply the name only for orgs that have no pending row, so staging
        // always takes precedence over the grids.
        Arrays.asList("parent", "info").forEach(prefix -> dataEntity.getDynamicObjectCollection("entryentity_" + prefix).stream()
            .filter(entry -> orgIdSet.contains(entry.getLong(prefix + "_adminorg.id"))).forEach(entry -> {
                long orgId = entry.getLong(prefix + "_adminorg.id");
                if (!unSaveAndDeleteDataMap.containsKey(orgId)) {
                    Map<String, String> orgInfo = orgInfoMap.get(orgId);
                    orgInfo.put("name", entry.getString(prefix + "_name"));
                }
            }));
    }

    /**
     * 获取当前单据已经参与合并的组织集合
     * @param dataEntity
     * @param oldMergeTargetOrgId
     * @param orgIdSet
     * @return 当前单据已经参与合并的组织集合
     */
    private static Set<Long> getMergeOrgIdSet(DynamicObject dataEntity, Long oldMergeTargetOrgId, Set<Long> orgIdSet) {
        // Builds the set of orgs already used in merge entries, limited to orgIdSet.
        DynamicObjectCollection merge = dataEntity.getDynamicObjectCollection("entryentity_merge");
        Set<Long> mergeOrgIdSet = new HashSet<>();
        merge.forEach(entry -> {
            DynamicObject targetOrg = entry.getDynamicObject("merge_target_org");
            // When oldMergeTargetOrgId is 0 every entry counts; otherwise the entry whose
            // merge_origin_id equals it (the merge being edited) is skipped, so its own orgs are
            // not reported.
            if (oldMergeTargetOrgId == 0 || !oldMergeTargetOrgId.equals(entry.getLong("merge_origin_id"))) {
                if (targetOrg != null) {
                    long targetOrgId = targetOrg.getLong("id");
                    if (orgIdSet.contains(targetOrgId)) {
                        mergeOrgIdSet.add(targetOrgId);
                    }
                }
                DynamicObjectCollection toMergeOrg = entry.getDynamicObjectCollection("to_merge_org");
                if (toMergeOrg != null) {
                    // Both the merge target and the pre-merge orgs of each other entry count as
                    // already merging.
                    mergeOrgIdSet.addAll(toMergeOrg.stream().map(org -> org.getDynamicObject("fbasedataid").getLong("id")).filter(orgIdSet::contains)
                        .collect(Collectors.toSet()));
                }
            }
        });
        return mergeOrgIdSet;
    }
    /**
     * 打开拆分页面
     * @param splitOriginId 拆分前组织id（为空表示新拆分，其他表示修改已有的拆分）
     * @param orgId 组织id
     * @param view
     * @param closeCallBack
     */
    public static void openSplit(Long splitOriginId, Long orgId, IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        // The org to split is always passed; split_origin_id is added only when editing an
        // existing split.
        formShowParameter.setCustomParam("splitOrgId", orgId);
        // 拆分/合并权限校验
        formShowParameter.setCustomParam("customHRPermItemId", "47156aff000000ac");
        formShowParameter.setCustomParam("billPageId",view.getPageId());
        // A null splitOriginId opens a new split; a non-null id opens the split entry that has
        // this origin.
        if (splitOriginId != null) {
            formShowParameter.setCustomParam("split_origin_id", splitOriginId);
        }
        formShowParameter.setFormId("homs_batchorgentitysplit");
        formShowParameter.setCloseCallBack(closeCallBack);
        setEntityStatus(formShowParameter,view);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 传递当前单据的校验数据
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", AdminOrgBatchChgHelper.getThisBillAllValidateDataStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillToBeDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", AdminOrgBatchChgHelper.getThisBillOrgNumbersStr(dataEntity));
        // When the calling view was opened in the wftask app, the split page is opened with
        // permission checks on.
        if (HRStringUtils.equals(view.getFormShowParameter().getAppId(), "wftask")) {
            formShowParameter.setHasRight(true);
        }
        view.showForm(formShowParameter);
    }

    /**
     * 新建组织合并
     * @param orgIdSet
     * @param view
     * @param closeCallBackPlugin
     */
    public static void openNewMergePage(Set<Long> orgIdSet, IFormView view, IFormPlugin closeCallBackPlugin) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        FormShowParameter formShowParameter = new FormShowParameter();
        // The ids are copied into a list for the custom param; newMerge "true" tells the page to
        // create a merge instead of editing one.
        formShowParameter.setCustomParam("tobemergeorg", new ArrayList<>(orgIdSet));
        formShowParameter.setCustomParam("newMerge", "true");
        formShowParameter.setCustomParam("billPageId",view.getPageId());
        formShowParameter.setFormId("homs_batchorgentitymerge");
        // The close result comes back under "org_merge"; editing uses "edit_merge_detail" instead.
        formShowParameter.setCloseCallBack(new CloseCallBack(closeCallBackPlugin, "org_merge"));
        setEntityStatus(formShowParameter,view);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 传递当前单据的校验数据
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", AdminOrgBatchChgHelper.getThisBillAllValidateDataStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillToBeDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", AdminOrgBatchChgHelper.getThisBillOrgNumbersStr(dataEntity));
        if (HRStringUtils.equals(view.getFormShowParameter().getAppId(), "wftask")) {
            formShowParameter.setHasRight(true);
        }
        view.showForm(formShowParameter);
    }

    /**
     * 编辑组织合并
     * @param mergeOrgEntry 操作的分录
     * @param view 视图
     * @param closeCallBackPlugin 回调插件
     */
    public static void openEditMergePage(DynamicObject mergeOrgEntry, IFormView view, IFormPlugin closeCallBackPlugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        // The editor is prefilled with the entry's target, pre-merge orgs, scene, reason and
        // description.
        formShowParameter.setCustomParam("targetorg", mergeOrgEntry.getLong("merge_target_org.id"));
        DynamicObjectCollection toBeMergeOrgs = mergeOrgEntry.getDynamicObjectCollection("to_merge_org");
        List<Long> toBeMergeOrgId =
            toBeMergeOrgs.stream().map(org -> org.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        formShowParameter.setCustomParam("tobemergeorg", toBeMergeOrgId);
        formShowParameter.setCustomParam("changescene", mergeOrgEntry.getLong("merge_changescene.id"));
        formShowParameter.setCustomParam("changereason", mergeOrgEntry.getLong("merge_changereason.id"));
        formShowParameter.setCustomParam("changedescription", mergeOrgEntry.getString("merge_changedescription"));
        formShowParameter.setCustomParam("newMerge", "false");
        // originTargetOrg is the entry's merge_origin_id, the value checkMergeOrg uses to skip
        // this entry when looking for orgs already merged.
        formShowParameter.setCustomParam("originTargetOrg", mergeOrgEntry.getLong("merge_origin_id"));
        formShowParameter.setCustomParam("billPageId",view.getPageId());

        // 传递当前单据的校验数据
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", AdminOrgBatchChgHelper.getThisBillAllValidateDataStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillToBeDisableOrgIdsStr(dataEntity));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", AdminOrgBatchChgHelper.getThisBillOrgNumbersStr(dataEntity));

        formShowParameter.setFormId("homs_batchorgentitymerge");
        formShowParameter.setCloseCallBack(new CloseCallBack(closeCallBackPlugin, "edit_merge_detail"));
        setEntityStatus(formShowParameter, view);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Same wftask permission rule as the split and new-merge pages.
        if (HRStringUtils.equals(view.getFormShowParameter().getAppId(), "wftask")) {
            formShowParameter.setHasRight(true);
        }
        view.showForm(formShowParameter);
    }

    /**
     * 初始化新增组织分录值
     * @param addOrgDyList
     * @return 批量赋值对象
     */
    public static TableValueSetter getAddTableValueSetter(IFormView billView, List<DynamicObject> addOrgDyList) {
        // Null or empty input returns null, which delAndAddEntry reads as "add no rows".
        if (CollectionUtils.isEmpty(addOrgDyList)) {
            return null;
        }
        return getAddTableValueSetter(billView,addOrgDyList.toArray(new DynamicObject[0]));
    }

    /**
     * 初始化新增组织分录值
     * @param addOrgDyArr
     * @return 批量赋值对象
     */
    public static TableValueSetter getAddTableValueSetter(IFormView billView, DynamicObject[] addOrgDyArr) {
        // Returns null for a null or empty array, so callers must check before batch-creating
        // rows.
        if (addOrgDyArr == null || addOrgDyArr.length == 0) {
            return null;
        }
        // 获取已有上级组织全名称
        Set<Long> parentIds = new HashSet<>();
        // Parent ids are collected first so that all full names can be loaded in one call.
        for(DynamicObject dynamicObject : addOrgDyArr){
            if(dynamicObject.getDynamicObject("parentorg") !=null){
                parentIds.add(HRDyObjectPropUtil.getIdLongObject(dynamicObject.getDynamicObject("parentorg")));
            }
        }
        long billId = billView.getModel().getDataEntity().getLong("id");
        Date modifyTime = new Date();
        // Full names reflect this bill's own changes as of now; an org without a parent gets no
        // entry, and its column stays null.
        Map<Long, String> longNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId,parentIds,modifyTime,billView);
        TableValueSetter vs = new TableValueSetter();
        // Column names come from the enum for the add change type, prefixed "add_" except id; for
        // example, "number" becomes "add_number".
        List<String>  addEntryFieldsList = BillEntryHelperEnum.getEntryListByChangeType(ChangeTypeEnum.ADD.getId());
        addEntryFieldsList.forEach(field ->{
            if ("id".equals(field)) {
                vs.addField(field);
            } else {
                vs.addField(spliceTwoStringByUnderLine("add",field));
            }
        });
        // 额外增加新增组织字段
        vs.addField("add_adminorg");
        for (DynamicObject addOrgDy : addOrgDyArr) {
            // Values are positional, so their order must match the enum's field list plus
            // add_adminorg; a change to that list needs the same change here.
            vs.addRow(addOrgDy.getLong("id"), addOrgDy.getString("number"),
                addOrgDy.get("name"), addOrgDy.getString("simplename"),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("adminorgtype")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("parentorg")),
                longNameMap.get(HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("parentorg"))),
                addOrgDy.getDate("establishmentdate"),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("corporateorg")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("changescene")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("changereason")),
                addOrgDy.get("changedescription"),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("adminorglayer")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("adminorgfunction")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("companyarea")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("city")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("workplace")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("org")),
                HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("adminorg")));
        }
        return vs;
    }

    /**
     * 初始化上级组织分录值
     * @param parentEntryList
     * @return 批量赋值对象
     */
    private static TableValueSetter getParentTableValueSetter(IFormView billView, List<DynamicObject> parentEntryList, IFormView view) {
        if (CollectionUtils.isEmpty(parentEntryList)) {
            return null;
        }
        TableValueSetter vs = new TableValueSetter();
        List<String>  parentEntryFieldsList = BillEntryHelperEnum.getEntryListByChangeType(ChangeTypeEnum.PARENT.getId());
        parentEntryFieldsList.forEach(field ->{
            if ("id".equals(field)) {
                vs.addField(field);
            } else {
                vs.addField(spliceTwoStringByUnderLine("parent", field));
            }
        });
        // 默认取单据的所属组织
        Long billOrgId = HRDyObjectPropUtil.getIdLongObject(view.getModel().getDataEntity().getDynamicObject("org"));
        Date modifyTime = new Date();
        // 初始化路径信息
        Set<Long> parentOrgIdSet = new HashSet<>();
        // Both the new and the original parent ids are collected so that both full-name columns
        // can be filled from one lookup.
        parentEntryList.forEach(entry1->{
            parentOrgIdSet.add(entry1.getLong("parentorg.id"));
            parentOrgIdSet.add(entry1.getLong("oriparentorg.id"));
        });
        long billId = billView.getModel().getDataEntity().getLong("id");
        Map<Long, String> id2LongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId,parentOrgIdSet,modifyTime,billView);
        for (DynamicObject entry : parentEntryList) {
            // 分录有所属组织时优先使用
            if(entry.getDataEntityType().getProperties().containsKey("org") && entry.getDynamicObject("org") !=null){
                billOrgId = HRDyObjectPropUtil.getIdLongObject(entry.getDynamicObject("org"));
            }
            // Positional values; the order must match the enum's field list for the parent change
            // type.
            vs.addRow(entry.getLong("id"), entry.getLong("adminorg.id"), entry.getString("number"),
                entry.getLocaleString("name"), entry.getLong("oriparentorg.id"), id2LongNameMap.get(entry.getLong("oriparentorg.id")),
                entry.getLong("parentorg.id"), id2LongNameMap.get(entry.getLong("parentorg.id")),
                entry.getLocaleString("simplename"),entry.getLong("adminorgtype.id"), entry.getDate("establishmentdate"),
                entry.getLong("corporateorg.id"), entry.getString("tobedisableflag"), entry.getLong("changescene.id"), entry.getLong("changereason.id"),
                entry.getString("changedescription") ,entry.getLong("adminorglayer.id"),entry.getLong("adminorgfunction.id"),entry.getLong("companyarea.id"),
                entry.getLong("city.id"),entry.getLong("workplace.id"), billOrgId);
        }
        return vs;
    }

    /**
     * 初始化已调整信息的组织分录值
     * @param infoEntryList
     * @return 批量赋值对象
     */
    private static TableValueSetter getInfoTableValueSetter(IFormView billView, List<DynamicObject> infoEntryList, IFormView view) {
        if (CollectionUtils.isEmpty(infoEntryList)) {
            return null;
        }
        TableValueSetter vs = new TableValueSetter();
        List<String>  infoEntryFieldsList = BillEntryHelperEnum.getEntryListByChangeType(ChangeTypeEnum.INFO.getId());
        infoEntryFieldsList.forEach(field ->{
            if ("id".equals(field)) {
                vs.addField(field);
            } else {
                vs.addField(spliceTwoStringByUnderLine("info", field));
            }
        });
        Date modifyTime = new Date();
        // Only the current parent's full name is needed for info rows.
        Set<Long> parentOrgIdSet = infoEntryList.stream().map(org -> org.getLong("parentorg.id")).collect(Collectors.toSet());
        long billId = billView.getModel().getDataEntity().getLong("id");
        Map<Long, String> id2LongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId,parentOrgIdSet,modifyTime,billView);
        // 默认取单据的所属组织
        Long billOrgId = HRDyObjectPropUtil.getIdLongObject(view.getModel().getDataEntity().getDynamicObject("org"));
        for (DynamicObject entry : infoEntryList) {
            // 分录有所属组织时优先使用
            if(entry.getDataEntityType().getProperties().containsKey("org") && entry.getDynamicObject("org") !=null){
                billOrgId = HRDyObjectPropUtil.getIdLongObject(entry.getDynamicObject("org"));
            }
            // Positional values; the order must match the enum's field list for the info change
            // type.
            vs.addRow(entry.getLong("id"), entry.getLong("adminorg.id"), entry.getString("number"),
                entry.getLocaleString("name"), entry.getLong("parentorg.id"), id2LongNameMap.get(entry.getLong("parentorg.id")),
                entry.getLocaleString("simplename"), entry.getLong("adminorgtype.id"), entry.getDate("establishmentdate"),
                entry.getLong("corporateorg.id"), entry.getString("tobedisableflag"),entry.getLong("changescene.id"), entry.getLong("changereason.id"),
                entry.getString("changedescription"),entry.getLong("adminorglayer.id"),entry.getLong("adminorgfunction.id"),entry.getLong("companyarea.id"),
                entry.getLong("city.id"),entry.getLong("workplace.id"),billOrgId);
        }
        return vs;
    }

    /**
     * 用下划线拼接两个字符串
     * @param oneString 字符串1
     * @param otherString 字符串2
     * @return 拼接结果
     */
    private static String spliceTwoStringByUnderLine(String oneString,String otherString) {
        // Builds prefixed grid field names, for example "disable" and "changescene" give
        // "disable_changescene".
        return oneString + "_" + otherString;
    }

    /**
     * 初始化停用组织分录值
     * @param disableEntryList
     * @return 批量赋值对象
     */
    private static TableValueSetter disableTableValueSetter(IFormView billView, List<DynamicObject> disableEntryList, IFormView view) {
        if (CollectionUtils.isEmpty(disableEntryList)) {
            return null;
        }
        TableValueSetter vs = new TableValueSetter();
        List<String>  disableEntryFieldsList = BillEntryHelperEnum.getEntryListByChangeType(ChangeTypeEnum.DISABLE.getId());
        disableEntryFieldsList.forEach(field ->{
            if ("id".equals(field)) {
                vs.addField(field);
            } else {
                vs.addField(spliceTwoStringByUnderLine("disable", field));
            }
        });
        // Disable rows always use the bill's business org; no per-row override is applied.
        Long billOrgId = HRDyObjectPropUtil.getIdLongObject(view.getModel().getDataEntity().getDynamicObject("org"));
        Date modifyTime = new Date();
        Set<Long> parentOrgIdSet = disableEntryList.stream().map(org -> org.getLong("parentorg.id")).collect(Collectors.toSet());
        long billId = billView.getModel().getDataEntity().getLong("id");
        Map<Long, String> id2LongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId,parentOrgIdSet,modifyTime,billView);
        for (DynamicObject entry : disableEntryList) {
            // Positional values; the order must match the enum's field list for the disable change
            // type.
            vs.addRow(entry.getLong("id"), entry.getLong("adminorg.id"),
                entry.getLong("parentorg.id"), id2LongNameMap.get(entry.getLong("parentorg.id")),
                entry.getLong("adminorgtype.id"), entry.getString("tobedisableflag"), entry.getLong("changescene.id"),
                entry.getLong("changereason.id"), entry.getString("changedescription"),billOrgId);
        }
        return vs;
    }

    /**
     * 获取组织在某单据操作下的【变动类型】
     * @param dataEntity 单据实体
     * @param orgId 行政组织ID
     * @return 变动类型相关信息
     */
    public static DynamicObject getOrgChangeType(DynamicObject dataEntity, Long orgId) {
        // A null or 0 org id returns null without a query.
        if (orgId == null || 0 == orgId) {
            return null;
        }
        Set<Long> orgIdSet = new HashSet<>();
        orgIdSet.add(orgId);
        // Delegates to the set overload; the org is absent from the map when neither staging nor
        // the grids mention it.
        Map<Long, DynamicObject> changeTypeMap = getOrgChangeType(dataEntity, orgIdSet);
        return changeTypeMap.get(orgId);
    }

    /**
     * 获取多个组织在某单据操作下的【变动类型】
     * @param dataEntity 单据实体
     * @param orgIdSet 行政组织ID集合
     * @return 组织对应的变动类型相关信息
     */
    public static Map<Long, DynamicObject> getOrgChangeType(DynamicObject dataEntity, Set<Long> orgIdSet) {
        // Pending staging rows come first, including to-delete rows, and each sets the org's
        // change type.
        DynamicObject[] unSaveAndDeleteData = getUnSaveAndDeleteData(dataEntity.getLong("id"), orgIdSet, "adminorg,changetype,mergesplitstatus");
        Map<Long, DynamicObject> changeTypeMap = new HashMap<>(orgIdSet.size());
        for (DynamicObject data : unSaveAndDeleteData) {
            changeTypeMap.put(data.getLong("adminorg.id"), data.getDynamicObject("changetype"));
        }
        // The grids fill only orgs not already set, and the first grid in this order wins;
        // convertEntryToMap instead lets the last grid win.
        List<String> prefixList = Arrays.asList("add", "info", "parent", "disable");
        for (String prefix : prefixList) {
            DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity_" + prefix);
            entries.forEach(entry -> {
                long orgId;
                // The add grid keeps a raw id; the other grids store a reference, so .id is read.
                if (HRStringUtils.equals(prefix, "add")) {
                    orgId = entry.getLong(prefix + "_adminorg");
                } else {
                    orgId = entry.getLong(prefix + "_adminorg.id");
                }
                if (orgIdSet.contains(orgId) && !changeTypeMap.containsKey(orgId)) {
                    changeTypeMap.put(orgId, entry.getDynamicObject(prefix + "_changetype"));
                }
            });
        }
        return changeTypeMap;
    }


    /**
     * 查询【行政组织明细】表中的相关信息内容
     * @param selectFields 查询字段
     * @param qFilters 过滤条件
     * @return 查询结果
     */
    public static DynamicObjectCollection queryOrgDetail(String selectFields, QFilter[] qFilters) {
        // Thin pass-through that builds a fresh helper on the org detail entity for every call.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        return adminOrgHelper.queryOriginalCollection(selectFields, qFilters);
    }

    /**
     * 组织操作后，构建相应的OrgCube节点数据
     * @param billDy 合并/停用/api对应单据体
     * @param orgId 组织ID
     * @param orgName 原有组织名称
     * @param list 对应单据体entry
     * @param nameFlag 是否使用变动类型名称
     * @return OrgCube节点数据
     */
    public static OrgCubeTreeNode buildOrgCube(DynamicObject billDy, long orgId, String orgName, List<String> list, boolean nameFlag) {
        String changeType = "";
        String changeTypeId = "";
        // 组织调整前的名称
        String oldName = orgName;
        // Grids are searched in the caller's list order, and the first grid holding the org ends
        // the loop, so that order sets the priority.
        for (String propertyName : list) {
            boolean newFlag = "entryentity_add".equals(propertyName);
            // The prefix is the text after the first underscore, so "entryentity_parent" gives
            // "parent".
            String prefix = propertyName.substring(propertyName.indexOf("_") + 1);
            String idIdentify = prefix + "_" + (newFlag ? "adminorg" : "adminorg.id");
            Optional<DynamicObject> op =
                billDy.getDynamicObjectCollection(propertyName).stream().filter(dy -> dy.getLong(idIdentify) == orgId).findFirst();
            if (!op.isPresent()) {
                continue;
            }
            DynamicObject entityDy = op.get();
            // Add rows keep the name passed in; parent and info rows use their own name field;
            // other grids use the referenced org's name.
            orgName = newFlag ? orgName :
                ("entryentity_parent".equals(propertyName) || "entryentity_info".equals(propertyName)) ? entityDy.getString(prefix + "_" + "name") :
                    entityDy.getDynamicObject(prefix + "_" + "adminorg").getString("name");
            DynamicObject changeTypeDy = entityDy.getDynamicObject(prefix + "_" + "changetype");
            // nameFlag picks the change type's display name; otherwise its enum number is used.
            changeType = nameFlag ? changeTypeDy.getString("name") : ChangeTypeEnum.getNumberById(changeTypeDy.getLong("id"));
            // Add rows have no previous name, so oldName is "".
            oldName = newFlag ? "" : entityDy.getDynamicObject(prefix + "_" + "adminorg").getString("name");
            changeTypeId =  changeTypeDy.getString("id");
            break;
        }
        // When no grid holds the org, the node keeps the passed name, an empty change type and id,
        // and an old name equal to that name.
        OrgCubeTreeNode node = new OrgCubeTreeNode(String.valueOf(orgId), orgName, null, changeType, "1");
        node.setChangeTypeId(changeTypeId);
        node.setOldName(oldName);
        return node;
    }

    /**
     * 从主数据删除本单中临时状态的新增组织
     * @param billId 本单ID
     * @param orgIdSet 组织ID集合
     * @param deleteAllAddOrg 是否同时删除本单已保存的新增组织
     */
    public static void delAddMaster(long billId, Set<Long> orgIdSet, boolean deleteAllAddOrg){
        // Pending and saved rows of this bill whose org has status A are the candidates.
        QFilter orgIdFilter = new QFilter("adminorg.id", "in", orgIdSet);
        QFilter changeTypeFilter = new QFilter("adminorg.status", "=", "A");
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        DynamicObjectCollection entities = HOMS_BATCHORGENTITY_HELPER.queryOriginalCollection("id,adminorg.id,mergesplitstatus", new QFilter[] {orgIdFilter, changeTypeFilter, billIdFilter});
        Set<Long> addOrgIdSet = entities.stream().map(entity -> entity.getLong("adminorg.id")).collect(Collectors.toSet());
        // Unless deleteAllAddOrg is set, orgs with a saved ("2") row are kept. For orgs {1, 2}
        // where org 2 has a saved row, false deletes only 1 and true deletes both.
        if (!deleteAllAddOrg) {
            Set<Long> hasAddOrgIdSet = entities.stream().filter(entity -> HRStringUtils.equals("2",entity.getString("mergesplitstatus"))).map(entity -> entity.getLong("adminorg.id")).collect(Collectors.toSet());
            addOrgIdSet.removeAll(hasAddOrgIdSet);
        }
        if (CollectionUtils.isEmpty(addOrgIdSet)) {
            return;
        }
        AdminOrgBatchChgHelper.delAddMaster(new ArrayList<>(addOrgIdSet));
    }


    /**
     * 从拆分分录的拆分后组织中移除被删除的组织
     * @param formView 视图
     * @param orgIdSet 被删除组织id集合
     */
    public static void removeSplitTargetOrg(IFormView formView, Set<Long> orgIdSet){
        DynamicObjectCollection splitCol = formView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_split");
        boolean flag = false;
        for (DynamicObject splitDy : splitCol) {
            DynamicObject orgDy = splitDy.getDynamicObject("to_split_org");
            // Only entries whose source org is in the set are touched; from those, the source org
            // itself is removed from its own target list.
            if (orgDy != null && orgIdSet.contains(orgDy.getLong("id"))) {
                DynamicObjectCollection col = splitDy.getDynamicObjectCollection("split_target_org");
                if (CollectionUtils.isEmpty(col)) {
                    continue;
                }
                long orgId = orgDy.getLong("id");
                // Ids are read through fbasedataid here; removeSplitAndMergeTargetOrg reads
                // fbasedataid_id instead.
                if (col.removeIf(dy -> dy.getDynamicObject("fbasedataid").getLong("id") == orgId)) {
                    flag = true;
                }
            }
        }
        // The grid is refreshed only when something was removed, which avoids needless redraws.
        if (flag) {
            formView.updateView("entryentity_split");
        }
    }

    /**
     * 从拆分分录的拆分后组织和合并分录的合并后组织中移除被删除的组织
     * @param formView 视图
     * @param orgIdSet 被删除组织id集合
     */
    public static void removeSplitAndMergeTargetOrg(IFormView formView, Set<Long> orgIdSet){
        DynamicObjectCollection splitCol = formView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_split");
        boolean flag = false;
        for (DynamicObject splitDy : splitCol) {
            DynamicObjectCollection col = splitDy.getDynamicObjectCollection("split_target_org");
            if (CollectionUtils.isEmpty(col)) {
                continue;
            }
            // Unlike removeSplitTargetOrg, any target in any split entry whose id is in the set is
            // removed.
            if (col.removeIf(dy -> orgIdSet.contains(dy.getLong("fbasedataid_id")))) {
                flag = true;
            }
        }
        if (flag) {
            formView.updateView("entryentity_split");
        }
        DynamicObjectCollection mergeCol = formView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_merge");
        flag = false;
        for (DynamicObject splitDy : mergeCol) {
            // A merge entry whose target was deleted has its target cleared to null; its pre-merge
            // orgs are left as they are.
            long orgDy = splitDy.getLong("merge_target_org_id");
            if (orgDy != 0 && orgIdSet.contains(orgDy)) {
                splitDy.set("merge_target_org", null);
                flag = true;
            }
        }
        if (flag) {
            formView.updateView("entryentity_merge");
        }
    }

    /**
     * 判断页面是否为编辑状态
     * @param view 前端界面
     * @return "EDIT"-编辑态 "VIEW"-查看态
     */
    public static String getViewStatus(IFormView view) {
        // A null open status counts as VIEW; only ADDNEW and EDIT give "EDIT", and every other
        // status gives "VIEW".
        OperationStatus operationStatus = view.getFormShowParameter().getStatus();
        String status = "VIEW";
        if (operationStatus == null) {
            return status;
        }
        if (operationStatus == OperationStatus.ADDNEW || operationStatus == OperationStatus.EDIT) {
            status = "EDIT";
        }
        return status;
    }

    /**
     * 停用组织-判断单据中是否存在该组织的停用信息
     * @param bill
     * @param orgId
     */
    public static boolean existStopOrg(DynamicObject bill, Long orgId){
        // Returns true only when the disable grid has an entry for the org and staging holds no
        // to-delete row for it in this bill.
        DynamicObjectCollection disableEntries = bill.getDynamicObjectCollection("entryentity_disable");
        if(!CollectionUtils.isEmpty(disableEntries)){
            List<DynamicObject> collect = disableEntries.stream().filter(val -> orgId.equals(val.getLong("disable_adminorg.id"))).collect(Collectors.toList());
            if(collect.size() == 0){
                return false;
            }
            long billId = bill.getLong("id");
            Set<Long> orgIdSet = new HashSet<>();
            orgIdSet.add(orgId);
            // Only to-delete ("1") rows are checked, so a pending deletion makes the method report
            // no disable entry; a disable row marked to delete gives false.
            DynamicObject[] dys = AdminOrgBatchChartBaseHelper.getUnDeleteData(billId, orgIdSet, "adminorg,changetype,mergesplitstatus");
            if (dys.length > 0) {
                return false;
            }
            return true;
        }
        return false;
    }
}
