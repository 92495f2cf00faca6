/*
 * Builds the graphical check of a batch change bill for administrative organisations. The bill's
 * change entries become OrgCubeTreeNode objects and are merged with the unchanged orgs read from
 * the structure under a computed root. Every node then gets position, headcount and
 * primary-manager data, and the tree is sent to a custom control. showOrgCubeView builds the full
 * tree and stores the root id, root JSON, flat node list JSON and display depth in the page cache;
 * refreshPartOfView reads those keys to send only edited nodes, or to move the root one level up.
 * Orgs are addressed by version id and by boid, converted at the bill's effective date.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.JSONUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.ChangeTypeRepository;
import kd.hr.haos.business.infrastructure.client.person.HRPIRPCServiceHelper;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.util.tree.TreeAssistUtils;
import kd.hr.hbp.business.dao.IHRBaseDao;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.impl.AdminOrgBatchViewStrategyContext;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChangeTypeVo;
import kd.hr.homs.common.model.OrgCubeTreeNode;

public class AdminOrgMagicHelper {

    private static final Log logger = LogFactory.getLog(AdminOrgMagicHelper.class);
    private static final String PARENT_ORG_ID = "parentorg.id";
    private static final String IS_EDIT = "isEdit";
    private static final String DISPLAY_CHGORG = "display_chgorg";

    public static final String EVENT_STATUS_UPDATE = "update";
    public static final String EVENT_STATUS_INIT = "init";
    //父子链条最大层级
    private static final int MAX_CYCLE_TIME = 15;
    /**
     * Page-cache keys shared by showOrgCubeView, refreshPartOfView, setNewRootNode and
     * getAddOrgLevel: the flat node list as JSON, the depth sent to the control, the id of the
     * displayed root, and the root node with its children as JSON.
     */
    private static final String CHART_TREE_NODE_LIST = "chartTreeNodeList";
    private static final String SHOW_LEVEL = "showLevel";
    private static final String ROOT_NODE_ID = "rootNodeId";
    private static final String ROOT_NODE = "rootNode";
    /**
     * Upper bound on organisations shown. It is checked against the boids of changed orgs'
     * parents, and against the permitted subtree when all orgs are shown. The tip messages spell
     * out the same number, so both must change together.
     */
    private static int MAX_COUNT_LIMIT = 10000;
    /**
     * Batch size for the position and person-count remote calls in setOrgInfo; for example, 7000
     * boids become three calls of 3000, 3000 and 1000.
     */
    private static int BATCH_CALL_LIMIT = 3000;


    /**
     * Switches the form from the chart back to the entry list by showing chg_info, hiding
     * org_magic, flagging isList in the page cache and expanding the base-info panel. Every abort
     * path in showOrgCubeView and checkLatestVersion ends here.
     */
    public static void returnToList(IFormView view) {
        view.setVisible(true, new String[]{"chg_info"});
        view.setVisible(false, new String[]{"org_magic"});
        view.getPageCache().put("isList", "1");
        Container baseInfo = view.getControl("fs_baseinfo");
        baseInfo.setCollapse(false);
    }


    /**
     * Sends an incremental update after one tab is edited instead of rebuilding the whole tree.
     * The bill entries are rebuilt as nodes and indexed by id, and for each entry whose row id is
     * in entryIdList the node of that entry's org is picked. The shown depth comes from the cache
     * and defaults to 0 when showOrgCubeView has not stored one.
     */
    public static void refreshPartOfView(IFormView view, List<Long> entryIdList, String eventName, String eventStatus) {
        boolean onlyChangeOrg = (boolean) view.getModel().getValue(DISPLAY_CHGORG);
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        IPageCache pageCache = view.getPageCache();
        Integer showLevel = Optional.ofNullable(pageCache.get(SHOW_LEVEL)).map(Integer::valueOf).orElse(0);
        // An org can appear in several tabs, so ids may repeat; the first node is kept and logged.
        Map<String, OrgCubeTreeNode> entryNodeMap = buildEntryNode(dataEntity)
                .stream().collect(Collectors.toMap(OrgCubeTreeNode::getId, (node -> node),
                        (x, y) -> {
                            logger.error("refreshPartOfView_buildEntryNode_nodeId_duplicate_{}", x);
                            return x;
                        }));
        List<OrgCubeTreeNode> treeNodes;
        // 编辑后，需要刷新的变更信息
        switch (eventName) {
            case "info_chg":
                DynamicObjectCollection info = dataEntity.getDynamicObjectCollection("entryentity_info");
                // Entries whose org has no node in entryNodeMap put null into treeNodes.
                treeNodes = info.stream().filter(item -> entryIdList.contains(item.getLong("id")))
                        .map(item -> entryNodeMap.get(item.getString("info_adminorg.id")))
                        .collect(Collectors.toList());
                //若修改的是当前根节点且其有上级，以上级作为新根节点刷新（根据首个被修改组织）
                if (setNewRootNode(view, onlyChangeOrg, treeNodes, pageCache, showLevel))return;
                // setNewRootNode has already sent a full tree to the control when it returns true,
                // which is why the partial update below is skipped in that case.
                break;
            case "add_org":
                //增加获取到新的下级组织和层级
                DynamicObjectCollection add = dataEntity.getDynamicObjectCollection("entryentity_add");
                // New orgs are matched by the string value of add_adminorg; getAddOrgLevel may
                // then raise showLevel so the added child is within the displayed depth.
                treeNodes = add.stream().filter(item -> entryIdList.contains(item.getLong("id")))
                        .map(item -> entryNodeMap.get(item.getString("add_adminorg")))
                        .collect(Collectors.toList());
                showLevel = getAddOrgLevel(treeNodes, pageCache, showLevel);
                break;
            case "disable_org":
                //禁用的组织
                DynamicObjectCollection disable = dataEntity.getDynamicObjectCollection("entryentity_disable");
                treeNodes = disable.stream()
                        .filter(item -> entryIdList.contains(item.getLong("id")))
                        .map(item -> entryNodeMap.get(item.getString("disable_adminorg.id")))
                        .collect(Collectors.toList());
                break;
            // Unknown event names still send a payload with the current settings, but with an
            // empty node list.
            default:
                treeNodes = new ArrayList<>();
                break;
        }
        //设置变更类型
        setChangeTypeList(treeNodes);
        // In this path a flat list of edited nodes, not a tree, goes to the control, together with
        // the possibly raised showLevel.
        setDataForCustomControl(treeNodes, view, onlyChangeOrg, showLevel, eventName, eventStatus);
    }

    /**
     * Only the first edited node is considered. If it is the cached root and has a real parent
     * (not empty and not "0"), that parent becomes the new root. The cached old tree is attached
     * as its only child, org info is filled for the parent, the cache is updated and the whole
     * tree is sent as an init event. Returns true only when this re-rooting happened; a missing
     * ROOT_NODE cache or unmet conditions return false.
     */
    private static boolean setNewRootNode(IFormView view, boolean onlyChangeOrg, List<OrgCubeTreeNode> treeNodes, IPageCache pageCache, Integer showLevel) {
        OrgCubeTreeNode orgCubeTreeNode = treeNodes.get(0);
        String id = orgCubeTreeNode.getId();
        String parentId = orgCubeTreeNode.getParentid();
        if(HRStringUtils.equals(pageCache.get(ROOT_NODE_ID), id) && HRStringUtils.isNotEmpty(parentId) && !HRStringUtils.equals(parentId, "0")){
            Date date = getDate(view.getModel().getDataEntity());
            List<Long> permOrgId = getPermOrgs(view, date);
            DynamicObject parentOrg = AdminOrgBatchChgHelper.getOrgDyById(Long.valueOf(parentId));
            Long parentBoId = parentOrg.getLong("boid");
            // The parent's permission flag is "1" when its boid is in the boid list returned by
            // getPermOrgs, and "0" otherwise.
            OrgCubeTreeNode parentOrgCubeTreeNode = new OrgCubeTreeNode(parentId, parentOrg.getString("name"), parentOrg.getString(PARENT_ORG_ID), "", permOrgId.contains(parentBoId) ? "1" : "0");
            String rootNode = pageCache.get(ROOT_NODE);
            if(rootNode != null){
                List<OrgCubeTreeNode> treeNodeList = new ArrayList<>();
                OrgCubeTreeNode orgRootNode = JSON.parseObject(rootNode, OrgCubeTreeNode.class);
                // The cached copy still carries the pre-edit text, so the old root is marked as an
                // info change and takes the edited node's text while keeping its cached children.
                orgRootNode.setChangeType(ChangeTypeEnum.INFO.getNumber());
                orgRootNode.setText(orgCubeTreeNode.getText());
                treeNodeList.add(orgRootNode);
                parentOrgCubeTreeNode.setChildren(treeNodeList);
                List<OrgCubeTreeNode> orgList = new ArrayList<>();
                orgList.add(parentOrgCubeTreeNode);
                // Only the new parent node is enriched here; the old root and its subtree keep the
                // figures stored when the tree was cached.
                setOrgInfo(orgList, date);
                try {
                    pageCache.put(ROOT_NODE, JSONUtils.toString(parentOrgCubeTreeNode));
                } catch (IOException e) {
                    logger.error("setNewRootNode chartTreeNodeList toString  error");
                    String message = String.format(ResManager.loadKDString("当前功能出现IO异常，请稍后再试；异常traceId：%1$s。", "AdminOrgMagicHelper_2", "odc-homs-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
                    throw new KDBizException(new ErrorCode("chartTreeNodeList", message), new Object[0]);
                }
                // The tree gained one level above the old root, so the depth grows by one; a
                // cached 3 becomes 4.
                pageCache.put(SHOW_LEVEL, showLevel + 1 + "");
                pageCache.put(ROOT_NODE_ID, parentId);
                setChangeTypeList(Collections.singletonList(parentOrgCubeTreeNode));
                setDataForCustomControl(parentOrgCubeTreeNode, view, onlyChangeOrg, showLevel + 1, "init", "init");
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the first added node to the cached flat list when its id is not there yet, writes
     * the list back, and measures the node's depth from the cached root with countLevel starting
     * at 1. showLevel is raised and cached only when the new node lies deeper. Example: list has A
     * under root R and new node N under A, so countLevel gives 3 and a showLevel of 2 becomes 3.
     * Without a cached list, showLevel is returned unchanged.
     */
    private static Integer getAddOrgLevel(List<OrgCubeTreeNode> treeNodes, IPageCache pageCache, Integer showLevel) {
        String chartTreeNodeListString = pageCache.get(CHART_TREE_NODE_LIST);
        if (chartTreeNodeListString != null) {
            List<OrgCubeTreeNode> chartTreeNodeList = JSON.parseArray(chartTreeNodeListString, OrgCubeTreeNode.class);
            // 将增加的组织加添加到树结构中
            OrgCubeTreeNode orgCubeTreeNode = treeNodes.get(0);
            boolean noneMatch = chartTreeNodeList.stream().noneMatch(node -> HRStringUtils.equals(node.getId(), orgCubeTreeNode.getId()));
            if(noneMatch){
                chartTreeNodeList.add(orgCubeTreeNode);
                try {
                    pageCache.put(CHART_TREE_NODE_LIST, JSONUtils.toString(chartTreeNodeList));
                } catch (IOException e) {
                    logger.error("getAddOrgLevel chartTreeNodeList toString(chartTreeNodeList) error");
                    String message = String.format(ResManager.loadKDString("当前功能出现IO异常，请稍后再试；异常traceId：%1$s。", "AdminOrgMagicHelper_2", "odc-homs-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
                    throw new KDBizException(new ErrorCode("getAddOrgLevel", message), new Object[0]);
                }
                // Repeated ids keep the first parent id.
                Map<String, String> collect = chartTreeNodeList.stream().collect(Collectors.toMap(OrgCubeTreeNode::getId, OrgCubeTreeNode::getParentid, (v1, v2) -> v1));
                int addOrgLevel = countLevel(orgCubeTreeNode.getId(), collect, pageCache.get(ROOT_NODE_ID), 1);
                if (addOrgLevel > showLevel) {
                    showLevel = addOrgLevel;
                    pageCache.put(SHOW_LEVEL, showLevel + "");
                }
            }
        }
        return showLevel;
    }

    /**
     * 刷新组织魔方
     *
     * @param view
     */
    public static void refreshOrgCubeView(IFormView view, String eventName, String eventStatus) {
        // An empty exchange_root falls back to 0, which makes getRootNode derive the root from the
        // common structure prefix of the involved orgs instead of using a fixed org.
        String rootOrgId = view.getPageCache().get("exchange_root");
        if (HRStringUtils.isEmpty(rootOrgId)) {
            rootOrgId = "0";
        }
        showOrgCubeView(view, Long.parseLong(rootOrgId), eventName, eventStatus);
    }

    /**
     * 展示图形化检查页面
     *
     * @param view
     * @param rootOrgId
     */
    public static void showOrgCubeView(IFormView view, long rootOrgId, String eventName, String eventStatus) {
        // 1.获取页面的变更信息
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        // Entries are read from the full data entity; a bill without entries shows a tip and
        // returns to the list.
        boolean onlyChangeOrg = dataEntity.getBoolean(DISPLAY_CHGORG);
        List<OrgCubeTreeNode> entryNodeList = buildEntryNode(dataEntity);
        if (CollectionUtils.isEmpty(entryNodeList)) {
            view.showTipNotification(ResManager.loadKDString("图形化检查需要至少添加一条组织调整记录，请修改。", "AdminOrgMagicHelper_0", "odc-homs-business", new Object[0]));
            // 返回到列表页面
            returnToList(view);
            return;
        }
        // Grouped by change-type number; merge and split nodes carry the number resolved from
        // their change scene.
        Map<String, List<OrgCubeTreeNode>> entryNodeMap = entryNodeList.stream().collect(Collectors.groupingBy(OrgCubeTreeNode::getChangeType));
        // 根据生效日期取到最新的组织信息，即boid对应最新fid
        Date date = getDate(dataEntity);
        // changeIdSet holds the version ids referenced by the entries. latestHisIdMap maps those
        // that are not the version valid at the effective date to the valid one, for example "101"
        // to "205".
        List<Long> changeIdSet = entryNodeList.stream().map(node -> Long.valueOf(node.getId())).collect(Collectors.toList());
        List<Long> parentOrgIdList = getParentOrgIdList(entryNodeMap);
        Map<String, String> latestHisIdMap = getLatestHisIdMap(changeIdSet, parentOrgIdList, date);

        // 如果是编辑状态，先判断当前记录中的调整是否是最新的
        BillOperationStatus billStatus =
                ((BillShowParameter) view.getFormShowParameter()).getBillStatus();
        // Only a bill in edit status is checked for stale versions; checkLatestVersion shows its
        // messages and returns to the list itself, so this method just stops.
        if (BillOperationStatus.EDIT.equals(billStatus)) {
            if (checkLatestVersion(view, entryNodeList, latestHisIdMap)) return;
        }
        // 调整上级的组织及其结构长编码
        List<OrgCubeTreeNode> parentNodeList = entryNodeMap.getOrDefault(ChangeTypeEnum.PARENT.getNumber(), new ArrayList<>());
        // The current long structure numbers of these orgs are excluded in getRootNodeDynamicObj,
        // so an org's position under its old parent does not widen the computed root.
        List<Long> parentChangeBoIdList = getBoIdList(parentNodeList.stream()
                .map(node -> Long.valueOf(node.getId())).collect(Collectors.toList()));
        // Merge and split nodes contribute their parent ids; a parent of "0" is replaced by the
        // admin root org id from OrgServiceUtil.
        List<Long> mergeSplitParentOrgIdList = entryNodeList.stream()
                .filter((node -> {
                    String changeType = node.getChangeType();
                    return HRStringUtils.equals(ChangeTypeEnum.MERGE.getNumber(), changeType)
                            || HRStringUtils.equals(ChangeTypeEnum.SPLIT.getNumber(), changeType);
                })).map(node -> {
                    String parentId = node.getParentid();
                    if (HRStringUtils.equals("0", parentId)) {
                        return OrgServiceUtil.getAdminRootOrgId();
                    }
                    return Long.valueOf(parentId);
                }).collect(Collectors.toList());

        // getHisIdList matches these ids against boid, so the map goes from boid to the version id
        // valid at the date; addEntryNode later uses it to repoint the parents of merge and split
        // nodes.
        Map<Long, Long> mergeSplitParentOrgIdMap = getHisIdList(mergeSplitParentOrgIdList, date).stream()
                .collect(Collectors.toMap(org -> org.getLong("boid"), org -> org.getLong("id")));
        parentOrgIdList.addAll(mergeSplitParentOrgIdMap.values());
        // Converts the collected version ids to boids, which getTreeViewCollection and getRootNode
        // need for their structure queries.
        List<Long> orgIdList = getBoIdList(parentOrgIdList);

        if (orgIdList.size() > MAX_COUNT_LIMIT) {
            view.showTipNotification(ResManager.loadKDString("变更的组织数量超出系统可展示的最大数量（10000），无法进行图形化检查。", "AdminOrgMagicHelper_3", "odc-homs-business", new Object[0]));
            // 返回到列表页面
            returnToList(view);
            return;
        }
        Set<String> parentChangeOrgStruct = getParentChangeOrgStruct(parentChangeBoIdList, date);
        // With rootOrgId 0 the root is the org whose long structure number is the common prefix of
        // the involved orgs; otherwise the given org is the root.
        OrgCubeTreeNode orgRootNode = getRootNode(rootOrgId, orgIdList, parentChangeOrgStruct, date);
        if (orgRootNode == null) {
            view.showTipNotification(ResManager.loadKDString("数据异常，找不到根节点。", "AdminOrgMagicHelper_1", "odc-homs-business", new Object[0]));
            // 返回到列表页面
            returnToList(view);
            return;
        }
        // getPermOrgs returns boids: the user's permitted orgs, or every enabled org valid at the
        // date when the user holds permission for all orgs.
        List<Long> permOrgId = getPermOrgs(view, date);
        List<OrgCubeTreeNode> chartTreeNodeList;
        // With onlyChangeOrg set, the structure walk starts from the involved boids only, giving
        // the chains from the root down to them. Otherwise it uses all permitted boids, which can
        // exceed the limit; the flag is then forced back on and the method stops without
        // redrawing.
        if (onlyChangeOrg) {
            chartTreeNodeList = getTreeViewCollection(orgIdList, orgRootNode.getLongStructNumber(), date);
        } else {
            chartTreeNodeList = getTreeViewCollection(permOrgId, orgRootNode.getLongStructNumber(), date);
            if (chartTreeNodeList.size() > MAX_COUNT_LIMIT) {
                view.showTipNotification(ResManager.loadKDString("组织数量超出系统可展示的最大数量（10000），无法关闭“仅显示调整组织”，可切换顶点组织后再进行操作。", "AdminOrgMagicHelper_4", "odc-homs-business", new Object[0]));
                view.getModel().setValue(DISPLAY_CHGORG, true);
                return;
            }
        }
        // 根据有权限组织的boid获取对应fid
        List<Long> permOrgHisId = getHisIdList(permOrgId, date).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList());
        // The root id is fixed here; a replacement root picked below always has this same id, so
        // the cache and countLevel stay consistent.
        String rootNodeId = orgRootNode.getId();
        // 这里记录所有没有调整的组织
        chartTreeNodeList = filter(changeIdSet, chartTreeNodeList, permOrgHisId);
        // 加入变更分录的节点
        addEntryNode(entryNodeList, mergeSplitParentOrgIdMap, chartTreeNodeList, latestHisIdMap);
        // If the structure walk also returned the root, that node becomes orgRootNode and is
        // removed from the list so it is not attached twice; otherwise the computed root only gets
        // its permission flag.
        orgRootNode = getOrgCubeTreeNode(orgRootNode, chartTreeNodeList, permOrgHisId,
                rootNodeId);
        //去掉不必要展示的调整上级节点
        if (onlyChangeOrg && !CollectionUtils.isEmpty(parentNodeList)) {
            // Pruning repeatedly drops leaves that carry no change and no merge/split mark, which
            // removes the branches left under an org's old parent; it runs only when changed orgs
            // alone are shown and some parent changes exist.
            removeOldParentNode(chartTreeNodeList);
        }
        // Children are attached before the root joins the flat list, so the root is never matched
        // as its own child; the cached list then holds every node including the root.
        addChildNodes(orgRootNode, chartTreeNodeList);
        chartTreeNodeList.add(orgRootNode);
        // Runs after the tree is assembled; nodes in the list are the same objects as in the tree,
        // so the root JSON cached next includes the figures.
        setOrgInfo(chartTreeNodeList, date);
        // 缓存根节点及树节点
        IPageCache pageCache = view.getPageCache();
        // These cached values are what refreshPartOfView, setNewRootNode and getAddOrgLevel read
        // later.
        pageCache.put(ROOT_NODE_ID, rootNodeId);
        try {
            pageCache.put(ROOT_NODE, JSONUtils.toString(orgRootNode));
            pageCache.put(CHART_TREE_NODE_LIST, JSONUtils.toString(chartTreeNodeList));
        } catch (IOException e) {
            logger.error("showOrgCubeView chartTreeNodeList toString error");
            String message = String.format(ResManager.loadKDString("当前功能出现IO异常，请稍后再试；异常traceId：%1$s。", "AdminOrgMagicHelper_2", "odc-homs-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("showOrgCubeView", message), new Object[0]);
        }

        // 根据调整计算层级
        Map<String, String> collect = chartTreeNodeList.stream().collect(Collectors.toMap(OrgCubeTreeNode::getId, OrgCubeTreeNode::getParentid, (v1, v2) -> v1));
        // The depth is that of the deepest changed org, measured with its latest version id;
        // changed orgs at depths 2 and 4 give 4, and no changed orgs give 1.
        int showLevel = changeIdSet.stream()
                .map(id -> countLevel(latestHisIdMap.getOrDefault(id.toString(), id.toString()), collect, rootNodeId, 1))
                .max(Comparator.comparing(item -> item))
                .orElse(1);
        pageCache.put(SHOW_LEVEL, showLevel + "");
        //树形组件
        setChangeTypeList(Collections.singletonList(orgRootNode));
        setDataForCustomControl(orgRootNode, view, onlyChangeOrg, showLevel, eventName, eventStatus);
    }

    /**
     * Builds a ChangeTypeVo from the number and name of every enabled change type, keeping the
     * first name when numbers repeat. It is queried again on every setDataForCustomControl call.
     */
    public static ChangeTypeVo getOrgChangeTypeVo() {
        DynamicObject[] dynamicObjects = ChangeTypeRepository.getInstance().queryOriginalArrayAllByEnabled("number, name");
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                dy -> dy.getString("number"),
                dy -> dy.getString("name"),
                (val, val2) -> val,
                ChangeTypeVo::new
        ));
    }

    /**
     * Returns true when the chart must not be shown. A saved bill (id not 0) with status C skips
     * the check. Otherwise each entry whose id is a key of latestHisIdMap, meaning it is not the
     * version valid at the effective date, yields a localised message naming its tab and org text.
     * Other change types map to null and are dropped. All messages are shown as tips before
     * returning to the list.
     */
    private static boolean checkLatestVersion(IFormView view, List<OrgCubeTreeNode> entryNodeList, Map<String, String> latestHisIdMap) {
        long billid = view.getModel().getDataEntity().getLong("id");
        // 单据已保存时先查询单据状态
        if (billid != 0) {
            HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
            //单据状态
            DynamicObject billDy = billHelper.queryOne("id,billstatus", billid);
            // 单据状态为C时无需校验
            if (billDy != null && HRStringUtils.equals(billDy.getString("billstatus"), "C")) {
                return false;
            }
        }
        // 组装组织版本已变化的提示信息
        List<String> latestVersionErrorList = entryNodeList.stream()
                .filter(node -> latestHisIdMap.containsKey(node.getId()))
                .map(node -> {
                    if (HRStringUtils.equals(ChangeTypeEnum.PARENT.getNumber(), node.getChangeType())) {
                        return ResManager.loadKDString("“调整上级”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_10", "odc-homs-business", node.getText());
                    } else if (HRStringUtils.equals(ChangeTypeEnum.INFO.getNumber(), node.getChangeType())) {
                        return ResManager.loadKDString("“变更信息”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_11", "odc-homs-business", node.getText());
                    } else if (HRStringUtils.equals(ChangeTypeEnum.MERGE.getNumber(), node.getChangeType())) {
                        return ResManager.loadKDString("“合并组织”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_12", "odc-homs-business", node.getText());
                    } else if (HRStringUtils.equals(ChangeTypeEnum.SPLIT.getNumber(), node.getChangeType())) {
                        return ResManager.loadKDString("“拆分组织”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_16", "odc-homs-business", node.getText());
                    }
                    return null;
                }).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(latestVersionErrorList)){
            latestVersionErrorList.forEach(view::showTipNotification);
            returnToList(view);
            return true;
        }
        return false;
    }
    /**
     * Moves each entry node onto the versions valid at the effective date. Its id goes through
     * latestHisIdMap, and its parent goes first through mergeSplitParentOrgIdMap (boid to version
     * id) and then through latestHisIdMap. Merge and split nodes lose their changeType, so only
     * mergeOrSplit marks them, and setChangeTypeList turns that mark back into a type number. The
     * entry nodes are then appended to the chart list.
     */
    private static void addEntryNode(List<OrgCubeTreeNode> entryNodeList, Map<Long, Long> mergeSplitParentOrgIdMap, List<OrgCubeTreeNode> chartTreeNodeList, Map<String, String> latestHisIdMap) {
        entryNodeList.forEach((node) ->{
            node.setId(latestHisIdMap.getOrDefault(node.getId(), node.getId()));
            String parentId = mergeSplitParentOrgIdMap.getOrDefault(Long.valueOf(node.getParentid()), Long.valueOf(node.getParentid())).toString();
            node.setParentid(latestHisIdMap.getOrDefault(parentId, parentId));
            String changeType = node.getChangeType();
            if (HRStringUtils.equals(changeType, ChangeTypeEnum.MERGE.getNumber())
                    || HRStringUtils.equals(changeType, ChangeTypeEnum.SPLIT.getNumber())) {
                node.setChangeType(null);
            }
        });
        chartTreeNodeList.addAll(entryNodeList);
    }

    /**
     * Drops from the structure nodes every org the bill changes, matching both version id and boid
     * so other versions of a changed org go too; addEntryNode adds the entry nodes back
     * afterwards. Nodes with empty ids are dropped as well. The remaining nodes get a permission
     * flag and have boid and long structure number cleared.
     */
    private static List<OrgCubeTreeNode> filter(List<Long> changeIdSet, List<OrgCubeTreeNode> chartTreeNodeList, List<Long> permOrgHisId) {
        List<Long> changeBoIdList = getBoIdList(changeIdSet);
        chartTreeNodeList = chartTreeNodeList.stream()
                .filter(item -> HRStringUtils.isNotEmpty(item.getId())
                        && !changeIdSet.contains(Long.parseLong(item.getId())))
                .filter(item -> !changeBoIdList.contains(item.getBoId())).collect(Collectors.toList());
        chartTreeNodeList.forEach(item -> getOrgCubeTreeNode(permOrgHisId, item));
        return chartTreeNodeList;
    }

    /**
     * Every version and structure lookup uses this effdt value as its reference date.
     */
    private static Date getDate(DynamicObject dataEntity) {
        // 1.获取生效日期
        return dataEntity.getDate("effdt");
    }

    /**
     * Walks the entry tabs in EntryEntityEnum order, taking the tab type from the segment after
     * the first underscore of the key, e.g. entryentity_info gives info. Ordinary tabs give one
     * node per row through wrapEntryToTreeNode. Merge and split tabs go to buildMergeSplitNode,
     * with an id index built once from the nodes collected so far, so an org already present is
     * flagged rather than added again. The index only covers tabs read before the first merge or
     * split tab, so the key order matters.
     */
    private static List<OrgCubeTreeNode> buildEntryNode(DynamicObject dataEntity) {
        List<String> entryKeys = EntryEntityEnum.getEntryKeysWithExt();
        List<OrgCubeTreeNode> entryNodeList = new ArrayList<>();
        Map<String, OrgCubeTreeNode> orgNodeMap = new HashMap<>();
        String entryName;
        for (int i = 0; i < entryKeys.size(); i++) {
            entryName = entryKeys.get(i);
            DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection(entryName);
            String prefix = entryName.split("_")[1];
            if (HRStringUtils.equals(prefix, "merge") || HRStringUtils.equals(prefix, "split")) {
                if (!CollectionUtils.isEmpty(entryNodeList) && orgNodeMap.isEmpty()) {
                    orgNodeMap = entryNodeList.stream()
                            .collect(Collectors.toMap(OrgCubeTreeNode::getId, (node -> node),
                                    (v1, v2) -> {
                                logger.error("buildEntryNode_nodeId_duplicate_{}", v1);
                                        return v1;
                                    }
                            ));
                }
                buildMergeSplitNode(entryNodeList, orgNodeMap, entities, prefix);
                continue;
            }
            entryNodeList.addAll(entities
                    .stream()
                    .map(item -> wrapEntryToTreeNode(item, prefix))
                    .collect(Collectors.toList()));
            logger.info("buildEntryNode_entryNodeList={}", entryNodeList);
        }
        return entryNodeList;
    }

    /**
     * For a merge entry the multi-value field holds the orgs merged away and the single field the
     * target; for a split the multi-value field holds the targets and the single field the org
     * being split. Each org becomes a node or reuses one, and the change type comes from the
     * entry's change scene.
     */
    private static void buildMergeSplitNode(List<OrgCubeTreeNode> entryNodeList, Map<String, OrgCubeTreeNode> nodeMap,
                                            DynamicObjectCollection entities, String prefix) {
        boolean isMerge = HRStringUtils.equals("merge", prefix);
        String mulOrgFiledName = isMerge ? "to_merge_org" : "split_target_org";
        String singleOrgFiledName = isMerge ? "merge_target_org" : "to_split_org";
        for (DynamicObject entry : entities) {
            String changeType = ChangeTypeEnum
                    .getNumberById(entry.getLong(prefix + "_changescene.orgchangetype.id"));
            for (DynamicObject toMergeOrg : entry.getDynamicObjectCollection(mulOrgFiledName)) {
                DynamicObject org = toMergeOrg.getDynamicObject("fbasedataid");
                buildMergeSplitNode(entryNodeList, nodeMap, changeType, org);
            }
            DynamicObject singleOrg = entry.getDynamicObject(singleOrgFiledName);
            buildMergeSplitNode(entryNodeList, nodeMap, changeType, singleOrg);
        }
    }

    /**
     * Null orgs, such as an empty single-org field, are skipped. A reused node keeps its own
     * change type and text, and only mergeOrSplit is set: "1" when the scene type is the merge
     * number and "2" for anything else. An org that appears in both tabs takes the mark of the
     * later call.
     */
    private static void buildMergeSplitNode(List<OrgCubeTreeNode> entryNodeList, Map<String, OrgCubeTreeNode> orgNodeMap,
                                            String changeType, DynamicObject org) {
        if (org == null) {
            return;
        }
        String orgId = org.getString("id");
        OrgCubeTreeNode node;
        if (orgNodeMap.containsKey(orgId)) {
            node = orgNodeMap.get(orgId);
        } else {
            node = new OrgCubeTreeNode(orgId, org.getString("name"), org.getString(PARENT_ORG_ID), changeType, "1");
            entryNodeList.add(node);
            orgNodeMap.put(orgId, node);
        }
        if (HRStringUtils.equals(ChangeTypeEnum.MERGE.getNumber(), changeType)) {
            node.setMergeOrSplit("1");
        } else {
            node.setMergeOrSplit("2");
        }
    }

    /**
     * 去掉不必要的父节点
     * @param chartTreeNodeList 反复移除变更类型为空、不是任何节点的上级、且不是合并/拆分的节点
     */
    private static void removeOldParentNode(List<OrgCubeTreeNode> chartTreeNodeList) {
        if (CollectionUtils.isEmpty(chartTreeNodeList)) {
            return;
        }
        // Each pass removes the current leaves. For an unchanged chain X, Y, Z with nothing below
        // Z, pass 1 removes Z, pass 2 Y and pass 3 X; pass 4 removes nothing and ends the loop.
        // The count cap leaves the upper part of longer bare chains in place.
        int count = 0;
        boolean flag;
        do{
            // The parent index is rebuilt every pass because each removal can turn a parent into a
            // new leaf.
            Map<String, List<OrgCubeTreeNode>> parentNodeMap = chartTreeNodeList.stream()
                    .collect(Collectors.groupingBy(OrgCubeTreeNode::getParentid));
            flag = chartTreeNodeList.removeIf(node -> HRStringUtils.isEmpty(node.getChangeType())
                    && !parentNodeMap.containsKey(node.getId())
                    && HRStringUtils.isEmpty(node.getMergeOrSplit()));
            count++;
        }while (flag && count <= MAX_CYCLE_TIME);
    }

    private static OrgCubeTreeNode getOrgCubeTreeNode(OrgCubeTreeNode orgRootNode,
            List<OrgCubeTreeNode> chartTreeNodeList, List<Long> permOrgHisId,
            String rootNodeId) {
        // 查询主树结构中有没有根节点，有则取出作为根节点并从列表中移除
        // 没有则设置原根节点的权限
        Optional<OrgCubeTreeNode> treeNodeOptional = chartTreeNodeList.stream()
                .filter(node -> HRStringUtils.equals(node.getId(), rootNodeId))
                .findFirst();
        // The structure walk may include the root with fresher data, so it is preferred over the
        // node built by getRootNode.
        if (treeNodeOptional.isPresent()) {
            orgRootNode = treeNodeOptional.get();
            chartTreeNodeList.removeIf(node -> HRStringUtils.equals(node.getId(), rootNodeId));
        } else {
            getOrgCubeTreeNode(permOrgHisId, orgRootNode);
        }
        return orgRootNode;
    }

    /**
     * 获取要变更的组织的上级组织
     * @param entryNodeMap
     * @return
     */
    private static List<Long> getParentOrgIdList(
            Map<String, List<OrgCubeTreeNode>> entryNodeMap) {
        // For every change type except merge and split, collects each entry's parent id, or the
        // org's own id when its parent is "0", so a top-level org still counts. Ids that are orgs
        // being added in this bill are dropped. Merge and split parents are collected separately
        // in showOrgCubeView.
        List<OrgCubeTreeNode> addAdminOrgNodeList = entryNodeMap
                .getOrDefault(ChangeTypeEnum.ADD.getNumber(), new ArrayList<>());
        List<Long> addAdminOrgIdList =
                addAdminOrgNodeList.stream().map(node -> Long.valueOf(node.getId()))
                        .collect(Collectors.toList());
        List<Long> orgIdList = new ArrayList<>();
        entryNodeMap.forEach((changeType, list) -> {
            if (!HRStringUtils.equals(ChangeTypeEnum.MERGE.getNumber(), changeType)
                    && !HRStringUtils.equals(ChangeTypeEnum.SPLIT.getNumber(), changeType)) {
                orgIdList.addAll(list.stream()
                        .map(node -> {
                            if (HRStringUtils.equals("0", node.getParentid())) {
                                return Long.valueOf(node.getId());
                            }
                            return Long.valueOf(node.getParentid());
                        }).filter(item -> !addAdminOrgIdList.contains(item))
                        .collect(Collectors.toList()));
            }
        });
        return orgIdList;
    }

    /**
     * Resolves every changed and parent version id to its boid, then each boid to the version
     * valid at the date, and keeps only ids whose valid version differs. Example: id 101 with boid
     * 7, whose valid version is 205, yields "101" to "205". An id that is already valid, or whose
     * boid has no valid version, is left out, so callers fall back to the id itself. Repeated keys
     * keep the last value.
     */
    private static Map<String, String> getLatestHisIdMap(List<Long> changeIdSet, List<Long> parentOrgIdList, Date date) {
        List<Long> changeAndParentOrgIdList = new ArrayList<>(changeIdSet.size() + parentOrgIdList.size());
        changeAndParentOrgIdList.addAll(changeIdSet);
        changeAndParentOrgIdList.addAll(parentOrgIdList);
        DynamicObjectCollection boIdObj = getBoIdObj(changeAndParentOrgIdList);

        Map<Long, Long> boIdMap = boIdObj.stream().collect(Collectors.toMap(fid -> fid.getLong("id"),
                boId -> boId.getLong("boid"),
                (v1, v2) -> v2));
        // 根据生效日期获取各boid对应的历史版本fid
        DynamicObjectCollection hisIdList = getHisIdList(new ArrayList<>(boIdMap.values()), date);
        Map<Long, Long> hisIdMap = hisIdList.stream().collect(Collectors.toMap(boId -> boId.getLong("boid"),
                fid -> fid.getLong("id"),
                (v1, v2) -> v2));

        Map<String, String> latestFidMap = new HashMap<>(boIdMap.size());
        boIdMap.forEach((k, v) -> {
            if (hisIdMap.containsKey(v)) {
                Long value = hisIdMap.get(v);
                if (!k.equals(value)) {
                    latestFidMap.put(String.valueOf(k), String.valueOf(value));
                }
            }
        });
        return latestFidMap;
    }


    /**
     * Returns id, boid, name and parent id of the version of each given boid that
     * getHisVersionFilter accepts for the date.
     */
    public static DynamicObjectCollection getHisIdList(List<Long> orgIdList, Date date) {
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("boid", QCP.in, orgIdList).and(getHisVersionFilter(date));
        return adminOrgHelper.queryOriginalCollection("id,boid,name,parentorg.id",
                idFilter.toArray());
    }

    /**
     * Returns an empty list without querying when no ids are given.
     */
    private static List<Long> getBoIdList(List<Long> orgIdList) {
        if (CollectionUtils.isEmpty(orgIdList)) {
            return new ArrayList<>();
        }
        DynamicObjectCollection org = getBoIdObj(orgIdList);
        return org.stream().map(item -> item.getLong("boid")).collect(Collectors.toList());
    }

    /**
     * Looks rows up by version id without any date filter, so any stored version resolves to its
     * boid.
     */
    private static DynamicObjectCollection getBoIdObj(List<Long> orgIdList) {
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", QCP.in, orgIdList);
        return adminOrgHelper.queryOriginalCollection("id,boid,name,parentorg",
               idFilter.toArray());
    }

    /**
     * Counts levels from id up to rootId through the id-to-parent map, with the root itself at
     * level 1. A missing or "0" parent returns 1 no matter how far the walk got, and reaching
     * MAX_CYCLE_TIME stops the walk, so a cycle in the map cannot recurse forever. Example: C
     * under B under root A gives 3 for C.
     */
    private static int countLevel(String id, Map<String, String> collect, String rootId, int level) {
        if (HRStringUtils.equals(id, rootId)) {
            return level;
        }
        String parentId = collect.get(id);
        // 如果没找到parentId 或者为0，则层级为1
        if (parentId == null || HRStringUtils.equals(parentId, "0")) {
            return 1;
        }
        // 否则增加层级，继续往上找
        level += 1;
        // 上级即为根节点时返回
        if (HRStringUtils.equals(parentId, rootId)) {
            return level;
        }
        if (level >= MAX_CYCLE_TIME) {
            return level;
        }
        return countLevel(parentId, collect, rootId, level);
    }

    /**
     * A nonzero rootOrgId is taken as a version id. Its boid's structure row valid at the date and
     * in the org structure project supplies the long number, falling back to any structure row of
     * that org. The parent id is replaced by the version id from AdminOrgBatchChgHelper.getHisId.
     */
    private static OrgCubeTreeNode getRootNode(long rootOrgId, List<Long> orgIdList,
            Set<String> parentChangeOrgStruct, Date date) {
        DynamicObjectCollection org;
        if (rootOrgId == 0) {
            return getRootNodeDynamicObj(orgIdList, parentChangeOrgStruct, date);
        } else {
            List<Long> orgList = Collections.singletonList(rootOrgId);
            org = getBoIdObj(orgList);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
            QFilter orgIdFilter =
                    new QFilter("adminorg.id", QCP.equals, org.get(0).getLong("boid"));
            QFilter hisTimeFilter = getHisTimeFilter(date);

            String selectFields = "structlongnumber";
            DynamicObject rootNodeDynamicObj = serviceHelper.queryOne(selectFields,
                    new QFilter[]{orgIdFilter, hisTimeFilter, StructProjectConstants.ORG_STRUCT_FILTER.get()});
            if (rootNodeDynamicObj == null) {
                // 按日期和架构条件查不到时，仅按组织再查一次
                rootNodeDynamicObj = serviceHelper.queryOne(selectFields, new QFilter[]{orgIdFilter});
            }
            Long parentId = Long.parseLong(org.get(0).getString("parentorg"));
            String parentFid = AdminOrgBatchChgHelper.getHisId(parentId).toString();
            return new OrgCubeTreeNode(String.valueOf(rootOrgId), org.get(0).getString("name"), parentFid,
                    rootNodeDynamicObj.getString("structlongnumber"));
        }
    }

    /**
     * Finds the structure rows of the given boids at the date. One row gives its own long number;
     * several give the common prefix computed by TreeAssistUtils, after dropping rows lying under
     * an org whose parent changes. The row with that exact long number is the root, and its
     * version valid at the date supplies id, name and parent; without one, the structure row's
     * values are used. Returns null when no structure rows match.
     */
    private static OrgCubeTreeNode getRootNodeDynamicObj(List<Long> permOrgIds, Set<String> parentChangeOrgStruct, Date date) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter orgTeamIdFilter = new QFilter("adminorg.id", QCP.in, permOrgIds);
        QFilter hisTimeFilter = getHisTimeFilter(date);
        hisTimeFilter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        String selectFields = "id, adminorg.id,adminorg.name, structlongnumber, parentorg";
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(selectFields,
                new QFilter[]{orgTeamIdFilter, hisTimeFilter});
        if(HRArrayUtils.isEmpty(dynamicObjects)){
            return null;
        }
        String commonParentStructLongNumber;
        if(1 == dynamicObjects.length){
            commonParentStructLongNumber = dynamicObjects[0].getString("structlongnumber");
        }else{
            List<String> longNumberList = Arrays.stream(dynamicObjects)
                    .map(obj -> obj.getString("structlongnumber"))
                    .filter(obj -> parentChangeOrgStruct.stream().noneMatch(obj::startsWith))
                    .collect(Collectors.toList());
            logger.info(MessageFormat.format("longNumberList:{0}", longNumberList));
            commonParentStructLongNumber = TreeAssistUtils.getCommonPrefixStructLongNumber(longNumberList);
        }
        logger.info(MessageFormat.format("commonParentStructLongNumber:{0}", commonParentStructLongNumber));
        QFilter[] filters = {new QFilter("structlongnumber", QCP.equals, commonParentStructLongNumber),
                hisTimeFilter};
        DynamicObject dynamicObject = serviceHelper.queryOne(selectFields, filters);
        long boId = dynamicObject.getLong("adminorg.id");
        DynamicObjectCollection hisIdList = getHisIdList(Collections.singletonList(boId), date);
        if (CollectionUtils.isEmpty(hisIdList)) {
            return new OrgCubeTreeNode(dynamicObject.getString("adminorg.id"),
                    dynamicObject.getString("adminorg.name"), dynamicObject.getString(PARENT_ORG_ID),
                    commonParentStructLongNumber);
        } else {
            DynamicObject org = hisIdList.get(0);
            Long parentId = Long.parseLong(org.getString(PARENT_ORG_ID));
            String parentFid = AdminOrgBatchChgHelper.getHisId(parentId).toString();
            return new OrgCubeTreeNode(org.getString("id"), org.getString("name"), parentFid,
                    commonParentStructLongNumber);
        }
    }

    /**
     * Returns the long structure numbers, at the date and in the org structure project, of orgs
     * whose parent changes; an empty input returns an empty set without querying.
     */
    private static Set<String> getParentChangeOrgStruct(List<Long> parentChangeBoIdList, Date date) {
        Set<String> parentChangeOrgStruct;
        if (!CollectionUtils.isEmpty(parentChangeBoIdList)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
            String selectFields = "id, adminorg.id,adminorg.name, structlongnumber, parentorg";
            QFilter hisTimeFilter = getHisTimeFilter(date);
            QFilter parentChangeOrgIdFilter = new QFilter("adminorg.id", QCP.in, parentChangeBoIdList);
            DynamicObjectCollection parentChangeOrgCollection = serviceHelper
                    .queryOriginalCollection(selectFields, new QFilter[]{parentChangeOrgIdFilter, hisTimeFilter,
                            StructProjectConstants.ORG_STRUCT_FILTER.get()});
            parentChangeOrgStruct = parentChangeOrgCollection.stream().map(item -> item.getString("structlongnumber"))
                    .collect(Collectors.toSet());
        } else {
            parentChangeOrgStruct = new HashSet<>();
        }
        return parentChangeOrgStruct;
    }

    /**
     * 分批查询各组织的岗位数
     * @param nodeBoIdList
     * @return 组织boid与岗位数的映射
     */
    private static Map<Long, Long> batchCallQueryPositionByOrgIds(List<Long> nodeBoIdList) {
        Map<Long, Long> positionSumMap = new HashMap<>();
        if (CollectionUtils.isEmpty(nodeBoIdList)) {
            return positionSumMap;
        }

        int totalSize = nodeBoIdList.size();
        // 分批调用
        for (int i = 0; i < totalSize; i += BATCH_CALL_LIMIT) {
            int endIndex = Math.min(i + BATCH_CALL_LIMIT, totalSize);
            // 获取当前批次的数据
            List<Long> batchNodeBoIdList = nodeBoIdList.subList(i, endIndex);
            HrApiResponse<List<DynamicObject>> orgPositionResponse = (HrApiResponse<List<DynamicObject>>) HRMServiceHelper
                    .invokeHRMPService("hbpm", "IPositionService", "queryPositionByOrgIds", new Object[]{batchNodeBoIdList, "adminorg"});
            // A batch counts only when the response is successful and its code equals the success
            // code; failed batches are skipped without error, so their orgs read as 0 positions.
            // Positions are grouped by adminorg.id and counted per org.
            if (orgPositionResponse.isSuccess()) {
                String code = orgPositionResponse.getCode();
                if (EnumResponseCode.SUCCESS.getCode().equals(code)) {
                    List<DynamicObject> data = orgPositionResponse.getData();
                    if (data != null) {
                        Map<Long, Long> batchPositionSumMap = data.stream()
                                .collect(Collectors.groupingBy(position -> position.getLong("adminorg.id"), Collectors.counting()));
                        positionSumMap.putAll(batchPositionSumMap);
                    }
                }
            }
        }

        return positionSumMap;
    }

    /**
     * 分批调用getPersonCountAndChargeInfo接口
     * @param nodeBoIdList
     * @param date
     * @return 各组织的人数及负责人信息
     */
    private static List<Map<String, Object>> batchCallGetPersonCountAndChargeInfo(List<Long> nodeBoIdList, Date date) {
        List<Map<String, Object>> personCountAndChargeInfoMapList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(nodeBoIdList)) {
            return personCountAndChargeInfoMapList;
        }

        int totalSize = nodeBoIdList.size();
        // 分批调用
        for (int i = 0; i < totalSize; i += BATCH_CALL_LIMIT) {
            int endIndex = Math.min(i + BATCH_CALL_LIMIT, totalSize);
            List<Long> batchNodeBoIdList = nodeBoIdList.subList(i, endIndex);
            List<Map<String, Object>> batchResult;
            // Batch results are concatenated in call order; an empty batch result adds nothing.
            batchResult = HRPIRPCServiceHelper.getPersonCountAndChargeInfo(batchNodeBoIdList, date);

            if (!CollectionUtils.isEmpty(batchResult)) {
                personCountAndChargeInfoMapList.addAll(batchResult);
            }
        }
        return personCountAndChargeInfoMapList;
    }

    /**
     * 设置各节点的岗位数、人数及负责人信息
     * @param chartTreeNodeList
     * @param date
     */
    public static void setOrgInfo(List<OrgCubeTreeNode> chartTreeNodeList, Date date) {
        // Node ids must be numeric version ids; they are mapped to boids because both remote
        // services are keyed by boid.
        List<Long> nodeIdList = chartTreeNodeList.stream().map(node -> Long.parseLong(node.getId()))
                .collect(Collectors.toList());
        DynamicObjectCollection nodeOrg = getBoIdObj(nodeIdList);
        List<Long> nodeBoIdList = nodeOrg.stream().map(item -> item.getLong("boid")).collect(Collectors.toList());
        Map<Long, Long> nodeBoIdMap = nodeOrg.stream()
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("boid")));
        // 获取每个节点的岗位数
        Map<Long, Long> positionSumMap = batchCallQueryPositionByOrgIds(nodeBoIdList);
        // 生效日期为当天时不传日期
        String modifyDate = HRDateTimeUtils.format(date, "yyyy-MM-dd");
        String today = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd");
        date = HRStringUtils.equals(modifyDate, today) ? null : date;
        List<Map<String, Object>> personCountAndChargeInfoMap = batchCallGetPersonCountAndChargeInfo(nodeBoIdList, date);
        Map<Object, List<Map<String, Object>>> managerInfoMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(personCountAndChargeInfoMap)) {
            // Rows are grouped by their adminorg value, and the loop below looks groups up with
            // the Long boid of each node.
            managerInfoMap = personCountAndChargeInfoMap.stream()
                    .collect(Collectors.groupingBy(org -> org.get("adminorg")));
        }

        // 设置每个节点的主负责人及人数
        for (OrgCubeTreeNode node : chartTreeNodeList) {
            // A node whose id has no stored row gets a null boid, and so 0 positions and no
            // manager or headcount data.
            Long id = nodeBoIdMap.get(Long.parseLong(node.getId()));
            // 获取组织的编制数
            node.setPositionSum(positionSumMap.getOrDefault(id, 0L).intValue());
            List<Map<String, Object>> managerInfoList = managerInfoMap.get(id);
            if (!CollectionUtils.isEmpty(managerInfoList)) {
                // 获取主管理者的列表
                List<Map<String, Object>> primaryManagerInfoList = managerInfoList.stream()
                        .filter(org -> org.get("isprimary") != null).collect(Collectors.toList());
                // 获取头像
                if (!CollectionUtils.isEmpty(primaryManagerInfoList)) {
                    primaryManagerInfoList.sort((map1, map2) -> {
                        Object number1 = map1.get("number");
                        Object number2 = map2.get("number");
                        if (number1 == null) {
                            return number2 == null ? 0 : 1;
                        } else if (number2 == null) {
                            return -1; // number1 不为空，number2 为空，number1 排在前面
                        } else {
                            // 使用 String.compareTo 方法进行字符串比较
                            return ((String) number1).compareTo((String) number2);
                        }
                    });
                    // 按编号升序、空编号在后排序后，取第一个
                    Map<String, Object> manager = primaryManagerInfoList.get(0);
                    String name = (String) manager.getOrDefault("name", "");
                    String img = (String) manager.getOrDefault("headsculpture", "");
                    node.setManagerName(name);
                    String imageFullUrl = HRImageUrlUtil.getImageFullUrl(img);
                    node.setManagerImg(imageFullUrl);
                }
                // 获取人数
                int count = managerInfoList.get(0).get("count") == null ? 0
                        : Integer.parseInt(managerInfoList.get(0).get("count").toString());
                node.setPersonSum(count);
            }
        }
    }

    /**
     * Sets the permission flag to "1" when the node's id is among the permitted version ids, "0"
     * otherwise, and clears boid and long structure number.
     */
    private static void getOrgCubeTreeNode(List<Long> permOrgHisId,
            OrgCubeTreeNode orgRootNode) {
        String hasPermission = "0";
        if (permOrgHisId.contains(Long.parseLong(orgRootNode.getId()))) {
            hasPermission = "1";
        }
        orgRootNode.setHasPermission(hasPermission);
        orgRootNode.setBoId(null);
        orgRootNode.setLongStructNumber(null);
    }

    /**
     * 没有全部组织权限时取有权限的组织，否则取所有可用组织
     * @param view
     * @return
     */
    private static List<Long> getPermOrgs(IFormView view, Date date) {
        List<Long> orgIds;
        AuthorizedOrgResult permResult = AdminOrgBatchChgHelper.getOrgAuth(view);
        if (!permResult.isHasAllOrgPerm()) {
            orgIds = permResult.getHasPermOrgs();
        } else {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
            // With permission for all orgs, the list is the boid of every enabled org version
            // valid at the date, which is why the full view can hit the 10000-node check in
            // showOrgCubeView.
            QFilter enableFilter = new QFilter("enable", "=", "1");
            QFilter hisVersionFilter = getHisVersionFilter(date);
            DynamicObject[] allOrg = helper.queryOriginalArray("boid", new QFilter[] {enableFilter, hisVersionFilter});
            orgIds = Arrays.stream(allOrg).map(org -> org.getLong("boid")).collect(Collectors.toList());
        }
        return orgIds;
    }

    /**
     * 构建历史版本筛选条件
     *
     * @param effDate 生效日期
     * @return QFilter
     */
    private static QFilter getHisVersionFilter(Date effDate) {
        // Matches rows with iscurrentversion "0" whose bsed to bsled range contains the truncated
        // date and whose data status is effecting or to-be-effective.
        effDate = HRDateTimeUtils.truncateDate(effDate);
        return new QFilter("iscurrentversion", QCP.equals, "0")
                .and(new QFilter("bsled", QCP.large_equals, effDate))
                .and(new QFilter("bsed", QCP.less_equals, effDate))
                .and(new QFilter("datastatus", QCP.in,
                        Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())));
    }


    /**
     * 构建历史时间筛选条件
     *
     * @param effDate 生效日期
     * @return QFilter
     */
    private static QFilter getHisTimeFilter(Date effDate) {
        effDate = HRDateTimeUtils.truncateDate(effDate);
        // Structure rows valid at the date: startdate on or before and enddate on or after the
        // truncated date.
        return new QFilter("enddate", QCP.large_equals, effDate).and("startdate", QCP.less_equals, effDate);
    }

    /**
     * Reads name, parent id, org and change type from fields prefixed with the tab type, e.g.
     * info_name, info_parentorg.id, info_adminorg and info_changetype. The disable tab takes its
     * name from the org reference. When the org field holds a reference, its id and its name
     * (stored as oldName) are used; otherwise its string value is the id. An id of "0" becomes
     * "-1".
     */
    private static OrgCubeTreeNode wrapEntryToTreeNode(DynamicObject dynamicObject, String prefix) {
        String name;
        if (HRStringUtils.equals(prefix, "disable")) {
            name = dynamicObject.getString("disable_adminorg.name");
        } else {
            name = dynamicObject.getString(prefix + "_" + "name");
        }
        String parentId = dynamicObject.getString(prefix + "_" + PARENT_ORG_ID);
        Object entryData = dynamicObject.get(prefix + "_" + "adminorg");
        String id = String.valueOf(entryData);
        String oldName = "";
        if (entryData instanceof DynamicObject) {
            id = ((DynamicObject)entryData).getString("id");
            oldName = ((DynamicObject)entryData).getString("name");
        }
        if (HRStringUtils.equals(id, "0")) {
            id = "-1";
        }
        OrgCubeTreeNode node = new OrgCubeTreeNode(id, name, parentId, ChangeTypeEnum.getNumberById(
                Long.valueOf(PropertyGetUtils.getDyBdPropId(dynamicObject, prefix + "_" + "changetype"))), "1");
        node.setOldName(oldName);
        return node;
    }


    /**
     * Builds flat nodes for the subtree under parentStructLongNumber. Structure rows of the given
     * boids lie below it, at the date, in the org structure project and with enabled orgs. They
     * are expanded to all intermediate long numbers, and the segment after the last '!' of each is
     * a structure number. The org versions with those numbers valid at the date become nodes,
     * ordered by index then number, and each keeps its boid for the filter step.
     */
    private static List<OrgCubeTreeNode> getTreeViewCollection(List<Long> orgIdList, String parentStructLongNumber, Date date) {
        String selectStructFields = "id,adminorg, structlongnumber, parentorg";
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        QFilter orgTeamIdFilter = new QFilter("adminorg.id", QCP.in, orgIdList);
        QFilter statusFilter = new QFilter("adminorg.enable", QCP.equals, "1");
        QFilter hisTimeFilter = getHisTimeFilter(date);
        QFilter childrenFilter = new QFilter("structlongnumber", QCP.like, parentStructLongNumber + "%");
        // 获取行政组织关联的组织所有行政组织架构
        DynamicObjectCollection belongAdminOrgStructCollection = structInstance.queryColl(
                selectStructFields, new QFilter[] {orgTeamIdFilter, StructProjectConstants.ORG_STRUCT_FILTER.get(),
                statusFilter, hisTimeFilter, childrenFilter }, null);
        Set<String> childStructLongNumbers = buildChildStructLongNumbers(belongAdminOrgStructCollection,
                parentStructLongNumber);
        // The root's own long number is removed so the root is not among the nodes. Example:
        // parent R and row R!A!B give R!A!B, R!A and R; removing R leaves structure numbers B and
        // A.
        childStructLongNumbers.remove(parentStructLongNumber);
        Set<String> childStructNumbers =
                childStructLongNumbers.stream().filter(HRStringUtils::isNotEmpty).map(number -> {
                    String[] str = number.split("!");
                    return str[str.length - 1];
                }).collect(Collectors.toSet());

        QFilter parentStructNumberFilter = new QFilter("structnumber", QCP.in, childStructNumbers);
        String selectFields = "id,boid,name, parentorg.id,parentorg.boid";
        DynamicObjectCollection collection = HRBaseDaoFactory.getInstance("haos_adminorgdetail").queryColl(
                selectFields, new QFilter[] {parentStructNumberFilter, getHisVersionFilter(date)},
                "index asc,number asc");
        // 原上级组织的boId
        List<Long> parentBoId = collection.stream().map(item -> item.getLong("parentorg.boid")).distinct()
                .collect(Collectors.toList());
        // 根据parentBoId更换为最新的fid
        DynamicObjectCollection parentBoObj = getHisIdList(parentBoId, date);
        // Parent ids go through this map, and the stored parentorg.id is kept when there is no
        // match.
        Map<String, String> parentBoMap =
                parentBoObj.stream().collect(Collectors.toMap(item -> item.getString("boid"),
                        item -> item.getString("id"), (v1, v2) -> v1));
        return collection.stream().map(org -> {
            OrgCubeTreeNode orgCubeTreeNode = new OrgCubeTreeNode(org.getString("id"), org.getString("name"),
                    parentBoMap.getOrDefault(org.getString("parentorg.id"), org.getString("parentorg.id")), null);
            orgCubeTreeNode.setBoId(org.getLong("boid"));
            return orgCubeTreeNode;
        }).collect(Collectors.toList());
    }

    /**
     * Adds each row's long number when it lies strictly below the parent, then strips trailing '!'
     * segments one by one, adding every prefix down to and including the parent itself. A row
     * outside the parent, equal to it, or without '!' stops at once.
     */
    private static Set<String> buildChildStructLongNumbers(DynamicObjectCollection belongAdminOrgStructCollection,
            String parentStructLongNumber) {
        Set<String> childlongnumbers = new HashSet<>();
        belongAdminOrgStructCollection.forEach(belongAdminOrgStruct -> {
            String structlongnumber = belongAdminOrgStruct.getString("structlongnumber");
            if (structlongnumber.length() > parentStructLongNumber.length()
                    && structlongnumber.startsWith(parentStructLongNumber)) {
                childlongnumbers.add(structlongnumber);
            }
            // 补上根节点与当前节点之间缺失的中间层级
            while (true) {
                int tempindex = structlongnumber.lastIndexOf('!');
                if (-1 == tempindex || structlongnumber.equals(parentStructLongNumber)
                        || structlongnumber.length() < parentStructLongNumber.length()
                        || !structlongnumber.startsWith(parentStructLongNumber)) {
                    break;
                }
                structlongnumber = structlongnumber.substring(0, tempindex);
                childlongnumbers.add(structlongnumber);
            }
        });
        return childlongnumbers;
    }

    /**
     * Packs the payload for customcontrolap. It holds the tree or node list, onlyChangeOrg as 1 or
     * 0, the depth, and a fixed success code with an empty error message. It also carries the
     * event name and status, the change type name map, and an edit flag from
     * AdminOrgBatchViewStrategyContext for the current bill status. The current time is included,
     * so payloads with equal content still differ.
     */
    private static void setDataForCustomControl(Object treeNode, IFormView view, boolean onlyChangeOrg, int showLevel, String eventName, String eventStatus) {
        CustomControl customcontrol = view.getControl("customcontrolap");
        Map<String, Object> data = new HashMap<>();
        data.put("onlyChangeOrg", onlyChangeOrg ? 1 : 0);  //仅显示调整组织
        data.put("data", treeNode);
        data.put("showLevel", showLevel);  //显示层级
        data.put("code", "200");
        data.put("errorMessage", "");
        data.put("eventName", eventName);
        data.put("eventStatus", eventStatus);
        data.put("changeTypeVo", getOrgChangeTypeVo());
        String billStatus = view.getModel().getDataEntity().getString("billstatus");
        data.put(IS_EDIT, AdminOrgBatchViewStrategyContext.isEdit(billStatus, view));
        data.put("time", System.currentTimeMillis());
        customcontrol.setData(data);
    }

    /**
     * Visits the given nodes and all their descendants breadth-first and sets each changeTypeList;
     * the merge and split numbers are loaded once per call, not per node.
     */
    public static void setChangeTypeList(List<OrgCubeTreeNode> orgCubeTreeNodeList) {
        Consumer<OrgCubeTreeNode> changeTypeListSetter = changeTypeListSetter();
        // 广度遍历所有节点
        Queue<OrgCubeTreeNode> queue = new ArrayDeque<>(orgCubeTreeNodeList);
        while (!queue.isEmpty()) {
            OrgCubeTreeNode poll = queue.poll();
            changeTypeListSetter.accept(poll);
            Optional.ofNullable(poll.getChildren()).ifPresent(queue::addAll);
        }
    }

    /**
     * Looks up the numbers of the merge and split change types by their fixed ids, and a missing
     * one becomes an empty string. The returned setter gives each node a list holding the merge
     * number for mergeOrSplit "1" or the split number for "2", followed by its own changeType when
     * not null. A node in both the info and merge tabs thus gets the merge number, then the info
     * number.
     */
    private static Consumer<OrgCubeTreeNode> changeTypeListSetter() {
        DynamicObject[] dynamicObjects = ChangeTypeRepository.getInstance().loadByIds(
                Arrays.asList(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE, OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)
        );
        Optional<String> mergeTypeOpt = Arrays.stream(dynamicObjects)
                .filter(dy -> OrgBatchChgBillConstants.CHANGE_TYPE_MERGE.equals(dy.getLong("id")))
                .map(dy -> dy.getString("number"))
                .findFirst();
        Optional<String> splitTypeOpt = Arrays.stream(dynamicObjects)
                .filter(dy -> OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT.equals(dy.getLong("id")))
                .map(dy -> dy.getString("number"))
                .findFirst();

        String splitNumber = splitTypeOpt.orElse("");
        String mergeNumber = mergeTypeOpt.orElse("");
        return node -> {

            List<String> changeTypeList = new ArrayList<>();
            String mergeOrSplit = node.getMergeOrSplit();
            if (mergeOrSplit != null) {
                switch (mergeOrSplit) {
                    case "1":
                        changeTypeList.add(mergeNumber);
                        break;
                    case "2":
                        changeTypeList.add(splitNumber);
                        break;
                    default:
                        break;
                }
            }
            Optional.ofNullable(node.getChangeType()).ifPresent(changeTypeList::add);
            node.setChangeTypeList(changeTypeList);
        };
    }

    /**
     * 将节点列表组装为以rootNode为根的树
     *
     * @param rootNode
     * @param childNodeList
     */
    public static void addChildNodes(OrgCubeTreeNode rootNode, List<OrgCubeTreeNode> childNodeList) {
        // Indexes nodes by id, where later duplicates win, then attaches each node to its parent
        // when that parent is in the list. Nodes whose parent is missing from the list go under
        // rootNode only when the parent id equals the root id; any other such node stays out of
        // the tree.
        List<OrgCubeTreeNode> list = new ArrayList<>();
        //=============生成数据空间 用于检索和构造树=====================
        Map<String, OrgCubeTreeNode> dctItems = new HashMap<>(childNodeList.size());
        for (OrgCubeTreeNode node : childNodeList) {
            dctItems.put(node.getId(), node);
        }

        for (OrgCubeTreeNode node : childNodeList) {
            // 查找父节点
            OrgCubeTreeNode parentNode = dctItems.get(node.getParentid());
            if (parentNode != null) {
                // A parent without a children list gets an empty one before its first child is
                // appended.
                if (parentNode.getChildren() == null) {
                    parentNode.addChildren(new ArrayList<>());
                }
                parentNode.getChildren().add(node);
            } else {
                // 列表中找不到父节点时，上级为根节点的挂到根节点下
                String parentId = node.getParentid();
                if (rootNode.getId().equals(parentId)) {
                    list.add(node);
                }
            }
        }
        // The root receives only the direct children collected here; deeper nodes are already
        // attached to their own parents above.
        rootNode.addChildren(list);
    }
}
