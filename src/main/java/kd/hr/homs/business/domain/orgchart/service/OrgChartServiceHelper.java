/*
 * Builds and decorates organisation-chart trees: it turns admin-org structure rows into
 * OrgChartTreeNode objects, links them into a tree, prunes and sorts them, and fills each node's
 * card fields from detail, structure, position, person, staffing and child-count queries. Chart
 * and card styles are loaded from their entities and matched to the user's permitted orgs either
 * by direct org id or by struct long numbers, which are '!'-separated hierarchy codes where a
 * parent's code is a prefix of its descendants' codes. The card-field fetchers all write into one
 * shared map keyed by org boid; that map is attached to the nodes afterwards, and the total person
 * count can only be rolled up once every node has its own fields. The class also turns saved
 * filter schemes into SearchChartData, builds the date-windowed and permission-limited QFilters
 * and raw SQL that the queries use, checks a scheme against the current permissions, and packs
 * results into custom-control payloads.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.pktemptable.service.AbstractPKTempTable;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodeLabel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.query.SchemeQuery;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListFilterModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgQueryServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.domain.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.domain.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.business.infrastructure.client.person.HRPIRPCServiceHelper;
import kd.hr.haos.business.infrastructure.client.position.HaosPositionQueryService;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.dao.IHRBaseDao;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.utils.ProxyUtils;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.CardStyle;
import kd.hr.homs.common.model.CardStyleField;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.ChartOrgInfo;
import kd.hr.homs.common.model.ChartStyle;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.PersonalStyleData;
import kd.hr.homs.common.model.SearchChartData;

/**
 * 组织架构图业务帮助类
 *
 */
public class OrgChartServiceHelper {
    /**
     * log
     */
    private static final Log LOG = LogFactory.getLog(OrgChartServiceHelper.class);

    /**
     * 岗位服务
     */
    private static final String IHBPM_POSITION_SERVICE = "IPositionService";

    /**
     * 人员计数服务
     */
    private static final String IHBPM_PERSON_COUNT_SERVICE = "IHRPIDepempService";
    /**
     * hbpm 应用
     */
    private static final String HBPM = "hbpm";
    /**
     * hrpi 应用
     */
    private static final String HRPI = "hrpi";

    /**
     * 虚拟组织使用的图样
     */
    public static final String VIRTUALORG_CHARTSTYLE = "1004";

    /**
     * 虚拟组织使用的样式标识
     */
    public static final String VIRTUALORG_STYLE = "virtualorg_style";
    /**
     * Default card colours keyed by card-dimension id. The anonymous ConcurrentHashMap subclass
     * fills itself in its instance initializer and is then wrapped as unmodifiable, so keys cannot
     * be added or removed. The JSONObject values are not wrapped, though, and a caller that
     * changes one changes the shared default for everyone. The entry under "1110" has an empty top
     * border colour, while the other two entries set all three colours.
     */
    public static final Map<String,JSONObject> CARDDIMENSION_ID_DEFAULT_COLOR = Collections.unmodifiableMap(new ConcurrentHashMap<String,JSONObject>(){{
            JSONObject orgDefaultColor = new JSONObject();
            orgDefaultColor.put("backgroundcolor","#FFFFFF");
            orgDefaultColor.put("bordercolor","#CCCCCC");
            orgDefaultColor.put("topbordercolor","#276FF5");
            put("1010",orgDefaultColor);
            JSONObject projectDefaultColor = new JSONObject();
            projectDefaultColor.put("backgroundcolor","#FFFFFF");
            projectDefaultColor.put("bordercolor","#CCCCCC");
            projectDefaultColor.put("topbordercolor","#1BA854");
            put("1020",projectDefaultColor);
        JSONObject positionDefaultColor = new JSONObject();
        positionDefaultColor.put("backgroundcolor","#F4F8FE");
        positionDefaultColor.put("bordercolor","#276FF5");
        positionDefaultColor.put("topbordercolor","");
        put("1110",positionDefaultColor);
    }});

    /**
     * 获取列表BaseShowParameter
     *
     * @param billFormId
     * @return
     */
    public static ListShowParameter getListShowParameter(String billFormId,String formId, QFilter qFilter,String orderBy) {
        // Builds a modal, single-select lookup list with a fixed 960x620 inline size and no title.
        // formId is only set when it is non-empty, so otherwise the ListShowParameter default
        // stays in place. The filter is attached only when it is non-null, but orderBy is always
        // passed through, even when it is null.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if(!StringUtils.isEmpty(formId)){
            showParameter.setFormId(formId);
        }
        showParameter.setBillFormId(billFormId);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("620px");
        showParameter.getOpenStyle().setInlineStyleCss(cssValue);
        showParameter.setLookUp(true);
        showParameter.setShowTitle(false);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        showParameter.setListFilterParameter(listFilterParameter);
        if (qFilter != null) {
            listFilterParameter.setFilter(qFilter);
        }
        listFilterParameter.setOrderBy(orderBy);
        showParameter.setMultiSelect(false);
        return showParameter;
    }

    /**
     * 获取树形结构
     *
     * @param currentNode
     * @param searchChartData
     */
    public static void findTreeNode(TreeNode currentNode, SearchChartData searchChartData,boolean isUseNewChart) {
        // The new and the old chart match nodes by the one predicate, so the whole subtree is tested
        // with one rule. The flag is still handed down the recursion.
        BiFunction<OrgChartTreeNode, SearchChartData, Boolean> isMatchCondition = OrgChartServiceHelper::isMatchCondition;
        List<TreeNode> children = currentNode.getChildren();
        if (!CollectionUtils.isEmpty(children)) {
            List<TreeNode> afterChildren = new ArrayList<>();
            for (TreeNode treeNode : children) {
                if (isMatchCondition.apply((OrgChartTreeNode)treeNode, searchChartData)) {
                    afterChildren.add(treeNode);
                }
            }
            // The filtered list replaces the children before the recursion starts. A rejected node
            // is never visited, so its whole subtree disappears with it. For example, if child B
            // fails, B's grandchildren are gone even when they would have matched.
            currentNode.setChildren(afterChildren);
            if(!CollectionUtils.isEmpty(afterChildren)){
                for (TreeNode treeNode : afterChildren) {
                    findTreeNode(treeNode,searchChartData,isUseNewChart);
                }
            }
        }
    }

    /**
     * 为所有的组织树节点挂载子节点
     *
     * @param rootNode 根节点
     * @param childNodeList
     *
     */
    public static void addChildNodes(TreeNode rootNode, List<? extends TreeNode> childNodeList) {
        // Links a flat node list under rootNode. Nodes are indexed by id so that each one can find
        // its parent in a single pass. Nodes whose parent is in the index are attached there.
        // Nodes whose parent id equals the root id become the root's direct children. Nodes whose
        // parent is neither of these are silently dropped.
        List<TreeNode> list = new ArrayList<>();
        Map<String, TreeNode> dctItems = new HashMap<>(childNodeList.size());
        //转换成树形图的节点对象
        for (TreeNode node : childNodeList) {
            // The root is kept out of the index. If a row for the root is also in the list, nodes
            // that point at the root therefore go to the root branch below instead of being hung
            // under that duplicate row.
            if(!rootNode.getId().equals(node.getId())){
                dctItems.put(node.getId(), node);
            }
        }
        Set<TreeNode> parentNodes = new HashSet<>();
        parentNodes.add(rootNode);
        for (TreeNode node : childNodeList) {
            // Every node starts out as a leaf. A parent is switched to non-leaf when a child
            // attaches to it, which can happen before or after the parent's own turn in the loop.
            node.setLeaf(true);
            //为parent挂载子节点后，parent变为非子节点
            TreeNode parentNode = dctItems.get(node.getParentid());
            if (parentNode != null) {
                if(parentNode.getChildren() == null){
                    parentNode.addChildren(new ArrayList<>());
                }
                parentNode.getChildren().add(node);
                parentNode.setLeaf(false);
                // Only parents with two or more children are queued for sorting, because a single
                // child needs no ordering. The root is always queued.
                if(parentNode.getChildren().size() > 1){
                    parentNodes.add(parentNode);
                }
            } else {
                // 没有父节点，就是根节点的直接下级
                String parentId = node.getParentid();
                // Nodes with no parent in the index only join the tree when their parent id equals
                // the root id. Any other orphan is left out without a log entry.
                if (rootNode.getId().equals(parentId)) {
                    list.add(node);
                }
            }
        }
        //根据子节点是否为null判断是否为叶子节点
        for (TreeNode treeNode : list) {
            //如果子节点children为null或者其子节点元素为空，则把该条数据设置为叶子节点
            boolean isLeaf = treeNode.getChildren() == null || treeNode.getChildren().isEmpty();
            treeNode.setLeaf(isLeaf);
        }
        rootNode.addChildren(list);
        //按序号对子节点排序
        for(TreeNode parentNode : parentNodes){
            if(!CollectionUtils.isEmpty(parentNode.getChildren())){
                List<TreeNode> treeNodes = sortOrgChartTreeNodes(parentNode.getChildren());
                parentNode.setChildren(treeNodes);
            }
        }
    }

    public static List<TreeNode> sortOrgChartTreeNodes(List<TreeNode> childrenTreeNodes){
        // Keeps only OrgChartTreeNode children and sorts them by index in ascending order. Stream
        // sorting of an ordered list is stable, so nodes with equal index keep their input order.
        // For example, indexes [2, 0, 2] come out as 0, then the two nodes with index 2 in their
        // original order.
        return childrenTreeNodes.stream().
            filter(node -> (node instanceof OrgChartTreeNode))
            .map(x -> (OrgChartTreeNode)x)
            .sorted(Comparator.comparingLong(OrgChartTreeNode::getIndex))
            .collect(Collectors.toList());
    }


    /**
     * 对树节点下的子节点进行排序
     * @param childrenTreeNodes 树节点下的子节点
     * @return 排好序的子节点
     */
    public static List<TreeNode> sortTreeNodes(List<OrgChartTreeNode> childrenTreeNodes){
       // Same ascending-index ordering as sortOrgChartTreeNodes, but the input is already typed,
       // so no node is filtered out. The result is cast back to plain TreeNode for setChildren.
       return childrenTreeNodes.stream().sorted(Comparator.comparingLong(OrgChartTreeNode::getIndex))
                                           .map(dy->(TreeNode)dy).collect(Collectors.toList());
    }
    /**
     * 设置显示字段
     */
    public static void setShowFieldInfoToTreeNodes(List<OrgChartTreeNode> chartTreeNodeList,ChartStyle matchChartStyle, OrgChartTreeNode treeNode, SearchChartData searchChartData, String structProjectId, List<Long> permOrgResultWithSub){
        LOG.info("setShowFieldInfoToTreeNodes begin.");
        // Indexes the chart style's card styles by card-dimension id. Collectors.toMap throws
        // IllegalStateException if two card styles share the same dimension id.
        Map<String,CardStyle> cardStyleIdCardStyleMap = matchChartStyle.getCardStyles().stream().collect(Collectors.toMap(CardStyle::getCarddimensionId, Function.identity()));
        // Nodes are grouped by their otclassify value, and each group is matched to the card style
        // whose dimension id equals that value. A group with no matching card style gets no show
        // fields at all. groupingBy throws NullPointerException if any node has a null otclassify.
        Map<String,List<OrgChartTreeNode>> otclassifyTreeNodesMap = chartTreeNodeList.stream().collect(Collectors.groupingBy(OrgChartTreeNode::getOtclassify));
        otclassifyTreeNodesMap.forEach((key,value) -> {
            CardStyle cardStyle = cardStyleIdCardStyleMap.get(key);
            if(cardStyle != null){
                List<CardStyleField> cardStyleFields = cardStyle.getCardStyleFields();
                setTreeNodeShowFields(cardStyleFields,value, treeNode, searchChartData, structProjectId, permOrgResultWithSub);
            }
        });

    }

    private static void setTreeNodeShowFields(List<CardStyleField> cardStyleFields, List<OrgChartTreeNode> chartTreeNodeList,OrgChartTreeNode rootNode, SearchChartData searchChartData, String structProjectId, List<Long> permOrgResultWithSub){
        LOG.info("setTreeNodeShowFields begin.");
        // Groups the card's fields by the source they come from (entity identifier) into sets of
        // field identifiers. Each source is then queried once for all nodes instead of once per
        // field. Node boids are parsed as longs, so a non-numeric boid throws
        // NumberFormatException.
        Map<String, Set<String>> formIdFieldsMap = cardStyleFields.stream() .collect(Collectors.groupingBy(CardStyleField::getEntityidentifier,
            Collectors.mapping(CardStyleField::getFieldidentifier, Collectors.toSet())));
        Set<Long> orgIds = chartTreeNodeList.stream().map(dy->Long.parseLong(dy.getBoid())).collect(Collectors.toSet());
        Map<String, Map<String, Object>> orgIdShowFieldInfos = new HashMap<>();
        // Each source fills the shared orgIdShowFieldInfos map through getOrgTeamShowFields. A
        // missing search date falls back to the current moment for these fetchers. The child count
        // below is still given the raw date, which may be null.
        formIdFieldsMap.forEach((formId,fieldNames)->getOrgTeamShowFields(orgIds,formId,fieldNames, orgIdShowFieldInfos,
            searchChartData.getDateField() == null ? new Date() : searchChartData.getDateField(),structProjectId));
        // "calculate_api" has no case in getOrgTeamShowFields, so it is not fetched there. Its
        // field set is only used here to decide whether the per-org child count must be queried.
        Set<String> fieldNames = formIdFieldsMap.get("calculate_api");
        Map<String, Long> parentIdChildCountMap = Maps.newHashMapWithExpectedSize(chartTreeNodeList.size());
        if(!CollectionUtils.isEmpty(fieldNames) && fieldNames.contains("orgcount")){
            LOG.info("setTreeNodeShowFields invoke queryOrgChildCountWithPerm.");
            parentIdChildCountMap = queryOrgChildCountWithPerm(searchChartData.getDateField(), orgIds, Collections
                    .singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID),structProjectId,permOrgResultWithSub);
        }
        for (OrgChartTreeNode treeNode:chartTreeNodeList){
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.get(treeNode.getBoid());
            if(!CollectionUtils.isEmpty(fieldNames) && fieldNames.contains("orgcount")){
                // Each node looks up its fields by boid. A node that no fetcher wrote to gets a
                // new map here. A node with no children in the count query gets orgcount 0.
                if(showFieldInfos == null){
                    showFieldInfos = new HashMap<>();
                }
                showFieldInfos.put("orgcount", parentIdChildCountMap.getOrDefault(treeNode.getBoid(), 0L) );
            }
            treeNode.setShowFields(showFieldInfos);
        }
        Set<String> personFieldNames = formIdFieldsMap.get("person_count_api");
        if(!CollectionUtils.isEmpty(personFieldNames) && personFieldNames.contains("totalpersoncount")){
         // The roll-up runs after every node has its own fields. It reads each node's personcount
         // and writes totalpersoncount back into those same maps, starting from rootNode.
         calculateOrgAllPersonCount(rootNode);
        }
    }
    private static int calculateOrgAllPersonCount(OrgChartTreeNode rootNode){
            List<TreeNode> children = rootNode.getChildren();
        // Computes a post-order sum. A node's total is its own personcount (0 when absent) plus
        // the totals of all its children. For example, a root with personcount 3 and two leaf
        // children with 2 and 4 gets totalpersoncount 9, while the leaves keep 2 and 4. This
        // overwrites the totalpersoncount set earlier by getPersonCountInfo, and it assumes every
        // node in the subtree has non-null show fields.
        int count = Integer.parseInt(rootNode.getShowFields().get("personcount") != null ?  rootNode.getShowFields().get("personcount").toString() : "0");
        if(!CollectionUtils.isEmpty(children)){
            for(TreeNode chartTreeNode:children){
                count += calculateOrgAllPersonCount((OrgChartTreeNode)chartTreeNode);
            }
        }
        Map<String, Object> showFields = rootNode.getShowFields();
        showFields.put("totalpersoncount",count);
        return count;
    }

    public static void getOrgTeamShowFields(Set<Long> orgIds,String formId,Set<String> fieldNames,Map<String, Map<String, Object>> orgIdShowFieldInfos,Date queryDate,String structProjectId){

        // Dispatches by card-field source. Each case writes into orgIdShowFieldInfos with the same
        // merge pattern, so several sources add up into one map per org. Sources with no case,
        // such as "calculate_api", are ignored here.
        switch (formId){
            case "haos_adminorgdetail":
                getMainAdminOrgData(orgIds,fieldNames,orgIdShowFieldInfos,queryDate);
                break;
            case "haos_adminorgstruct":
                getOrgStructure(formId,orgIds,fieldNames,orgIdShowFieldInfos,queryDate,structProjectId);
                break;
            case "position_api":
                getPositionDataInfo(orgIds,orgIdShowFieldInfos,queryDate);
                break;
            case "person_api":
                getPersonDataInfo(orgIds,orgIdShowFieldInfos,queryDate);
                break;
            case "person_count_api":
                getPersonCountInfo(orgIds,orgIdShowFieldInfos,queryDate);
                break;
            case "staff_api":
                getStaffDataInfo(orgIds,orgIdShowFieldInfos,queryDate);
                break;
            default:
                break;
        }
    }

    private static void getStaffDataInfo(Set<Long> orgIds, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        // Fetches staffing figures per org for the date. Any exception in this block, including a
        // failing remote call or a value that is not an Integer, is logged and rethrown as
        // KDBizException with a localized message that carries the current trace id.
        IStaffOccupyService staffOccupyService = new StaffOccupyServiceImpl();
        try{
            Map<String, Map<String, Object>> orgIdStaffInfoMap = staffOccupyService.queryUseStaffInfo(queryDate,new ArrayList<>(orgIds));
            LOG.info("编制数据查询结果: {}, 组织ids: {}, 日期 {}",orgIdStaffInfoMap,orgIds,queryDate);
            if(orgIdStaffInfoMap == null){
                orgIdStaffInfoMap = new HashMap<>();
            }
            Map<String, Map<String, Object>> finalOrgIdStaffInfoMap = orgIdStaffInfoMap;
            orgIds.forEach(orgId -> {
                Map<String, Object> staffInfoMaps = finalOrgIdStaffInfoMap.get(String.valueOf(orgId));
                Map<String, Object> fieldInfoMap = new HashMap<>();
                if(!CollectionUtils.isEmpty(staffInfoMaps)){
                    fieldInfoMap.put("staffcount",staffInfoMaps.getOrDefault("staffNum",0));
                    fieldInfoMap.put("avaliablestaffcount",staffInfoMaps.getOrDefault("remainStaffNum",0));
                    // The occupied count is derived as total minus remaining. For example,
                    // staffNum 10 and remainStaffNum 3 give holdstaff 7. The int casts need both
                    // values to be Integer objects; an absent key falls back to the literal 0.
                    fieldInfoMap.put("holdstaff",( (int)fieldInfoMap.get("staffcount") - (int)fieldInfoMap.get("avaliablestaffcount")));
                }else {
                    fieldInfoMap.put("staffcount",0);
                    fieldInfoMap.put("avaliablestaffcount",0);
                    fieldInfoMap.put("holdstaff",0);
                }
                // Merge pattern used by every fetcher: the existing map for the org, if any, is
                // reused and the new keys are added with putAll. Values from earlier sources
                // survive, but a key written by two sources keeps whichever ran last, and that
                // order follows the HashMap iteration of the caller's source map.
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId.toString(), new HashMap<>());
                showFieldInfos.putAll(fieldInfoMap);
                orgIdShowFieldInfos.put(orgId.toString(),showFieldInfos);
            });
        }catch (Exception e){
            LOG.error("getStaffDataInfo error ",e);
            // A null result from the staffing service was already treated as empty above and gives
            // zeros. This catch covers actual failures and turns them into a business error for
            // the page.
            String message = String
                    .format(ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。", "OrgChartServiceHelper_0", "odc-homs-business",
                            new Object[0]), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getStaffDataInfo", message));
        }
    }

    private static void getPersonCountInfo(Set<Long> orgIds, Map<String, Map<String, Object>> orgIdShowFieldInfos,Date queryDate) {
        // 查询各个主任职的人员信息

        QFilter filterPos = new QFilter("adminorg","in", orgIds);
        //开始日期小于等于当前日期，结束日期大于等于当前日期
        QFilter dateFilter = new QFilter("startdate", "<=",queryDate).and(new QFilter("enddate",">=",queryDate));
        //主任职
        dateFilter.and(new QFilter("isprimary","=","1"));
        //未删除
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
        //未离职
        QFilter notExitFilter = new QFilter("isquitassignment","=","0");
        //只查主任职
        QFilter assigmentFilter = new QFilter("assignment.isprimary","=","1");
        // Loads the person-to-org rows that pass all filters: in one of the given orgs, valid on
        // the query date, primary, not deleted and not quit. Each matching row counts as one
        // person.
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        DynamicObject[] empOrgObjs = empposorgrelHelper.loadDynamicObjectArray(new QFilter[]{filterPos, dateFilter,noDeleteFilter,notExitFilter,assigmentFilter});

        // Rows are grouped by their admin org id. Orgs with no row get 0 below instead of being
        // left out.
        Map<Long, List<DynamicObject>> orgPersonMap = Arrays.stream(empOrgObjs).collect(Collectors.groupingBy(empOrgObj -> empOrgObj.getLong("adminorg.id")));

        orgIds.forEach(orgId -> {
            Map<String, Object> fieldInfoMap = new HashMap<>();
            // personcount and totalpersoncount both start as the org's own head count.
            // calculateOrgAllPersonCount may later replace totalpersoncount with the subtree sum.
            if(orgPersonMap.containsKey(orgId)){
                List<DynamicObject> empOrgObjLists = orgPersonMap.get(orgId);
                fieldInfoMap.put("personcount", empOrgObjLists.size());
                fieldInfoMap.put("totalpersoncount", empOrgObjLists.size());
            }else {
                fieldInfoMap.put("personcount", 0);
                fieldInfoMap.put("totalpersoncount", 0);
            }
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId.toString(), new HashMap<>());
            showFieldInfos.putAll(fieldInfoMap);
            orgIdShowFieldInfos.put(orgId.toString(),showFieldInfos);
        });

    }

    private static void getPersonDataInfo(Set<Long> orgIds, Map<String, Map<String, Object>> orgIdShowFieldInfos,Date queryDate) {
        LOG.info("getPersonCountAndChangeInfo start time: {}",System.currentTimeMillis());
        // Two remote lookups run once for the whole id set: the person list with its changes per
        // org, and the position history under each org on the date. The surrounding timestamps are
        // only written to the log.
        Map<Long, List<Map<String, Object>>> orgIdPersonInfoMap = HRPIRPCServiceHelper.getPersonCountAndChangeInfo(orgIds,queryDate);
        Map<Long, List<DynamicObject>> orgIdPositionMap = HaosPositionQueryService.queryPositionHisUnderAdminOrg(Lists.newArrayList(orgIds),queryDate);
        LOG.info("getPersonCountAndChangeInfo end time: {}",System.currentTimeMillis());
        orgIds.forEach(orgId -> {
            List<Map<String, Object>> personInfoMaps = orgIdPersonInfoMap.get(orgId);
            List<DynamicObject> positionInfoList = orgIdPositionMap.get(orgId);
            Map<String, Object> fieldInfoMap = new HashMap<>();
            int hasMorePrimaryPerson = 0;
            if(!CollectionUtils.isEmpty(personInfoMaps)){
                // The avatar is taken from the first person. It is only shown when the org has
                // exactly one person, and it is blanked once there are two or more.
                Map<String, Object> personInfoMap = personInfoMaps.get(0);
                String headSculpture = HRImageUrlUtil.getImageFullUrl(personInfoMap.get("headsculpture") == null ? "" : personInfoMap.get("headsculpture").toString());
                fieldInfoMap.put("personavtor",personInfoMaps.size() > 1 ? "" : headSculpture);
                Set<String> personNames = Sets.newHashSetWithExpectedSize(personInfoMaps.size());
                for(Map<String,Object> info : personInfoMaps){
                    if(info != null && info.get("name") != null){
                        personNames.add(info.get("name").toString());
                    }
                }

                // The names are deduplicated in a HashSet, so their order in the ";"-joined text
                // is not fixed. For example, two people named "Li" and "Wang" may appear as
                // "Li;Wang" or as "Wang;Li".
                String originalValue = String.join(";",personNames);
                if(!StringUtils.isEmpty(originalValue)){
                    // The joined names go through the privacy centre for the hrpi_employee "name"
                    // field in the LIST scene and the current language. The card then shows
                    // whatever value comes back, which may be masked.
                    Object resultValue = PrivacyCenterServiceHelper
                            .getDesensitizeValue("hrpi_employee", "name", Lang.get().toString(), "LIST", null,
                                    originalValue);
                    fieldInfoMap.put("personname",resultValue);
                }else {
                    fieldInfoMap.put("personname",originalValue);
                }
                // Flags 1 when the org has more than one person. The avatar rule above uses the
                // same threshold.
                hasMorePrimaryPerson = personInfoMaps.size() > 1 ? 1 : 0;

            }else {
                // An org with no person gets blank name, avatar and position, and a total of 0.
                // The position name is set again below from the position data.
                fieldInfoMap.put("personname","");
                fieldInfoMap.put("personavtor","");
                fieldInfoMap.put("positionname","");
                fieldInfoMap.put("totalpersoncount",0);
            }
            List<String> positionNames  = Lists.newArrayListWithExpectedSize(0);
            if(positionInfoList != null){
                positionNames  = Lists.newArrayListWithExpectedSize(positionInfoList.size());
                for(DynamicObject positionDy : positionInfoList){
                    // Only positions flagged isleader are named. The names keep the service's list
                    // order and are joined with ";". When there are none, the value is an empty
                    // string.
                    if(positionDy.getBoolean("isleader")){
                        positionNames.add(positionDy.getString("name"));
                    }
                }
            }
            if(positionNames.isEmpty()){
                fieldInfoMap.put("positionname","");
            }else {
                fieldInfoMap.put("positionname", String.join(";",positionNames));
            }
            fieldInfoMap.put("hasMorePrimaryPerson",hasMorePrimaryPerson);
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId.toString(), new HashMap<>());
            showFieldInfos.putAll(fieldInfoMap);
            orgIdShowFieldInfos.put(orgId.toString(),showFieldInfos);
        });
        LOG.info("for each end time: {}",System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    private static void getPositionDataInfo(Set<Long> orgIds, Map<String, Map<String, Object>> orgIdShowFieldInfos,Date queryDate) {
        // Asks the hbpm position service for the positions of all orgs in one call. The second
        // argument is passed as null.
        HrApiResponse<List<DynamicObject>> params = (HrApiResponse<List<DynamicObject>>) HRMServiceHelper
                .invokeHRMPService(HBPM,IHBPM_POSITION_SERVICE,
                        "queryPositionByOrgIds",
                        new Object[] {
                                new ArrayList<>(orgIds), null});
        // Only a "200" response is handled. On any other code no position field is written, so
        // those orgs keep whatever the other sources put in.
        if("200".equals(params.getCode())){
            List<DynamicObject> positionList = params.getData();
            if(CollectionUtils.isEmpty(positionList)){
                orgIds.forEach(orgId ->{
                    Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId.toString(),new HashMap<>());
                    Map<String, Object> fieldInfoMap = new HashMap<>();
                    fieldInfoMap.put("positionname","");
                    fieldInfoMap.put("positioncount",0);
                    showFieldInfos.putAll(fieldInfoMap);
                    orgIdShowFieldInfos.put(orgId.toString(),showFieldInfos);
                });
                return;
            }
            Map<String, List<DynamicObject>> orgIdPositionInfoMap = new HashMap<>();
            positionList.forEach(positionInfoMap -> {
                // Groups positions by their admin org id as a string, so the lookup below can use
                // orgId.toString().
                List<DynamicObject> orgPersonInfos = orgIdPositionInfoMap.getOrDefault(positionInfoMap.get("adminorg.id").toString(),new ArrayList<>());
                orgPersonInfos.add(positionInfoMap);
                orgIdPositionInfoMap.put(positionInfoMap.get("adminorg.id").toString(),orgPersonInfos);
            });
            orgIds.forEach(orgId -> {
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId.toString(),new HashMap<>());
                Map<String, Object> fieldInfoMap = new HashMap<>();
                List<DynamicObject> positionInfoMaps = orgIdPositionInfoMap.get(orgId.toString());
                if(!CollectionUtils.isEmpty(positionInfoMaps)){
                    Set<String> positionNames = new HashSet<>();
                    positionInfoMaps.forEach(info -> {
                        // Leader names are deduplicated in a HashSet, so their joined order is not
                        // fixed. The test compares the string "1" with the raw isleader value.
                        if("1".equals(info.get("isleader"))){
                            positionNames.add(info.get("name").toString());
                        }
                    });
                    fieldInfoMap.put("positionname",String.join(";",positionNames));
                    // positioncount counts every position of the org, leaders or not. For example,
                    // three positions with one leader "Manager" give positionname "Manager" and
                    // positioncount 3.
                    fieldInfoMap.put("positioncount",positionInfoMaps.size());
                }else{
                    fieldInfoMap.put("positionname","");
                    fieldInfoMap.put("positioncount",0);
                }
                showFieldInfos.putAll(fieldInfoMap);
                orgIdShowFieldInfos.put(orgId.toString(),showFieldInfos);
            });

        }
    }

    private static void getMainAdminOrgData(Set<Long> orgIds, Set<String> fieldNames, Map<String, Map<String, Object>> orgIdShowFieldInfos,Date datefield) {
        // Reads the chosen fields from the admin org detail entity for the given boids. The rows
        // must be valid on the date and pass the enable, version and status filters. The results
        // are keyed by "boid".
        QFilter orgIdFilter = new QFilter("boid", "in",orgIds);

        QFilter filters[] = new QFilter[]{orgIdFilter,getBaseCommonFilterWithDate(datefield)};
        setFieldInfos("haos_adminorgdetail",filters,"boid",fieldNames,orgIdShowFieldInfos,null);
    }

    private static void getOrgStructure(String formId,Set<Long> orgIds, Set<String> fieldNames, Map<String, Map<String, Object>> orgIdShowFieldInfos,Date datefield,String structProjectId) {
        // Reads the structure rows of the given orgs inside one struct project at the date.
        // structProjectId must parse as a long. The results are keyed by the "adminorg.id" value.
        QFilter  orgTeamFilter= new QFilter("adminorg", "in",orgIds);
        QFilter  structProjectFilter= new QFilter("structproject", "=",Long.parseLong(structProjectId));
        QFilter  filters[] = new QFilter[]{orgTeamFilter,structProjectFilter, OrgStructRepository.createDateQFilter(datefield)};
        // Card fields for this source arrive with the form id as prefix, such as
        // "haos_adminorgstruct_parentorg.name". The BiMap turns that into the real property for
        // the query and, through its inverse, back again so the value is stored under the card's
        // own identifier.
        BiMap<String, String> transferMap = HashBiMap.create();
        //上级组织的name需要加转化一下字段名称
        transferMap.put(formId+"_"+"parentorg.name","parentorg.name");
        setFieldInfos("haos_adminorgstruct",filters,"adminorg.id", fieldNames,orgIdShowFieldInfos,transferMap);
    }

    private static void setFieldInfos(String entityName, QFilter[] filters, String key, Set<String> fieldNames, Map<String, Map<String, Object>> orgIdShowFieldInfos, BiMap<String, String> transferMap) {

        // Adds the key field to the caller's set, which changes the set held in the caller's
        // source-to-fields map. The key has to be selected so that each row can be linked to its
        // org.
        fieldNames.add(key);
        Set<String> completeFieldNames = new HashSet<>(fieldNames.size());
        //查询时关联字段的id也需加入 如 creator.name 则需加入 creator.id 但是值最后依然是name
        fieldNames.forEach(fieldName -> {
            if(transferMap != null && transferMap.containsKey(fieldName)){
                fieldName = transferMap.get(fieldName);
            }
            if(HRStringUtils.isNotEmpty(fieldName)){
                completeFieldNames.add(fieldName);
                if(fieldName.contains(".")){
                    // For a reference field the id of the referenced object is selected as well.
                    // For example, "parentorg.name" also selects "parentorg.id", and "a.b.c" adds
                    // "a.b.id". The extra id columns also end up in the row's field map.
                    String idFieldName = String.format("%s.id",fieldName.substring(0,fieldName.lastIndexOf(".")));
                    completeFieldNames.add(idFieldName);
                }
            }
        });
        String selectProperties = String.join(",", completeFieldNames);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // One query loads all rows. An org that has no row here gets no entry from this source.
        DynamicObject[] queryInfos = serviceHelper.query(selectProperties,filters);
        for(DynamicObject queryInfo:queryInfos){
            Map<String,Object> fieldInfoMap = new HashMap<>();
            completeFieldNames.forEach(fieldName ->{
                // Every selected column except the key goes into the row's field map, including
                // the added ".id" columns.
                if(!HRStringUtils.equals(key,fieldName)){

                    if("isvirtualorg".equals(fieldName)){
                        // A boolean virtual-org flag is stored as the localized text for yes or no
                        // instead of true or false.
                        fieldInfoMap.put(fieldName,queryInfo.getBoolean(fieldName) ?
                                ResManager.loadKDString("是","OrgChartServiceHelper_24", "odc-homs-business",
                                        new Object[0]) : ResManager.loadKDString("否","OrgChartServiceHelper_25", "odc-homs-business",
                                        new Object[0]));
                    }else{
                        if(transferMap != null){
                            BiMap<String, String> inverse = transferMap.inverse();
                            // With a transfer map, the real property name is turned back into the
                            // card's prefixed identifier. Names without a mapping keep their own
                            // name.
                            fieldInfoMap.put(inverse.getOrDefault(fieldName,fieldName),queryInfo.getString(fieldName));
                        }else {
                            fieldInfoMap.put(fieldName,queryInfo.getString(fieldName));
                        }
                    }
                    // The establishment date overwrites the default string form with yyyy-MM-dd,
                    // but only when the date is present.
                    if("establishmentdate".equals(fieldName) && queryInfo.getDate(fieldName) != null){
                        fieldInfoMap.put(fieldName, HRDateTimeUtils.format(queryInfo.getDate(fieldName),"yyyy-MM-dd"));
                    }
                }
            });
            String orgId = queryInfo.getString(key);
            // Merges into the shared map under this row's key value. If two rows share a key, the
            // later row's values overwrite the earlier ones key by key.
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(orgId,new HashMap<>());
            showFieldInfos.putAll(fieldInfoMap);
            orgIdShowFieldInfos.put(orgId,showFieldInfos);
        }

    }



    /**
     * 判断传入日期是否是今日
     * @return
     */
    public static boolean isToday(Date date){
        // Compares the given date with the current moment, which makes it true for any time on the
        // same calendar day.
        return isEquals(new Date(),date);
    }

    /**
     *  判断两个日期是否相等
     * @param date
     * @param date2
     * @return
     */
    public static boolean isEquals(Date date,Date date2){
        // A null on either side counts as different, even when both are null.
        if(date == null || date2 == null){
            return false;
        }
        // Formats both dates as yyyy-MM-dd in the default time zone and compares the text. Two
        // different times on the same day are therefore equal. A new SimpleDateFormat is created
        // per call, so no formatter is shared between threads.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sf.format(date);
        String date2Str = sf.format(date2);
        return dateStr.equals(date2Str);
    }

    /**
     * 包装树节点
     *
     * @param dynamicObject   数据库对象
     * @param orgTeamIdOrgTypeMap 组织的组织类型信息
     * @return
     */
    public static OrgChartTreeNode wrapTreeNode(DynamicObject dynamicObject, Map<Long,ChartOrgInfo> orgTeamIdOrgTypeMap) {
        // Turns one structure row into a collapsed node. The structure ids and parent come from
        // the row. Name, number, type, index, extra info and the virtual-org label are then
        // replaced from orgTeamIdOrgTypeMap when it has an entry for the node's id.
        OrgChartTreeNode rootNode = new OrgChartTreeNode();
        rootNode.setId(dynamicObject.getString("adminorg.id"));
        rootNode.setBoid(dynamicObject.getString("adminorg.boid"));
        rootNode.setOrg(dynamicObject.getString("adminorg.org"));
        rootNode.setText(dynamicObject.getString("name"));
        rootNode.setParentid(dynamicObject.get("parentorg").toString());
        rootNode.setLevel(dynamicObject.getInt("level"));
        rootNode.setLeaf(dynamicObject.getBoolean("isleaf"));
        // Non-leaf nodes get an empty child list at once, so code that adds children can call
        // getChildren().add without a null check.
        if(!rootNode.isLeaf()){
            rootNode.setChildren(new ArrayList<>());
        }
        rootNode.setIsOpened(false);
        // The map is keyed by the structure row's adminorg.id, not by boid, so the id has to be
        // parsed as a long for the lookup.
        ChartOrgInfo orgTypeInfo = orgTeamIdOrgTypeMap.get(Long.parseLong(rootNode.getId()));
        if(orgTypeInfo != null){
            rootNode.setData(orgTypeInfo.getOrgType());
            rootNode.setOrgType(orgTypeInfo.getOrgType());
            rootNode.setText(orgTypeInfo.getName());
            rootNode.setNumber(orgTypeInfo.getNumber());
            rootNode.setIndex(orgTypeInfo.getIndex() != null ? orgTypeInfo.getIndex().longValue() : 0L);
            orgTypeInfo.getOtherInfo().forEach((key,value) -> {
                rootNode.getOtherInfo().put(key,value);
            });
            setIsvirtualorgLable(rootNode,orgTypeInfo);
        }else{
            // Without org info the node takes type "1010", index 0 and the row's number with its
            // first four characters cut off. For example, "ABCDEF" becomes "EF", while a number of
            // four characters or fewer is kept whole.
            rootNode.setData("1010");
            rootNode.setOrgType("1010");
            String oldNumber = dynamicObject.getString("number");
            rootNode.setNumber(oldNumber.length() > 4 ? oldNumber.substring(4) : oldNumber);
            rootNode.setIndex(0L);
        }
        rootNode.setOtclassify(dynamicObject.getString("adminorg.otclassify"));
        return rootNode;
    }

    public static OrgChartTreeNode getRootTreeNode(DynamicObject rootNodeDynamicObj, Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap, boolean isParent) {
        // Builds the chart's root node with the same enrichment rules as wrapTreeNode, but it is
        // opened, and isParent comes from the caller instead of the row's isleaf.
        OrgChartTreeNode treeNode =
            new OrgChartTreeNode(null, rootNodeDynamicObj.getString("adminorg.id"), rootNodeDynamicObj.getString("name"),isParent);
        ChartOrgInfo orgTypeInfo = orgTeamIdOrgTypeMap.get(Long.parseLong(treeNode.getId()));
        if(orgTypeInfo != null){
            treeNode.setData(orgTypeInfo.getOrgType());
            treeNode.setOrgType(orgTypeInfo.getOrgType());
            treeNode.setText(orgTypeInfo.getName());
            treeNode.setNumber(orgTypeInfo.getNumber());
            treeNode.setIndex(orgTypeInfo.getIndex() != null ? orgTypeInfo.getIndex().longValue() : 0L);
            orgTypeInfo.getOtherInfo().forEach((key,value) -> {
                treeNode.getOtherInfo().put(key,value);
            });
            setIsvirtualorgLable(treeNode,orgTypeInfo);
        }else{
            treeNode.setData("1010");
            treeNode.setOrgType("1010");
            String oldNumber = rootNodeDynamicObj.getString("number");
            treeNode.setNumber(oldNumber.length() > 4 ? oldNumber.substring(4) : oldNumber);
            treeNode.setIndex(0L);
        }
        treeNode.setOtclassify(rootNodeDynamicObj.getString("adminorg.otclassify"));
        treeNode.setIsOpened(true);
        treeNode.setBoid(rootNodeDynamicObj.getString("adminorg.boid"));
        // A parentorg of "0" is stored as a null parent id. setNodeIsUphole also treats a null or
        // "0" parent as having nothing above it.
        treeNode.setParentid("0".equals(rootNodeDynamicObj.getString("parentorg")) ? null
            : rootNodeDynamicObj.getString("parentorg"));
        treeNode.setOrg(rootNodeDynamicObj.getString("adminorg.org"));
        return treeNode;
    }

    /**
     * 获取默认的查询条件
     * @param queryDate
     * @return
     */
    public static SearchChartData getDefaultSearchChartData(Date queryDate){
        // Default search: all visible admin org types, coop relation type "1010", show level "3",
        // direction "1", the default org classification, and the user's default management orgs as
        // strings. Each call queries the type list and the permission service.
        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setAdminOrgTypes(getAdminOrgTypeIds());
        searchChartData.setCoopRelTypes(Collections.singletonList("1010"));
        searchChartData.setShowLevel("3");
        searchChartData.setOrgChartDirection("1");
        searchChartData.setDateField(queryDate);
        searchChartData.setTeamOtClassify(Collections.singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID + ""));
        List<Long> defaultOrgIds = getDefaultOrg();
        List<String> orgIds = new ArrayList<>();
        if(!CollectionUtils.isEmpty(defaultOrgIds)){
            orgIds = getDefaultOrg().stream().map(String::valueOf).collect(Collectors.toList());
        }
        searchChartData.setOrgs(orgIds);
        return searchChartData;
    }

    public static SearchChartData getNewDefaultSearchChartData (Date queryDate, List<ChartFilterConfig> chartFilterConfigs) {
        // Same defaults as getDefaultSearchChartData, with preset values added for some extra
        // filters.
        SearchChartData searchChartData = new SearchChartData();
        List<Long> defaultOrgIds = getDefaultOrg();
        searchChartData.setAdminOrgTypes(getAdminOrgTypeIds());
        searchChartData.setCoopRelTypes(Collections.singletonList("1010"));
        searchChartData.setShowLevel("3");
        searchChartData.setOrgChartDirection("1");
        searchChartData.setDateField(queryDate);
        searchChartData.setTeamOtClassify(Collections.singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID + ""));
        List<String> orgIds = new ArrayList<>();
        if(!CollectionUtils.isEmpty(defaultOrgIds)){
            orgIds = getDefaultOrg().stream().map(String::valueOf).collect(Collectors.toList());
        }
        searchChartData.setOrgs(orgIds);
        for (ChartFilterConfig chartFilterConfig : chartFilterConfigs) {
            // Extra filters are preset only when they are not built-in filters, their type is "1"
            // and their mustInput value is anything other than "0". Such a filter is preset to
            // every id of its entity.
            if (!ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(chartFilterConfig.getNumber())
                    && "1".equals(chartFilterConfig.getType()) &&
                    !"0".equals(chartFilterConfig.getMustInput())) {
                searchChartData.getExtSearchData().put(chartFilterConfig.getNumber(), getValues(chartFilterConfig.getMetaDataNumber()));
            }
        }
        return searchChartData;
    }

    public static List<String> getValues(String entityNumber) {
        // Returns the ids of all audited ("C") records of the entity, enabled or not. An empty
        // result gives an empty list.
        List<String> result = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        QFilter statusFilter = new QFilter("status","=","C");
        // 不用启用禁用过滤
        QFilter enableFilter = new QFilter("enable","in",Arrays.asList("1","0"));
        DynamicObject[] dynamicObjects = helper.queryOriginalArray("id", new QFilter[] {statusFilter, enableFilter});
        if (!ArrayUtils.isEmpty(dynamicObjects)) {
            for (DynamicObject dyn : dynamicObjects) {
                result.add(dyn.getString("id"));
            }
        }
        return result;
    }

    public static List<Long> getDefaultOrg(){
        // Uses the new org-chart entity for the permission lookup.
        return getDefaultOrg("homs_orgchart_new");
    }

    public static List<Long> getDefaultOrg(String entityName){
        List<Long> orgIds = new ArrayList<>();
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg(entityName);
        //管控模式
        if(permOrg.hasAllOrgPerm()){
            // With all-org permission, every org in the org structure under view number "21" is a
            // default org. Otherwise the user's permitted orgs are the default.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
            QFilter viewFilter = new QFilter("view.number","=","21");
            DynamicObject[] orgStructures = helper.query("org.id",new QFilter[]{viewFilter});
            if(!ArrayUtils.isEmpty(orgStructures)){
                Stream.of(orgStructures).forEach(dy->{
                        orgIds.add(dy.getLong("org.id"));
                });
            }
        }else{
            orgIds.addAll(permOrg.getHasPermOrgs());
        }
        return orgIds;
    }

    /**
     * 方案解析成查询条件
     * @param orgChartQueryParam
     * @return
     */
    public static SearchChartData getSchemeSearchChartData(OrgChartQueryParam orgChartQueryParam){
        // Without a saved scheme the default search for the current time is used. Otherwise every
        // field is copied from the scheme, and the text date is turned into a Date by
        // getQueryDate.
        if(orgChartQueryParam == null){
            return getDefaultSearchChartData(new Date());
        }
        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setAdminOrgTypes(orgChartQueryParam.getAdminOrgTypes());
        searchChartData.setCoopRelTypes(orgChartQueryParam.getCoopRelTypes());
        searchChartData.setShowLevel(orgChartQueryParam.getShowLevel());
        searchChartData.setOrgChartDirection(orgChartQueryParam.getOrgChartDirection());
        Date queryDate = getQueryDate(orgChartQueryParam);
        searchChartData.setDateField(queryDate);
        searchChartData.setTeamOtClassify(orgChartQueryParam.getTeamotclassify());
        searchChartData.setCurrentOrgChartRootNodeId(orgChartQueryParam.getCurrentOrgChartRootNodeId());
        searchChartData.setChartStyleId(orgChartQueryParam.getChartStyleId());
        searchChartData.setPersonalStyleId(orgChartQueryParam.getPersonalStyleId());
        searchChartData.setOpenPersonalStyle(orgChartQueryParam.isOpenPersonalStyle());
        searchChartData.setOrgs(orgChartQueryParam.getOrgs());
        searchChartData.setPositionId(orgChartQueryParam.getPositionId());
        searchChartData.setExtSearchData(orgChartQueryParam.getExtSearchData());
        return searchChartData;
    }

    public static Date getQueryDate(OrgChartQueryParam orgChartQueryParam){
        // "today" means the current moment. Any other value must be in yyyy-MM-dd form, or a
        // KDBizException carrying the parse message is thrown.
        Date queryDate = new Date();
        if(!"today".equals(orgChartQueryParam.getQueryDate())){
            try {
                queryDate =
                    HRDateTimeUtils.parseDate(orgChartQueryParam.getQueryDate(), "yyyy-MM-dd");
            } catch (ParseException e) {
                LOG.error(MessageFormat.format("date:{0}",orgChartQueryParam.getQueryDate()));
                throw new KDBizException(new ErrorCode("getQueryDate",e.getMessage()));
            }
        }
        return queryDate;
    }

    /**
     * 根据个性化样式获取信息
     * @param personalStyleId
     * @return
     */
    public static PersonalStyleData getPersonalStyleById(String personalStyleId){
        // An empty id gives null without a query. An id that is not numeric throws
        // NumberFormatException.
        if(StringUtils.isEmpty(personalStyleId)){
            return null;
        }
        HRBaseServiceHelper personalStyleHelper = new HRBaseServiceHelper("homs_personalstyle");
        QFilter idFilter = new QFilter("id","=",Long.parseLong(personalStyleId));
        DynamicObject personalStyle = personalStyleHelper.loadDynamicObject(new QFilter[]{idFilter});
        if(personalStyle != null){
            // The style is kept as JSON in content_tag and parsed into PersonalStyleData. The
            // record id is then set on the result, because it is stored outside that JSON.
            String content = personalStyle.getString("content_tag");
            PersonalStyleData personalStyleData =
                JSONObject.parseObject(content, PersonalStyleData.class);
            personalStyleData.setId(personalStyle.getString("id"));
            return personalStyleData;
        }else{
            return null;
        }
    }

    /**
     * 获取默认的Filter
     * @return
     */
    public static QFilter getDefaultFilter(Date queryDate){
        // Default structure filter: the default org classification, enabled orgs, data status "1",
        // "2" or "0", and structure validity on the date through getTimeLineFilterWithDate.
        QFilter teamOtClassifyFilter = new
            QFilter("adminorg.otclassify", "=",
            OrgChartConstants.DEFAULT_OTCCLASSIFY_ID);
        teamOtClassifyFilter.and(new QFilter("adminorg.enable",
            "=", "1"));
        teamOtClassifyFilter
            .and(new QFilter("adminorg.datastatus", "in",
                Arrays.asList("1", "2", "0")));
        //组织时间纬度
        return teamOtClassifyFilter.and(getTimeLineFilterWithDate(queryDate));
    }

    public static QFilter getTimeLineFilterWithDate(Date queryDate){
        // The date is cut to midnight and must lie within startdate and enddate inclusive. A null
        // date means today at midnight.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("enddate", ">=", queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("startdate", "<=",queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter;
    }

    /**
     * 根据方案获取查询条件
     * @return
     */
    public static QFilter getSchemeFilter(OrgChartQueryParam orgChartQueryParam,Date queryDate){
        // Without a scheme the default filter for now is used. An explicit queryDate wins over the
        // scheme's own date.
        if(orgChartQueryParam == null){
            return getDefaultFilter(new Date());
        }
        queryDate = queryDate != null ? queryDate : getQueryDate(orgChartQueryParam);
        //查询条件组织
        QFilter teamOtClassifyFilter = new
            QFilter("adminorg.otclassify", "=",
           Long.parseLong(orgChartQueryParam.getTeamotclassify().get(0)));
        // Only the first entry of the scheme's team classification list is used, and an empty list
        // throws IndexOutOfBoundsException. The result adds the startdate/enddate window for the
        // date.
        return teamOtClassifyFilter.and(getBaseCommonFilterWithTimeLine(queryDate));

    }

    /**
     * 获取权限组织Filter
     * @return
     */
    public static QFilter getPermOrgQFilter(AuthorizedOrgResultWithSub permOrgResultWithSub,Date queryDate,String structProjectId){
        // Splits the permitted orgs into struct long numbers (orgs granted with their
        // subordinates) and bare boids (orgs granted without them). The result combines a
        // full-text prefix match on structlongnumber with a boid "in".
        List<String> structLongNumberList = new ArrayList<>(16);
        List<Long> orgIdWithOutSub = new ArrayList<>(16);
        getHisPermStructLongNumberLikeAndOutSub(permOrgResultWithSub,orgIdWithOutSub,structLongNumberList, queryDate,structProjectId);
        // With both kinds present the two conditions are joined with OR, so a row passes if it
        // lies under a granted subtree or is one of the single orgs.
        if(!CollectionUtils.isEmpty(structLongNumberList) && !CollectionUtils.isEmpty(orgIdWithOutSub)){
            QFilter structLongNumberFilter = QFilter.ftlike(true, structLongNumberList.toArray(new String[] {}),
                new String[]{"structlongnumber"});
            QFilter permOrgsFilter = new QFilter("adminorg.boid", "in", orgIdWithOutSub);
            structLongNumberFilter.or(permOrgsFilter);
            return structLongNumberFilter;
        }else if(CollectionUtils.isEmpty(structLongNumberList) && !CollectionUtils.isEmpty(orgIdWithOutSub)){
            return new QFilter("adminorg.boid", "in", orgIdWithOutSub);
        }else if(!CollectionUtils.isEmpty(structLongNumberList) && CollectionUtils.isEmpty(orgIdWithOutSub)){
            return QFilter.ftlike(true, structLongNumberList.toArray(new String[] {}),
                new String[] {"structlongnumber"});
        }
        // Returns null when neither kind exists, so every caller has to handle a missing filter.
        return null;
    }


    /**
     * 获取当前组织Filter
     * @return
     */
    public static QFilter getOrgFilter(List<String> orgIds){
        // Returns null for an empty list. Otherwise the ids are parsed as longs, so a non-numeric
        // id throws NumberFormatException.
        if(CollectionUtils.isEmpty(orgIds)){
            return null;
        }
        List<Long> orgs = Lists.newArrayListWithExpectedSize(orgIds.size());
        orgIds.forEach(orgId -> {
            orgs.add(Long.parseLong(orgId));
        });
        QFilter orgFilter = new QFilter("adminorg.org", "in", orgs);
        return orgFilter;
    }

    /**
     * 判断当前节点是否满足查询条件
     * @param currentNode
     * @param searchChartData
     * @return
     */
    public static Boolean isMatchCondition(OrgChartTreeNode currentNode,
        SearchChartData searchChartData) {
        //虚拟组织不能过滤
        if(currentNode != null && Boolean.TRUE.equals(currentNode.getVirtualOrgFlag())){
            // Virtual orgs always pass, whatever types are selected.
            return true;
        }

        // A non-virtual node passes only when its org type is among the selected admin org types.
        // A null node passes.
        AtomicBoolean result = new AtomicBoolean(true);
        if (currentNode != null && !searchChartData.getAdminOrgTypes()
            .contains(currentNode.getOrgType())) {
            result.set(false);
        }
        return result.get();
    }
    public static QFilter getBaseCommonFilterWithDate(Date queryDate){
        // Base-data validity window: bsed <= date <= bsled, with the date cut to midnight and
        // today used for null. Enable and version filters are added by getBaseCommonFilter.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("bsled", ">=", queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("bsed", "<=",queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter.and(getBaseCommonFilter());
    }
    public static QFilter getBaseCommonFilterWithTimeLine(Date queryDate){
        // Same startdate/enddate window as getTimeLineFilterWithDate, written with the comparisons
        // in the other order.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("startdate", "<=", queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("enddate", ">=",queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter;
    }

    public static QFilter getBaseCommonFilterWithTimeLineWithoutEnable(Date queryDate){
        // Has the same body as getBaseCommonFilterWithTimeLine. Neither version filters on enable.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("startdate", "<=", queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("enddate", ">=",queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter;
    }

    public static QFilter getBaseCommonWithoutEnableFilter(Date queryDate){
        // The bsed/bsled window with the version and status filter but no enable condition, so
        // disabled records stay in.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("bsled", ">=", queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("bsed", "<=",queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter.and(getBaseCommonWithoutEnableFilter());
    }
    public static QFilter getBaseCommonFilter(){
        // Adds enable = '1' to the version and status filter. The value is a char literal, unlike
        // the string literals used elsewhere.
        QFilter enableFilter = new QFilter("enable","=",'1');
        enableFilter.and(getBaseCommonWithoutEnableFilter());
        return enableFilter;
    }

    public static QFilter getBaseCommonWithoutEnableFilter(){
        // Keeps rows whose iscurrentversion is "0" and whose data status is EFFECTING or TO_BE_EFFECT.
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter dataStatusFilter = new QFilter("datastatus","in",Arrays.asList(
            HisModelDataStatusEnum.EFFECTING
                .getStatus(), HisModelDataStatusEnum.TO_BE_EFFECT
            .getStatus()));
        currentVersionFilter.and(dataStatusFilter);
        return currentVersionFilter;
    }

    public static QFilter getRealRootOrgStructLongNumberQFilter(String realRootOrgStructLongNumber){
        // Prefix match on the structure code, which selects the org and all its descendants. For
        // example, "01!02" matches "01!02" and "01!02!07". Returns null for an empty code.
        if(StringUtils.isEmpty(realRootOrgStructLongNumber)){
            return null;
        }
        return new QFilter("structlongnumber","like",realRootOrgStructLongNumber + "%");
    }

    public static Set<String> getChartStyleIds(AuthorizedOrgResultWithSub permOrgResultWithSub, Long crtsStyDimensionId) {

        // With all-org permission the chart styles are looked up by card dimension alone.
        // Otherwise they are matched by subtree and by single org, and the two results are joined.
        if (permOrgResultWithSub.isHasAllOrgPerm()) {
            return CommonOrgChartServiceHelper.getChartStyleIdsByCardDimensionId(crtsStyDimensionId);
        } else {
            // Orgs granted with subordinates contribute their struct long numbers. Orgs granted
            // without subordinates contribute only their ids.
            List<OrgSubInfo> orgWithSubs = permOrgResultWithSub.getHasPermOrgsWithSub();
            Set<String> orgWithSubLongStructNumbers = new HashSet<>();
            Set<Long> orgNotSubIds = new HashSet<>();
            //查出包含下级和不包含下级的权限组织分开处理
            orgWithSubs.forEach(orgSubInfo -> {
                if (orgSubInfo.isContainsSub()) {
                    orgWithSubLongStructNumbers.add(orgSubInfo.getLongStructNumber());
                } else {
                    orgNotSubIds.add(orgSubInfo.getOrgId());
                }
                //这里判断一下是否是行政组织子项目
                if(orgSubInfo.getStructProjectId() != null && orgSubInfo.getStructProjectId().equals(1010L)){
                    // Entries whose struct project id is 1010 also add their long number to the
                    // subtree set, even when they are in the single-org set as well.
                    orgWithSubLongStructNumbers.add(orgSubInfo.getLongStructNumber());
                }
            });

            // Joins both matches into the set returned by the subtree query, which is a fresh
            // mutable HashSet.
            Set<String> chartStyleIds = getChartStyleIdsByTeamOrgWithSubIds(orgWithSubLongStructNumbers, Collections.singletonList(crtsStyDimensionId));
            Set<String> chartStyleIdsByTeamOrgIds = getChartStyleIdsByTeamOrgIds(orgNotSubIds, Collections.singletonList(crtsStyDimensionId));
            chartStyleIds.addAll(chartStyleIdsByTeamOrgIds);
            return chartStyleIds;
        }
    }

    public static Set<Long> getCardStyleIds(AuthorizedOrgResultWithSub permOrgResultWithSub) {
        LOG.info("kd.hr.homs.business.service.orgchart.OrgChartServiceHelper.getCardStyleIds,permOrgResultWithSub:{}",permOrgResultWithSub);
        // All-org permission returns every enabled, audited card style. Otherwise the same
        // subtree/single-org split as getChartStyleIds is used, without the struct-project rule.
        if (permOrgResultWithSub.isHasAllOrgPerm()) {
            return getAllCardStyleIds(null);
        } else {
            List<OrgSubInfo> orgWithSubs = permOrgResultWithSub.getHasPermOrgsWithSub();
            Set<Long> orgNotSubIds = new HashSet<>();
            Set<String> orgWithSubLongStructNumbers = new HashSet<>();
            //查出包含下级和不包含下级的权限组织分开处理
            orgWithSubs.forEach(orgSubInfo -> {
                if (orgSubInfo.isContainsSub()) {
                    orgWithSubLongStructNumbers.add(orgSubInfo.getLongStructNumber());
                } else {
                    orgNotSubIds.add(orgSubInfo.getOrgId());
                }
            });
            // Joins card styles matched by subtree with those bound to single permitted orgs.
            Set<Long> cardStyleIds = getCardStyleIdsByTeamOrgWithSubIds(orgWithSubLongStructNumbers);
            LOG.info("kd.hr.homs.business.service.orgchart.OrgChartServiceHelper.getCardStyleIds,cardStyleIds:{}",cardStyleIds);
            Set<Long> cardStyleIdsByTeamOrgIds = getCardStyleIdsByTeamOrgIds(orgNotSubIds);
            LOG.info("kd.hr.homs.business.service.orgchart.OrgChartServiceHelper.getCardStyleIds,cardStyleIdsByTeamOrgIds:{}",cardStyleIdsByTeamOrgIds);
            cardStyleIds.addAll(cardStyleIdsByTeamOrgIds);
            return cardStyleIds;
        }
    }

    public static Set<Long> getAllCardStyleIds(QFilter filter) {
        // Enabled and audited card styles, narrowed by the optional extra filter. A null filter
        // means no extra condition.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_cardstyle_new");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        enableFilter.and(new QFilter("status", "=", "C"));
        if (filter != null) {
            enableFilter.and(filter);
        }
        DynamicObject[] cardStyles = serviceHelper.query(enableFilter.toArray());
        Set<Long> cardStyleIds = new HashSet<>();
        Stream.of(cardStyles).forEach(dy -> {
            cardStyleIds.add(dy.getLong("id"));
        });
        return cardStyleIds;
    }

    /**
     * 计算查询的组织的层级
     */
    public static Set<Integer> calculateQueryLevelsByRootOrg(int rootOrgLevel, String rootOrgStructLongNumber, Date date,
                                                             List<Long> permOrgIds, List<String> structLongNumberList,
                                                             List<Long> otClassifyIds, boolean isLeftTree, List<String> orgIds, String structProjectId) {

        // A TreeSet keeps the levels sorted and unique. In left-tree mode the level right below
        // the root is always included, even when the cap below is hit at once.
        Set<Integer> orgLevels = new TreeSet<>();
        if (isLeftTree) {
            orgLevels.add(rootOrgLevel + 1);
        }
        long count = 0L;
        AbstractPKTempTable pkTempTable = null;
        try {
            // The parameters follow the order of the placeholders in getQueryLevelsSql2: the root
            // prefix pattern, the date twice, then the permitted ids when they are below the IN
            // threshold, then one prefix pattern per struct long number.
            List<Object> params = new ArrayList<>(permOrgIds.size() + structLongNumberList.size());
            params.add(rootOrgStructLongNumber + "%");
            params.add(date);
            params.add(date);
            // When there are many permitted ids they are not bound as parameters. A temporary
            // primary-key table is taken instead and passed to the SQL builder, and it is closed
            // in the finally block.
            if (permOrgIds.size() < HugeInConfig.inThreshold()) {
                params.addAll(permOrgIds);
            } else {
                pkTempTable = CommonOrgChartServiceHelper.getPKTempTable(1);
            }
            structLongNumberList.forEach(structLongNumber -> params.add(structLongNumber + "%"));
            //设置组织最大上限，避免前端水平滚动渲染失败
            long maxCount = 3000L;
            // The default cap of 3000 orgs can be replaced by the "orgChartMaxOrgCount" record of
            // haos_odcconfigparam. Its value must parse as a long, or NumberFormatException is
            // thrown.
            HRBaseServiceHelper odcConfigParamHelper = new HRBaseServiceHelper("haos_odcconfigparam");
            QFilter orgChartMaxOrgCountFilter = new QFilter("number","=","orgChartMaxOrgCount");
            DynamicObject orgChartMaxOrgCountDyn = odcConfigParamHelper.loadDynamicObject(new QFilter[]{orgChartMaxOrgCountFilter});
            if(!Objects.isNull(orgChartMaxOrgCountDyn)){
                maxCount = Long.parseLong(orgChartMaxOrgCountDyn.getString("value"));
            }
            // The SQL returns one row per level deeper than the root, with its org count and in
            // ascending level order, so the cap below is applied from the shallowest level down.
            String sql = getQueryLevelsSql2(rootOrgLevel, rootOrgStructLongNumber, date,
                permOrgIds, structLongNumberList, otClassifyIds, orgIds, pkTempTable,structProjectId);
            try (DataSet rs = HRDBUtil.queryDataSet("calculateQueryLevelsByRootOrg", new DBRoute("hr"), sql,
                    CollectionUtils.isEmpty(params) ? null : params.toArray(new Object[] {}))) {

                while (rs.hasNext()) {
                    Row data = rs.next();
                    Long orgCount = data.getLong("orgcount");
                    // Levels are added while the running total stays within the cap, and the loop
                    // stops at the first level that would pass it. For example, with cap 3000 and
                    // counts 10, 200 and 2900 for three levels, the totals are 10 and 210, the
                    // third level would give 3110, so only the first two levels are returned.
                    long tempCount = count + orgCount;
                    //不能超过最大上限
                    if (tempCount > maxCount) {
                        break;
                    }
                    count = tempCount;
                    orgLevels.add(data.getInteger("flevel"));
                }
            }
        } finally {
            // The temporary table is closed here even when the query throws.
            if (pkTempTable != null) {
                pkTempTable.close();
            }
        }
        return orgLevels;
    }


    /**
     * 计算各层级的组织数量
     */
    public static Map<Integer, Long> getLevelAndOrgCountByRootOrg(int rootOrgLevel, String rootOrgStructLongNumber, Date date,
                                                                  List<Long> permOrgIds, List<String> structLongNumberList,
                                                                  List<Long> otClassifyIds, List<String> orgIds,String  structProjectId) {
        // Uses the same SQL and parameter order as calculateQueryLevelsByRootOrg, but returns
        // every level's count without a cap.
        List<Object> params = new ArrayList<>(permOrgIds.size() + structLongNumberList.size());
        params.add(rootOrgStructLongNumber + "%");
        params.add(date);
        params.add(date);
        Map<Integer, Long> levelAndCountMap = new HashMap<>();
        AbstractPKTempTable pkTempTable = null;
        try {
            if (permOrgIds.size() < HugeInConfig.inThreshold()) {
                params.addAll(permOrgIds);
            } else {
                pkTempTable = CommonOrgChartServiceHelper.getPKTempTable(1);
            }
            structLongNumberList.forEach(structLongNumber -> params.add(structLongNumber + "%"));
            String sql = getQueryLevelsSql2(rootOrgLevel, rootOrgStructLongNumber, date, permOrgIds,
                    structLongNumberList, otClassifyIds,orgIds,pkTempTable,structProjectId);
            try (DataSet rs = HRDBUtil.queryDataSet("calculateQueryLevelsByRootOrg", new DBRoute("hr"), sql,
                    CollectionUtils.isEmpty(params) ? null : params.toArray(new Object[] {}))) {

                // Maps each level deeper than the root to its org count. Levels with no org do not
                // appear.
                while (rs.hasNext()) {
                    Row data = rs.next();
                    levelAndCountMap.put(data.getInteger("flevel"), data.getLong("orgcount"));
                }
            }
        } finally {
            if (pkTempTable != null) {
                pkTempTable.close();
            }
        }
        return levelAndCountMap;
    }


    public static void getHisPermStructLongNumberLikeAndOutSub(AuthorizedOrgResultWithSub permOrgResultWithSub,List<Long> orgIdWithOutSub,
            List<String> structLongNumberList, Date queryDate, String structProjectId) {
        //查出包含下级和不包含下级的权限组织分开处理
        List<OrgSubInfo> permOrgWithSub = permOrgResultWithSub.getHasPermOrgsWithSub();
        // Fills the two caller-owned output lists. Ids granted without subordinates go straight
        // into orgIdWithOutSub. Ids granted with subordinates are turned into struct long numbers.
        List<Long> orgWithSub = new ArrayList<>(permOrgWithSub.size());
        for(OrgSubInfo subInfo : permOrgWithSub){
            if(subInfo.isContainsSub()){
                orgWithSub.add(subInfo.getOrgId());
            } else {
                orgIdWithOutSub.add(subInfo.getOrgId());
            }
        }
        // Looks up the struct long numbers of the with-subordinate orgs under the default filter
        // at the date, limited to one struct project. structProjectId must parse as a long.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter filter = getDefaultFilter(queryDate);
        filter.and(new QFilter("structproject","=",Long.valueOf(Long.parseLong(structProjectId))));
        filter.and(new QFilter("adminorg.boid","in",orgWithSub));
        // The codes are added in query order. An org with several matching rows contributes
        // several codes.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("structlongnumber", filter.toArray());
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            structLongNumberList.add(dynamicObject.getString("structlongnumber"));
        });
        LOG.info("getHisPermStructLongNumberLikeAndOutSub:{}",structLongNumberList);
    }


    private static String getQueryLevelsSql2(int rootOrgLevel, String rootOrgStructLongNumber, Date date,
                                             List<Long> permOrgIdWithOutSubs, List<String> structLongNumberList,
                                             List<Long> otClassifyIds,List<String> orgIds, AbstractPKTempTable pkTempTable,String structProjectId) {

        //禁用的组织不过滤
        StringBuilder sb = new StringBuilder();
        // Counts structure rows per level below the root. The level condition appears twice in the
        // text, and both copies come from the same rootOrgLevel.
        sb.append("select t1.flevel,count(*) orgcount   from t_haos_adminstruct t1 \n"
            + "LEFT JOIN t_haos_adminorg t2 on t1.fadminorgid=t2.fid where ");
        sb.append("t1.flevel>").append(rootOrgLevel);
        if(HRStringUtils.isNotEmpty(structProjectId)){
            // Numeric values such as the project id, org ids and classification ids are built into
            // the SQL text after being parsed or cast to long. The text parts (the prefix, the
            // dates and the struct long numbers) are left as placeholders.
            sb.append(" and t1.fstructprojectid = ").append(Long.parseLong(structProjectId));
        }
        sb.append(" and t1.flevel>").append(rootOrgLevel);
        // Org ids are parsed with Long.parseLong before they are added, so a non-numeric id throws
        // NumberFormatException.
        if (!CollectionUtils.isEmpty(orgIds)) {
            sb.append(" and t2.forgid in (");
            for (int i = 0; i < orgIds.size(); i++) {
                sb.append(Long.parseLong(orgIds.get(i)));
                if (i < orgIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
        }
        // These three placeholders must match the first three entries of the callers' parameter
        // lists: the root prefix pattern, then the date for fstartdate, then the date for
        // fenddate.
        sb.append(" and t1.fstructlongnumber like ?");
        sb.append(" and t1.fstartdate <= ? ")
                .append("and   t1.fenddate >= ? ");
        if (!CollectionUtils.isEmpty(otClassifyIds)) {
            sb.append(" and t2.fotclassifyid in (");
            for (int i = 0; i < otClassifyIds.size(); i++) {
                sb.append((Long) otClassifyIds.get(i));
                if (i < otClassifyIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
        }
        // The permission part comes last, so its placeholders take the remaining parameters.
        sb.append(getPermOrgQuerySql(permOrgIdWithOutSubs,structLongNumberList,pkTempTable));
        sb.append(" GROUP BY t1.flevel ORDER BY t1.flevel");
        return sb.toString();
    }

    public static String getPermOrgQuerySql(List<Long> permOrgIdWithOutSubs,List<String> structLongNumberList, AbstractPKTempTable pkTempTable){
        // Returns an empty string when there is no permission data, which leaves the query without
        // a permission limit.
        if(CollectionUtils.isEmpty(permOrgIdWithOutSubs) && CollectionUtils.isEmpty(structLongNumberList)){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // With both kinds it adds one bracketed OR group. For example, ids [7, 9] and two codes
        // give " and ( t2.fboid in (<id source>) or t1.fstructlongnumber LIKE ? OR
        // t1.fstructlongnumber LIKE ? )". The id source comes from buildSourceSql, which can use
        // the temporary table.
        if(!CollectionUtils.isEmpty(permOrgIdWithOutSubs) && !CollectionUtils.isEmpty(structLongNumberList)){
            sb.append(" and (");
            sb.append(" t2.fboid in (");
            sb.append(CommonOrgChartServiceHelper.buildSourceSql(permOrgIdWithOutSubs, pkTempTable));
            sb.append(")");
            sb.append(" or ");
            for (int i = 0; i < structLongNumberList.size(); i++) {
                sb.append(" t1.fstructlongnumber " + " LIKE ?");
                if (i < structLongNumberList.size() - 1) {
                    sb.append(" OR ");
                }
            }
            sb.append(" )");
        }
        // With ids only, the boid condition is added with "and" and no OR group.
        if(!CollectionUtils.isEmpty(permOrgIdWithOutSubs) && CollectionUtils.isEmpty(structLongNumberList)){
            sb.append(" and ");
            sb.append(" t2.fboid in (");
            sb.append(CommonOrgChartServiceHelper.buildSourceSql(permOrgIdWithOutSubs, pkTempTable));
            sb.append(")");
        }
        // With codes only, it adds one LIKE placeholder per code, all joined with OR. The caller
        // binds each code as a prefix pattern.
        if(CollectionUtils.isEmpty(permOrgIdWithOutSubs) && !CollectionUtils.isEmpty(structLongNumberList)){
            sb.append(" and (");
            for (int i = 0; i < structLongNumberList.size(); i++) {
                sb.append(" t1.fstructlongnumber " + " LIKE ?");
                if (i < structLongNumberList.size() - 1) {
                    sb.append(" OR ");
                }
            }
            sb.append(" )");
        }
        return sb.toString();
    }

    /**
     * 根据行政结构树和权限的下级查询
     * @param orgWithSubLongStructNumbers
     * @return
     */
    public static Set<Long> getCardStyleIdsByTeamOrgWithSubIds(Set<String> orgWithSubLongStructNumbers){
        // Finds card styles whose "contains lower" org entries overlap the permitted subtrees. The
        // structure validity is checked against today, not against a query date.
        Map<Long,Set<String>> cardStyleIdStructLongNumbersMap = new HashMap<>();
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        // The structure date window is bound twice, to today's date at midnight.
        String sb = "select t1.fid,t2.fboid,t3.fadminorgid,t3.fstructlongnumber from   t_homs_cardstyleorgentry t1 "
            + "LEFT JOIN T_HAOS_adminorg t2 on t1.fadminorgid = t2.fid "
            + "LEFT JOIN T_HAOS_adminstruct t3 on t2.fid = t3.fadminorgid "
            + "where t3.fstartdate<=? and t3.fenddate>=? and t1.fiscontainslower='1'";

        try (DataSet rs = HRDBUtil.queryDataSet("t_homs_cardstyleorgentry", new DBRoute(
                "hr"), sb, new Date[] {currentDate, currentDate})) {
            for (Row data : rs) {
                Long cardStyleId = data.getLong("fid");
                // Each card style collects its bound orgs' codes in a TreeSet ordered longest
                // first, with ties broken alphabetically. For example, {"01", "01!02", "01!03"} is
                // held as "01!02", "01!03", "01". Equal codes are stored only once.
                Set<String> structLongNumbers = cardStyleIdStructLongNumbersMap.getOrDefault(cardStyleId, new TreeSet<String>(
                    (o1, o2) -> {
                    int n1 = o2.length() - o1.length();
                    int n2 = o1.compareTo(o2);
                    return n1 == 0 ? n2 : n1;
                }));
                structLongNumbers.add(data.getString("fstructlongnumber"));
                cardStyleIdStructLongNumbersMap.put(cardStyleId,structLongNumbers);
            }
        }
        Set<Long> cardStyleIds = new HashSet<>();
        LOG.info("kd.hr.homs.business.service.orgchart.OrgChartServiceHelper.getCardStyleIdsByTeamOrgWithSubIds,cardStyleIdStructLongNumbersMap:{}",cardStyleIdStructLongNumbersMap);
        // A card style qualifies as soon as one of its codes equals a permitted code or lies on
        // the same ancestor line as one. Either direction counts, so a style bound above a
        // permitted subtree qualifies as well as one bound inside it.
        cardStyleIdStructLongNumbersMap.forEach((cardStyleId,structLongNumbers) -> {
            for ( String structLongNumber: structLongNumbers){
                if(orgWithSubLongStructNumbers.contains(structLongNumber)){
                    cardStyleIds.add(cardStyleId);
                    break;
                }
                // Prefix test in both directions; see findInStrStartInSet.
                if (findInStrStartInSet(structLongNumber,orgWithSubLongStructNumbers)) {
                    cardStyleIds.add(cardStyleId);
                    break;
                }
            }
        });
        return cardStyleIds;
    }

    /**
     * 根据行政结构树和权限的下级查询
     * @param orgWithSubLongStructNumbers
     * @return
     */
    public static Set<String> getChartStyleIdsByTeamOrgWithSubIds(Set<String> orgWithSubLongStructNumbers, List<Long> cardDimensionIds){
        // An empty permitted-code set gives an empty result at once, so the query never runs
        // without a subtree condition.
        Set<String> chartStyleIds = new HashSet<>();
        if(CollectionUtils.isEmpty(orgWithSubLongStructNumbers)){
            return chartStyleIds;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select t1.fid,t2.fboid,t3.fadminorgid,t3.fstructlongnumber from   t_homs_chastyorgentry t1 "
            + "LEFT JOIN T_HAOS_ADMINORG t2 on t1.fadminorgid = t2.fid "
            + "LEFT JOIN T_HAOS_ADMINSTRUCT t3 on t2.fid = t3.fadminorgid "
            + "LEFT JOIN T_HOMS_CHARTSTYLE t5 on  t5.fid=t1.fid "
            + " where t2.fiscurrentversion='1' and t1.fiscontainslower='1'" +
            " and t5.fenable='1' and t5.fstatus='C'");
        // Card dimension ids are written into the SQL as literal numbers in an IN list. An empty
        // list leaves the dimension unrestricted.
        if (!CollectionUtils.isEmpty(cardDimensionIds)) {
                sb.append(" and t5.fcarddimensionid in (");
                for (int i = 0; i < cardDimensionIds.size(); i++) {
                    sb.append(cardDimensionIds.get(i));
                    if (i < cardDimensionIds.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
        }
        Map<String,Set<String>> chartStyleIdStructLongNumbersMap = new HashMap<>();
        try (DataSet rs = HRDBUtil.queryDataSet("t_homs_chastyorgentry", new DBRoute(
                "hr"), sb.toString(), null)) {
            for (Row data : rs) {
                String chartStyleId = data.getString("fid");
                Set<String> structLongNumbers = chartStyleIdStructLongNumbersMap.getOrDefault(chartStyleId, new TreeSet<String>(
                    (o1, o2) -> {
                    int n1 = o2.length() - o1.length();
                    int n2 = o1.compareTo(o2);
                    return n1 == 0 ? n2 : n1;
                }));
                // Empty or null codes are skipped, but the chart style is still recorded with its
                // set. A style whose set stays empty never matches in the loop below.
                if(!HRStringUtils.isEmpty(data.getString("fstructlongnumber"))){
                    structLongNumbers.add(data.getString("fstructlongnumber"));
                }
                chartStyleIdStructLongNumbersMap.put(chartStyleId,structLongNumbers);
            }
        }
        // Uses the same either-direction prefix rule as the card-style version.
        chartStyleIdStructLongNumbersMap.forEach((chartStyleId,structLongNumbers) -> {
            for ( String structLongNumber: structLongNumbers){
                if(orgWithSubLongStructNumbers.contains(structLongNumber)){
                    chartStyleIds.add(chartStyleId);
                    break;
                }
                if (findInStrStartInSet(structLongNumber,orgWithSubLongStructNumbers)) {
                    chartStyleIds.add(chartStyleId);
                    break;
                }
            }
        });
        return chartStyleIds;
    }

    public static boolean findInStrStartInSet(String structLongNumber, Set<String> orgWithSubLongStructNumbers){
        // True when any permitted code is a prefix of the given code or the given code is a prefix
        // of it. For example, "001!002!005" against {"001!002"} gives true, "001" against
        // {"001!002"} gives true, and "001!003" against {"001!002"} gives false.
        for(String orgWithSubLongStructNumber : orgWithSubLongStructNumbers){
            if(structLongNumber.length() < orgWithSubLongStructNumber.length() &&
                orgWithSubLongStructNumber.startsWith(structLongNumber)){
                return true;
            }else if(structLongNumber.length() >= orgWithSubLongStructNumber.length() &&
                structLongNumber.startsWith(orgWithSubLongStructNumber)){
                return true;
            }
        }
        return false;
    }




    public static Set<String> getChartStyleIdsByTeamOrgIds(Collection<Long> teamOrgIds, List<Long> cardDimensionIds){
        // Chart styles bound directly to the given org boids. Only enabled and audited styles
        // count, optionally limited to the given card dimensions. An empty id collection gives an
        // empty set without a query.
        Set<String> chartStyleIds = new HashSet<>();
        if(!CollectionUtils.isEmpty(teamOrgIds)){
            StringBuilder sb = new StringBuilder();
            sb.append("select DISTINCT a.fid,a.fadminorgid,b.fname  from t_homs_chastyorgentry a LEFT JOIN t_homs_chartstyle b on  a.fid=b.fid "
                + " left JOIN t_haos_adminorg c on a.fadminorgid=c.fid where b.fenable='1' and b.fstatus='C' ");
            if (!CollectionUtils.isEmpty(cardDimensionIds)) {
                sb.append(" and b.fcarddimensionid in (");
                for (int i = 0; i < cardDimensionIds.size(); i++) {
                    sb.append(cardDimensionIds.get(i));
                    if (i < cardDimensionIds.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
            }
            sb.append("and c.fboid in(");
            // Adds one placeholder per id. The parameter array comes from the same collection, so
            // the count and the order match.
            for(int i = 0; i< teamOrgIds.size();i++){
                sb.append('?');

                if (i < teamOrgIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
            // The IN text begins with "and" right after the preceding condition; both fragments
            // end or begin with a space where the words join.
            try (DataSet rs = HRDBUtil.queryDataSet("t_homs_chastyorgentry", new DBRoute(
                    "hr"), sb.toString(), teamOrgIds.toArray())) {
                rs.forEach(data -> {
                    chartStyleIds.add(data.getString("fid"));
                });
            }
        }
        return chartStyleIds;
    }

    public static Set<Long> getCardStyleIdsByTeamOrgIds(Collection<Long> teamOrgIds){
        // Card styles bound directly to the given org boids. Only enabled, audited styles with
        // usage '1' count. Placeholders and parameters come from the same collection.
        Set<Long> cardStyleIds = new HashSet<>();
        if(!CollectionUtils.isEmpty(teamOrgIds)){
            StringBuilder sb = new StringBuilder();
            sb.append("select DISTINCT a.fid,a.fadminorgid,b.fname  from t_homs_cardstyleorgentry a LEFT JOIN t_homs_cardstyle b on  a.fid=b.fid "
                + " left JOIN t_haos_adminorg c on a.fadminorgid=c.fid where b.fenable='1' and b.fstatus='C' and b.fusage='1' and c.fboid in(");
            for(int i = 0; i< teamOrgIds.size();i++){
                sb.append('?');

                if (i < teamOrgIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
            try (DataSet rs = HRDBUtil.queryDataSet("t_homs_cardstyleorgentry", new DBRoute(
                "hr"), sb.toString(), teamOrgIds.toArray())) {
                rs.forEach(data -> {
                    cardStyleIds.add(data.getLong("fid"));
                });
            }
        }
        return cardStyleIds;
    }
    /**
     * 根据主键查询图样信息
     * @param chartStyleId
     * @return
     */
    public static ChartStyle getChartStyleById(String chartStyleId){
        // An empty id gives null. An id with no stored chart style also gives null, because the
        // map lookup misses.
        if(StringUtils.isEmpty(chartStyleId)){
            return null;
        }
        return getChartStyles(Collections.singleton(chartStyleId)).get(chartStyleId);
    }

    /**
     * 根据id查询图样信息
     * @param chartStyleId
     * @return
     */
    public static Map<String, ChartStyle>  getChartStyleByIds(String chartStyleId){
        // Always loads the virtual-org chart style together with the requested one, so the caller
        // has both in one map.
        List<String> chartStyleIds = new ArrayList<>();
        chartStyleIds.add(chartStyleId);
        chartStyleIds.add(VIRTUALORG_CHARTSTYLE);
        return getChartStyles(chartStyleIds);
    }
    /**
     * 获取组织信息
     * @param orgs 组织ids
     * @return
     */
    public static List<JSONObject> getOrgInfo(List<String> orgs){
        // Gives id, name and number of the given orgs as seen under org view "21". Orgs not in
        // that view are left out. Ids must be numeric, or Long.valueOf throws
        // NumberFormatException.
        if(!CollectionUtils.isEmpty(orgs)){
            List<Long> orgIds = Lists.newArrayListWithExpectedSize(orgs.size());
            orgs.forEach(org -> {
                orgIds.add(Long.valueOf(org));
            });
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
            QFilter viewFilter = new QFilter("view.number","=","21");
            QFilter orgFilter = new QFilter("org.id","in",orgIds);
            DynamicObject[] dys = helper.query("org", new QFilter[]{viewFilter,orgFilter});
            if(ArrayUtils.isEmpty(dys)){
                return new ArrayList<>();
            }
            List<JSONObject> orgInfos = Lists.newArrayListWithExpectedSize(dys.length);
            Stream.of(dys).forEach(dy->{
                JSONObject orgInfo = new JSONObject();
                orgInfo.put("id",dy.getString("org.id"));
                orgInfo.put("name",dy.getString("org.name"));
                orgInfo.put("number",dy.getString("org.number"));
                orgInfos.add(orgInfo);
            });
            return orgInfos;
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * 查询图样信息
     * @param chartStyleIds
     * @return
     */
    public static Map<String,ChartStyle> getChartStyles(Collection<String> chartStyleIds){
        // Null ids are dropped before parsing. Non-numeric ids throw NumberFormatException. The
        // full objects are loaded so their entries are available to getChartStyle.
        if(CollectionUtils.isEmpty(chartStyleIds)){
            return new HashMap<>();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_chartstyle");
        List<Long> chartStyleIdList =
                chartStyleIds.stream().filter(Objects::nonNull).map(Long::parseLong).collect(Collectors.toList());

        QFilter chartStyleIdFilter = new QFilter("id", "in", chartStyleIdList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[] {chartStyleIdFilter});
        return getChartStyleMap(dynamicObjects);
    }
    /**
     * 查询基础资料数据
     * @param formId 表单id
     * @param qFilters 过滤条件
     * @return
     */
    public static DynamicObject[] queryBaseData(String formId,QFilter[] qFilters){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(formId);
        return serviceHelper.query(qFilters);
    }

    /**
     * 转换成map
     * @param dynamicObjects
     * @return
     */
    public static Map<String,ChartStyle> getChartStyleMap(DynamicObject[]  dynamicObjects){
    // Works in two passes. First every chart style is built and all referenced card style ids are
    // collected, so the card styles can be loaded in one query. Then each chart style is given its
    // card styles.
    List<String> cardStyleIdList = new ArrayList<>();
    List<ChartStyle> chartStyles = new ArrayList<>();
    Map<String, ChartStyle>  chartStyleIdChartStyleMap = new HashMap<>();
    if(!ArrayUtils.isEmpty(dynamicObjects)){
      Stream.of(dynamicObjects).forEach(dy -> {
        ChartStyle chartStyle = getChartStyle(dy);
        chartStyles.add(chartStyle);
        cardStyleIdList.addAll(chartStyle.getCardStyleIds());
      });
      // Duplicate ids in the list simply lead to the same card style being loaded and reused.
      Map<String, CardStyle> cardStyleMap = toCardStyle(cardStyleIdList);
        chartStyles.forEach(chartStyle -> {
          List<CardStyle> cardStyles = new ArrayList<>();
          Map<String,CardStyle> carddimensionIdCardStyleMap = new HashMap<>();
          // Card style ids that were not found are skipped, so a chart style can end up with fewer
          // cards than it has entries.
          chartStyle.getCardStyleIds().forEach(cardStyleId -> {
            CardStyle cardStyle = cardStyleMap.get(cardStyleId);
            if(cardStyle != null){
              cardStyles.add(cardStyle);
              // Keyed by card dimension. If two cards of one chart share a dimension, the later
              // entry replaces the earlier one in this map, while both remain in the card list.
              carddimensionIdCardStyleMap.put(cardStyle.getCarddimensionId(),cardStyle);
            }
          });
          chartStyle.setCardStyles(cardStyles);
          chartStyle.setCarddimensionIdCardStyleMap(carddimensionIdCardStyleMap);
            chartStyleIdChartStyleMap.put(chartStyle.getId(),chartStyle);
        });

    }
    return chartStyleIdChartStyleMap;
    }

    private static ChartStyle getChartStyle(DynamicObject dy) {
        // Copies the header, the card style ids from chartstyleentry and the bound admin org ids
        // from chastyorgentry. The entry order is kept.
        ChartStyle chartStyle = new ChartStyle();
        chartStyle.setId(dy.getString("id"));
        chartStyle.setName(dy.getString("name"));
        chartStyle.setNumber(dy.getString("number"));
        DynamicObjectCollection chartstyleentry = dy.getDynamicObjectCollection("chartstyleentry");
        List<String> cardStyleIds = new ArrayList<>();
        chartstyleentry.forEach(entry -> {
          cardStyleIds.add(entry.getString("cardstyle.id"));
        });
        chartStyle.setCardStyleIds(cardStyleIds);
        List<Long> matchOrgIds = new ArrayList<>();
        DynamicObjectCollection chastyorgentry = dy.getDynamicObjectCollection("chastyorgentry");
        chastyorgentry.forEach(entry -> {
            matchOrgIds.add(entry.getLong("adminorg.id"));
        });
        chartStyle.setMatchOrgIds(matchOrgIds);
        return chartStyle;
    }

    /**
     * 获取卡片样式根据id列表
     * @param cardStyleIdList
     * @return
     */
    public static Map<String,CardStyle> toCardStyle(List<String> cardStyleIdList) {
        // Null ids are dropped. Card styles that are not found are simply missing from the map.
        // The map is keyed by the card style's string id.
        Map<String, CardStyle>  cardStyleIdCardStyleMap = new HashMap<>();
        if(!CollectionUtils.isEmpty(cardStyleIdList)){
            List<Long> cardStyleIds =
                    cardStyleIdList.stream().filter(cardStyleId -> cardStyleId != null).map(Long::parseLong).collect(Collectors.toList());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_cardstyle_new");
            QFilter cardStyleIdFilter = new QFilter("id", "in", cardStyleIds);
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[] {cardStyleIdFilter});
            Stream.of(dynamicObjects).forEach(dy ->{
                CardStyle cardStyle = getCardStyle(dy);
                cardStyleIdCardStyleMap.put(cardStyle.getId(), cardStyle);
            });
        }
      return cardStyleIdCardStyleMap;
    }

    private static CardStyle getCardStyle(DynamicObject dy) {
        CardStyle cardStyle = new CardStyle();
        cardStyle.setId(dy.getString("id"));
        cardStyle.setName(dy.getString("name"));
        cardStyle.setNumber(dy.getString("number"));
        cardStyle.setCarddimensionId(dy.getString("carddimension.id"));
        cardStyle.setCarddimensionName(dy.getString("carddimension.name"));
        cardStyle.setBackgroundcolor(dy.getString("backgroundcolor"));
        cardStyle.setBordercolor(dy.getString("bordercolor"));
        cardStyle.setTopbordercolor(dy.getString("topbordercolor"));
        DynamicObjectCollection cardEntryEntity = dy.getDynamicObjectCollection("cardentryentity");
        List<CardStyleField> cardStyleFields = new ArrayList<>();
        List<String> cardStyleFieldNames = new ArrayList<>();
        // The style-level "contentadaptation" flag becomes 1 or 0 and is copied into every field
        // of the card.
        int contentAdaptation = dy.getBoolean("contentadaptation") ? 1 : 0;
        cardEntryEntity.forEach(entry -> {
            CardStyleField cardStyleField = getCardStyleField(contentAdaptation, entry);
            cardStyleFieldNames.add(cardStyleField.getFieldidentifier());
            cardStyleFields.add(cardStyleField);
        });
        cardStyle.setCardStyleFieldNames(cardStyleFieldNames);
        cardStyle.setCardStyleFields(cardStyleFields);
        return cardStyle;
    }

    /**
     * 获取卡片样式字段
     * @param entry
     * @return
     */
    public static CardStyleField getCardStyleField(int contentAdaptation, DynamicObject entry) {
      CardStyleField cardStyleField = new CardStyleField();
      cardStyleField.setId(entry.getString("id"));
      cardStyleField.setCardcontentid(entry.getString("cardcontentid.id"));
      cardStyleField.setFieldidentifier(entry.getString("cardcontentid.fieldidentifier"));
      cardStyleField.setEntityidentifier(entry.getString("cardcontentid.entityidentifier"));
      cardStyleField.setBeforecontent(entry.getLocaleString("beforecontent").getLocaleValue());
      cardStyleField.setAftercontent(entry.getLocaleString("aftercontent").getLocaleValue());
      cardStyleField.setRows(entry.getString("rows"));
      cardStyleField.setWordsize(entry.getString("wordsize"));
      // Boolean flags are sent as 1 or 0, as the card rendering expects.
      cardStyleField.setBold(entry.getBoolean("bold") == true ? 1 : 0);
      cardStyleField.setXcoordinate(entry.getInt("xcoordinate"));
      cardStyleField.setYcoordinate(entry.getInt("ycoordinate"));
      cardStyleField.setWide(entry.getInt("wide"));
      cardStyleField.setHigh(entry.getInt("high"));
      cardStyleField.setFontjustification(entry.getString("fontjustification"));
      cardStyleField.setContentadaptation(contentAdaptation);
      // The display name is only set when the card content and its localized name exist. Otherwise
      // the field has no name.
      if (entry.getDynamicObject("cardcontentid") != null && entry.getDynamicObject("cardcontentid").getLocaleString("name") != null) {
          cardStyleField.setName(entry.getDynamicObject("cardcontentid").getLocaleString("name").getLocaleValue());
      }
      cardStyleField.setSampledate(entry.getString("cardcontentid.sampledate"));
      // The sample data is split on "!" into separate values. For example, "a!b!c" becomes ["a",
      // "b", "c"]. An empty sample leaves sampledates unset.
      if(!StringUtils.isEmpty(cardStyleField.getSampledate())){
        cardStyleField.setSampledates(cardStyleField.getSampledate().split("\\!"));
      }
      return cardStyleField;
    }

    /**
     * 找到最合适的图样
     * @param chartStyleIdChartStyleMap
     * @return
     */
    public static ChartStyle findBestMatchChartStyle(Map<String, ChartStyle> chartStyleIdChartStyleMap,
        String ignoreChartStyleId) {
        // Leaves out the ignored id, sorts by number as text and returns the first style, or null
        // when none is left. ignoreChartStyleId must not be null. Text sorting puts "10" before
        // "9".
        List<ChartStyle> chartStyles = chartStyleIdChartStyleMap.values().stream().filter(s -> !ignoreChartStyleId.equals(s.getId()))
            .sorted(Comparator.comparing(ChartStyle::getNumber)).collect(
            Collectors.toList());
        return CollectionUtils.isEmpty(chartStyles) ? null : chartStyles.get(0);
    }

    /**
     * 获取组织类别
     * @param otClassifyIds
     * @return
     */
    public static List<JSONObject> getOtClassifys(Collection<Long> otClassifyIds) {
        // Enabled org classifications, optionally limited to the given ids. A null or empty
        // collection returns all enabled ones.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_otclassify");
        QFilter filter = new QFilter("enable", "=", "1");
        if(!CollectionUtils.isEmpty(otClassifyIds)){
            QFilter idFilter = new QFilter("id", "in", otClassifyIds);
            filter.and(idFilter);
        }
        DynamicObject[] dynamicObjects = helper.query(filter.toArray());
        List<JSONObject> otClassifies = new ArrayList<>();
        Stream.of(dynamicObjects).forEach(dy -> {
            JSONObject otClassify  = new JSONObject();
            otClassify.put("id",dy.getString("id"));
            otClassify.put("name",dy.getString("name"));
            otClassify.put("number",dy.getString("number"));
            otClassifies.add(otClassify);
        });
        return otClassifies;
    }

    /**
     * 获取组织类型
     * @param adminOrgTypeIds
     * @return
     */
    public static List<JSONObject> getAdminOrgTypes(Collection<Long> adminOrgTypeIds) {
        // Audited admin org types, enabled or not. Given ids limit the result directly. Without
        // ids, what is returned depends on the user's permission mode.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
        QFilter filter = new QFilter("status", "=", "C");
        // 不用启用禁用过滤
        QFilter enableFilter = new QFilter("enable","in",Arrays.asList("1","0"));
        filter.and(enableFilter);
        List<DynamicObject> dynamicObjects = new ArrayList<>();
        // Explicit ids skip the permission check completely.
        if(!CollectionUtils.isEmpty(adminOrgTypeIds)){
            QFilter idFilter = new QFilter("id", "in", adminOrgTypeIds);
            filter.and(idFilter);
            DynamicObject[] objects = helper.query(new QFilter[]{filter});
            dynamicObjects.addAll(Arrays.asList(objects));
        }else {
        //获取有视图权限的组织类型
            HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("homs_orgchart_new");
            //非管控模式
            if(!permOrg.hasAllOrgPerm()){
                // Without all-org permission, the result holds the types that the base-data rules
                // share with the user's default orgs. With no default org the result is empty.
                List<Long> defaultOrg = getDefaultOrg();
                if (!CollectionUtils.isEmpty(defaultOrg)) {
                    QFilter orgFilter = BaseDataHelper.getBaseDataFilter("haos_adminorgtype",defaultOrg);
                    DynamicObject[] allAdminOrgType = helper.query(new QFilter[]{filter, orgFilter});
                    dynamicObjects.addAll(Lists.newArrayList(allAdminOrgType));
                }
            }else{//管控模式查询所有的组织类型
                // With all-org permission, every audited type is returned.
                DynamicObject[] objects = helper.query(new QFilter[]{filter});
                dynamicObjects.addAll(Arrays.asList(objects));
            }

        }
        List<JSONObject> adminOrgTypes = new ArrayList<>();
        dynamicObjects.forEach(dy -> {
            JSONObject adminOrgType  = new JSONObject();
            adminOrgType.put("id",dy.getString("id"));
            adminOrgType.put("name",dy.getString("name"));
            adminOrgType.put("number",dy.getString("number"));
            adminOrgTypes.add(adminOrgType);
        });
        return adminOrgTypes;
    }


    /**
     * 获取协作关系类型
     * @param coopRelTypeIds
     * @return
     */
    public static List<JSONObject> getCoopRelTypes(Collection<Long> coopRelTypeIds) {
        // Coop relation types, enabled or not, with no audit-status condition. The ids are
        // optional.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_teamcoopreltype");
        QFilter filter = new QFilter("enable", "in",Arrays.asList("1","0"));
        if(!CollectionUtils.isEmpty(coopRelTypeIds)){
            QFilter idFilter = new QFilter("id", "in", coopRelTypeIds);
            filter.and(idFilter);
        }
        DynamicObject[] dynamicObjects = helper.query(filter.toArray());
        List<JSONObject> coopRelTypes = new ArrayList<>();
        Stream.of(dynamicObjects).forEach(dy -> {
            JSONObject adminOrgType  = new JSONObject();
            adminOrgType.put("id",dy.getString("id"));
            adminOrgType.put("name",dy.getString("name"));
            adminOrgType.put("number",dy.getString("number"));
            coopRelTypes.add(adminOrgType);
        });
        return coopRelTypes;
    }


    /**
     * 获取结构树项目类型
     * @return -
     */
    public static List<JSONObject> getStructProjectTypes(boolean showAllArea) {
        // The struct projects visible to the user come from the repository, optionally across all
        // areas, and are reduced to id, name and number.
        DynamicObject[] queryResult = StructProjectRepository.getInstance().getUserStructProject(showAllArea);
        List<JSONObject> structProjectTypes = new ArrayList<>();
        Stream.of(queryResult).forEach(dy -> {
            structProjectTypes.add(convertProjectTypeToJson(dy));
        });
        return structProjectTypes;
    }

    private static JSONObject convertProjectTypeToJson(DynamicObject structProjectType) {
        JSONObject structProjectTypeJson = new JSONObject();
        structProjectTypeJson.put("id", structProjectType.getString("id"));
        structProjectTypeJson.put("name", structProjectType.getString("name"));
        structProjectTypeJson.put("number", structProjectType.getString("number"));
        return structProjectTypeJson;
    }


    public static List<String>  getAdminOrgTypeIds() {
        // Ids of every admin org type visible without an explicit id list, as strings for the
        // search data.
        return getAdminOrgTypes(null).stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
    }

    public static Map<Long,ChartOrgInfo> getOrgTeamOrgType(DynamicObjectCollection treeViewCollection,Date queryDate) {
        // Maps each structure row's adminorg.id to its boid, because tree nodes are keyed by
        // adminorg.id while the detail query works on boids.
        Map<Long,ChartOrgInfo> orgTeamIdOrgTypeMap = new HashMap<>();
        Map<Long, Long> orgTeamIdOrgIdMap = new HashMap<>();
        for (DynamicObject dynamicObject : treeViewCollection) {
            orgTeamIdOrgIdMap.put(dynamicObject.getLong("adminorg.id"),
                dynamicObject.getLong("adminorg.boid"));
        }


        //根据组织类别不同 获取不同的基础信息数据
        //目前只获取了行政组织的信息
        Map<String, Set<Long>> otClassifyIdBoIds = treeViewCollection.stream().collect(
            Collectors.groupingBy(dy -> dy.getString("adminorg.otclassify"),
                Collectors.mapping(dy -> dy.getLong("adminorg.boid"), Collectors.toSet())));

        // Boids are grouped by org classification, and only the group with classification "1010"
        // is enriched. Orgs of other classifications get no entry, so wrapTreeNode uses its
        // fallback for them.
        otClassifyIdBoIds.forEach((otClassifyId,orgBoIds) ->{
                if("1010".equals(otClassifyId)){
                    //行政组织基础信息
                    Map<Long, ChartOrgInfo> adminOrgInfo = getAdminOrgInfo(queryDate, orgTeamIdOrgIdMap, orgBoIds);
                    orgTeamIdOrgTypeMap.putAll(adminOrgInfo);
                }
        });
        return orgTeamIdOrgTypeMap;
    }

    private static Map<Long, ChartOrgInfo> getAdminOrgInfo(Date queryDate,
        Map<Long, Long> orgTeamIdOrgIdMap, Set<Long> orgBoIds) {
        // Org detail is read at the date through bsed/bsled plus the version filter, without an
        // enable condition, so disabled orgs still get their info.
        QFilter queryDateFilter = getBaseCommonWithoutEnableFilter(queryDate);
        // Fields of the filter entity that are not built-in filters become extra columns of the
        // detail query and extra entries in otherInfo.
        List<ChartFilterConfig> chartFilterConfigList = getChartFilterConfigList();
        chartFilterConfigList = chartFilterConfigList.stream().filter(
                chartConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(chartConfig.getNumber()))
                .collect(Collectors.toList());
        //根据组织查询组织的信息
        Map<Long, DynamicObject> orgIdOrgTypeMap = getAdminOrgBaseInfo(orgBoIds, queryDateFilter,chartFilterConfigList);
        Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap = new HashMap<>();
        List<ChartFilterConfig> finalChartFilterConfigList = chartFilterConfigList;
        // Walks every structure id, not only the ones in this classification group. Ids whose boid
        // has no detail row are skipped because the lookup returns null.
        orgTeamIdOrgIdMap.forEach((orgTeamId, orgId)->{
            DynamicObject orgType = orgIdOrgTypeMap.get(orgId);
            ChartOrgInfo chartOrgInfo = new ChartOrgInfo();
            if(orgType!= null){
                chartOrgInfo.setId(orgId + "");
                chartOrgInfo.setName(orgType.getString("name"));
                chartOrgInfo.setNumber(orgType.getString("number"));
                chartOrgInfo.setOrgType(orgType.getString("adminorgtype"));
                chartOrgInfo.setIsvirtualorg(orgType.getString("isvirtualorg"));
                chartOrgInfo.setIndex(orgType.getLong("index"));
                //用户有自定义的字段,为了降低数据量，特意在卡片上设置字段。
                if(finalChartFilterConfigList != null){
                    // Copies each extra field's string value into otherInfo under its identifier.
                    // The list was already filtered, so the filter here has no further effect.
                    finalChartFilterConfigList.stream().filter(chartConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(chartConfig.getNumber())).forEach(config -> {
                            chartOrgInfo.getOtherInfo().put(config.getIdentifier(),orgType.getString(config.getIdentifier()));
                    });
                }
                orgTeamIdOrgTypeMap.put(orgTeamId,chartOrgInfo);
            }
        });
        return orgTeamIdOrgTypeMap;
    }

    private static Map<Long, DynamicObject> getAdminOrgBaseInfo(Set<Long> orgBoIds, QFilter queryDateFilter,List<ChartFilterConfig> chartFilterConfigList) {
        // An empty boid set gives an empty map without a query.
        if(CollectionUtils.isEmpty(orgBoIds)){
            return new HashMap<>();
        }
        StringBuilder sb = new StringBuilder();
        // The fixed columns come first, then one column per extra field identifier.
        String selectFields = "id,boid,name,number,adminorgtype,isvirtualorg,index";
        sb.append(selectFields);
        if(chartFilterConfigList != null){
            chartFilterConfigList.stream().filter(chartConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(chartConfig.getNumber())).forEach(config -> {
                    sb.append(",").append(config.getIdentifier());
            });
        }

         QFilter orgIdFilter = new QFilter("boid", "in", orgBoIds);
        DynamicObjectCollection dynamicObjects = HRBaseDaoFactory.getInstance("haos_adminorgdetail")
                .queryColl(sb.toString(), new QFilter[] {orgIdFilter, queryDateFilter}, null);
        Map<Long, DynamicObject> orgIdOrgTypeMap = new HashMap<>();
        if(!CollectionUtils.isEmpty(dynamicObjects)){
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Keyed by boid. If the date filter lets through more than one row for a boid, the
                // row that comes last wins.
                orgIdOrgTypeMap.put(dynamicObject.getLong("boid"),dynamicObject);
            }
        }
        return orgIdOrgTypeMap;
    }

    public static List<ChartFilterConfig> getChartFilterConfigList() {
        // Builds the filter list from the properties of the homs_chartfilter_new entity in
        // metadata order. The number and identifier are both the property name, and the type is
        // the property's Java class name.
        MainEntityType type = EntityMetadataCache.getDataEntityType("homs_chartfilter_new");
        DataEntityPropertyCollection collection = type.getProperties();
        List<ChartFilterConfig> result = Lists.newArrayListWithExpectedSize(collection.size());
        for (IDataEntityProperty property : collection) {
            ChartFilterConfig chartFilterConfig = new ChartFilterConfig();
            // Skips LongProp properties that are reference ids.
            if ((property instanceof LongProp) && ((LongProp) property).isRefId()) {
                continue;
            }
            chartFilterConfig.setNumber(property.getName());
            chartFilterConfig.setName(property.getDisplayName().getLocaleValue());
            chartFilterConfig.setType(property.getClass().getName());
            chartFilterConfig.setIdentifier(property.getName());
            result.add(chartFilterConfig);
        }
        return result;
    }
    /**
     * 查找一个层级最高的有权限的组织
     * @param rootNode
     * @param permOrgIds
     * @return
     */
    public static OrgChartTreeNode findFirstPermOrgNode(OrgChartTreeNode rootNode, List<Long> permOrgIds,List<String> orgIds, boolean hasAllOrgPerm) {
        if(rootNode == null || orgIds == null){
            return null;
        }
        //判断当前组织是否有权限
        if(hasAllOrgPerm){
            // With all-org permission, a node qualifies when its management org is in the query
            // orgs. Otherwise its boid must also be permitted.
            if(orgIds.contains(rootNode.getOrg())){
                return rootNode;
            }
        }else{
            if(permOrgIds.contains(Long.parseLong(rootNode.getBoid())) && orgIds.contains(rootNode.getOrg())){
                return rootNode;
            }
        }
        //判断子组织是否有权限
        if(!CollectionUtils.isEmpty(rootNode.getChildren())){
            // Checks all direct children before going deeper. A permitted child is therefore found
            // before any grandchild.
            for(TreeNode node : rootNode.getChildren()){
                OrgChartTreeNode treeNode = (OrgChartTreeNode) node;
                if(hasAllOrgPerm){
                    if(orgIds.contains(treeNode.getOrg())){
                        return treeNode;
                    }
                }else{
                    if(permOrgIds.contains(Long.parseLong(treeNode.getBoid()))&& orgIds.contains(treeNode.getOrg())){
                        return treeNode;
                    }
                }
            }
            // Then searches each child's subtree in turn and returns the first hit. Deeper levels
            // are searched depth-first, child by child.
            for(TreeNode node : rootNode.getChildren()){
                OrgChartTreeNode treeNode = (OrgChartTreeNode) node;
                OrgChartTreeNode permOrgNode = findFirstPermOrgNode(treeNode,permOrgIds,orgIds,hasAllOrgPerm);
                if(permOrgNode != null){
                    return permOrgNode;
                }
            }
        }
        return null;
    }

    /**
     * 记录日志
     * @param dynamicObject
     * @param operatorId
     */
    public static void addOperateLog(DynamicObject dynamicObject, int operatorId) {
        // Writes an operation log for the object's form, under the current user and the app that
        // owns the form.
        String formId = dynamicObject.getDynamicObjectType().getName();
        String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
        ILogService service = (ILogService)ServiceFactory.getService(ILogService.class);
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formId);
        // An operator id of 1 is logged as saving a personal style, and any other value as
        // updating one.
        if(1 == operatorId){
            appLogInfo.setOpName("savePersonalStyle", new MultiLangEnumBridge("保存", "OrgChartServiceHelper_1", "odc-homs-business"));
            appLogInfo.setOpDesc(new MultiLangEnumBridge("保存个性化样式", "OrgChartServiceHelper_3", "odc-homs-business"));
        }else{
            appLogInfo.setOpName("updatePersonalStyle", new MultiLangEnumBridge("更新", "OrgChartServiceHelper_2", "odc-homs-business"));
            appLogInfo.setOpDesc(new MultiLangEnumBridge("更新个性化样式", "OrgChartServiceHelper_4", "odc-homs-business"));
        }
        service.addLog(appLogInfo);
    }

    /**
     * 获取未初始化组织根节点
     * @return
     */
    public static OrgChartTreeNode getNotInitOrgNode() {
        // Looks for the admin root org in the detail entity.
        QFilter orgIdFilter = new QFilter("id","=",OrgServiceUtil.getAdminRootOrgId());
        DynamicObject dynamicObject = HRBaseDaoFactory.getInstance("haos_adminorgdetail").queryOne(new QFilter[] {orgIdFilter},
                null);
        // A placeholder node is returned only when the root org is missing. A null return means
        // the root exists and the caller carries on.
        if(dynamicObject == null){
            return new OrgChartTreeNode("", "notInit100000",
                ResManager.loadKDString("未初始化根组织。","OrgChartServiceHelper_5", "odc-homs-business"), false);
        }
        return null;
    }

    public static List<FilterScheme> getSchemeWithFilter(String formId, String userId, boolean isDecode,String structProjectId){
        // Empty form or user gives an empty list. Without a struct project, all of the user's
        // schemes are returned.
        if(StringUtils.isEmpty(formId) || StringUtils.isEmpty(userId)){
            return new ArrayList<>();
        }
        List<FilterScheme> schemes = getScheme(formId, userId, isDecode);
        if(HRStringUtils.isEmpty(structProjectId)){
            return schemes;
        }else{
            // With a project, only schemes linked to the current user and that project in
            // homs_strprotofilter are kept. The scheme order from getScheme is preserved.
            Set<String> schemeIds = getSchemesWithFilter(structProjectId);
            return schemes.stream().filter(scheme -> schemeIds.contains(scheme.getId())).collect(Collectors.toList());
        }
    }

    public static FilterScheme getDefaultSchemeWithFilter(String formId, String userId,String structProjectId){
        // Returns the user's default scheme only if it is linked to the given project, and null
        // otherwise. structProjectId must parse as a long.
        FilterScheme defaultScheme = getDefaultScheme(formId, userId);
        if(defaultScheme == null){
            return null;
        }else{
            Set<String> schemeIds = getSchemesWithFilter(structProjectId);
            if(schemeIds.contains(defaultScheme.getId())){
                return defaultScheme;
            }else{
                return null;
            }
        }
    }

    private static Set<String> getSchemesWithFilter(String structProjectId) {
        // The link records are filtered by the current request user, not by a userId parameter.
        HRBaseServiceHelper structureSchemeHelper = new HRBaseServiceHelper("homs_strprotofilter");
        DynamicObject[] structureSchemes = structureSchemeHelper.query("scheme",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                        new QFilter("structproject","=",Long.parseLong(structProjectId))});
        return Stream.of(structureSchemes).map(structureScheme -> structureScheme.getString("scheme")).collect(Collectors.toSet());
    }

    public static List<FilterScheme> getScheme(String formId, String userId, boolean isDecode){
        if(StringUtils.isEmpty(formId) || StringUtils.isEmpty(userId)){
            return new ArrayList<>();
        }
        // Loads the user's saved schemes for the form.
        SchemeQuery schemeQuery = new SchemeQuery();
        List<FilterScheme> filterSchemes = schemeQuery.getScheme(formId, userId);
        if(isDecode){
            filterSchemes.forEach(filterScheme ->{
                // Decoding replaces each scheme's serialized content with the first "FieldName"
                // value of its first row, and it does so on the returned FilterScheme objects
                // themselves.
                List<Map<String,List<Object>>> rows = (List<Map<String,List<Object>>>)SerializationUtils.deSerializeFromBase64(filterScheme.getScheme());
                filterScheme.setScheme(rows.get(0).get("FieldName").get(0).toString());
            });
        }
        // Reverses the list, so getDefaultScheme searches in that reversed order.
        Collections.reverse(filterSchemes);
        return filterSchemes;
    }

    public static FilterScheme getDefaultScheme(String formId, String userId){
        if(StringUtils.isEmpty(formId) || StringUtils.isEmpty(userId)){
            return null;
        }
        // Returns the first scheme marked as default in the reversed order, or null.
        List<FilterScheme> schemes = getScheme(formId, userId, false);
        if(!CollectionUtils.isEmpty(schemes)){
            for(FilterScheme filterScheme : schemes){
                if(filterScheme.isDefault()){
                    return filterScheme;
                }
            }
        }
        return null;
    }

    public static OrgChartQueryParam analyzeScheme(FilterScheme filterScheme){
        if(filterScheme == null){
            return null;
        }
        // The scheme holds a Base64-serialized list of row maps. The first value under "FieldName"
        // in the first row is the JSON form of OrgChartQueryParam.
        String scheme = filterScheme.getScheme();
        List<Map<String,List<Object>>> rows = (List<Map<String,List<Object>>>)SerializationUtils.deSerializeFromBase64(scheme);
        scheme = rows.get(0).get("FieldName").get(0).toString();
        return JSONObject.parseObject(scheme,OrgChartQueryParam.class);
    }

    public static DynamicObject getRootDynByRootId(QFilter qFilter,Long rootId){
        // The aliases "number" and "name" let wrapTreeNode and getRootTreeNode read these rows
        // with the same keys as the tree rows.
        String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,"
            + "adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter[] filters =
                new QFilter[] {new QFilter("adminorg.boid", "=", rootId),qFilter};
        return serviceHelper.queryOriginalOne(selectFields, filters);
    }

    private static boolean teamCoopRelTypeIsExist(List<String> coopRelTypes) {
        // The allowed coop relation types are those of the default classification after the
        // view-permission filter.
        QFilter teamCoopRelTypeFilters = getTeamCoopRelTypeFilters(Collections.singleton(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_teamcoopreltype");
        DynamicObject[] query = helper.query(teamCoopRelTypeFilters.toArray());
        Set<String> ids = Arrays.stream(query).map(dy -> dy.getString("id")).collect(Collectors.toSet());
        // True only when every selected type is allowed. The size test only short-cuts the case
        // where more types are selected than exist.
        return ids.size() >= coopRelTypes.size()  && ids.containsAll(coopRelTypes);

    }

    private static boolean checkRootDynPerm(HasPermOrgResult permOrg, DynamicObject rootDyn,AuthorizedOrgResultWithSub permOrgResultWithSub, Date queryDate,String structProjectId) {
        // Either kind of all-org permission passes the root at once.
        if(permOrgResultWithSub.isHasAllOrgPerm() || permOrg.hasAllOrgPerm()){
            return true;
        }
        List<Long> hasPermOrgs = permOrg.getHasPermOrgs();
        // The root's management org must be permitted, otherwise the check fails early and the
        // case is logged.
        long orgTeamOrgId = rootDyn.getLong("adminorg.org");
        if(!hasPermOrgs.contains(orgTeamOrgId)){
            LOG.warn("hasPermOrgs:{},org:{}",hasPermOrgs,orgTeamOrgId);
            return false;
        }
        String structlongnumber = rootDyn.getString("structlongnumber");
        LOG.info("structlongnumber:{}",structlongnumber);
        List<String> structLongNumberList = new ArrayList<>(16);
        List<Long> orgIdWithOutSub = new ArrayList<>(16);
        // Reloads the permission split at the date for the project, so the check follows the
        // subtrees valid on that date.
        getHisPermStructLongNumberLikeAndOutSub(permOrgResultWithSub, orgIdWithOutSub, structLongNumberList,queryDate,structProjectId);
        // The root passes as a single permitted org, or by lying under a permitted subtree. For
        // example, root code "001!002!003" passes with permitted code "001!002".
        if(orgIdWithOutSub.stream().anyMatch(id -> id == rootDyn.getLong("adminorg.boid"))){
            return true;
        }else{
            for(String sln :structLongNumberList){
                if(structlongnumber.startsWith(sln)){
                    return true;
                }
            }
            LOG.warn("checkRootDynPerm return false");
            return false;
        }
    }

    public static boolean orgIsExist(List<String> orgIdList, HasPermOrgResult permOrg) {
        // An empty list counts as not existing. With all-org permission any non-empty list passes.
        if(!CollectionUtils.isEmpty(orgIdList)){
            if(permOrg.hasAllOrgPerm()){
                return true;
            }
            Set<Long> orgIds = Sets.newHashSetWithExpectedSize(orgIdList.size());
            orgIdList.forEach(org -> {
                orgIds.add(Long.parseLong(org));
            });
            // All selected management orgs must be permitted. Duplicates collapse in the set
            // before the size test.
            return  (orgIds.size() <= permOrg.getHasPermOrgs().size()) && permOrg.getHasPermOrgs().containsAll(orgIds);
        }else{
            return false;
        }
    }

    private static boolean adminOrgTypeIsExist(List<String> adminOrgTypes) {
        // An empty selection is rejected. Otherwise every selected type id must be among the types
        // getAdminOrgTypeFilter lets through.
        if(CollectionUtils.isEmpty(adminOrgTypes)){
            return false;
        }else{
            List<Long> adminOrgTypeIds =
                adminOrgTypes.stream().map(Long::parseLong).collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
            QFilter adminOrgTypeFilter = getAdminOrgTypeFilter();
            DynamicObject[] dynamicObjects = helper.query(adminOrgTypeFilter.toArray());
            List<String> permAdminOrgTypes = Arrays.stream(dynamicObjects).map(dy -> dy.getString("id")).distinct()
                .collect(Collectors.toList());
            // The size test compares the parsed list, which may have duplicates, with the distinct
            // permitted ids, and containsAll compares the raw strings.
            return (adminOrgTypeIds.size() <= permAdminOrgTypes.size())&& permAdminOrgTypes.containsAll(adminOrgTypes);
        }
    }

    /**
     * 获取当前子组织的结构树编码
     * @param childStructLongNumbers
     * @return
     */
    public static Set<String> getChildStructNumbers(Set<String> childStructLongNumbers) {
        // Returns the last segment of each code. A code without '!' is returned whole. A code
        // ending in '!' gives an empty segment, which is skipped.
        Set<String> childStructNumbers = new HashSet<>();
        if(CollectionUtils.isEmpty(childStructLongNumbers)){
            return childStructNumbers;
        }
        childStructLongNumbers.forEach(childStructLongNumber-> {
            // For example, "01!02!03" gives "03". lastIndexOf returns -1 when there is no '!', so
            // the substring starts at 0.
            String childStructNumber = childStructLongNumber.substring(childStructLongNumber.lastIndexOf('!') + 1);
            if(!StringUtils.isEmpty(childStructNumber)){
                childStructNumbers.add(childStructNumber);
            }
        });
        return  childStructNumbers;
    }

    public static FilterContainer getFilterContainer(IFormView view, String formId) {
        // Prepares a filter container that uses the standard list filter model for the given form
        // and view.
        FilterContainer filterContainer = new FilterContainer();
        filterContainer.setFilterModelClassName(ListFilterModel.class.getName());
        filterContainer.setBillFormId(formId);
        filterContainer.setView(view);
        return filterContainer;
    }

    /**
     * 获取卡片脱敏字段
     */
    public static List<String> getDesensitizeFields(long cardContentId) {
        // Maps card field names to employee fields that may be masked. Only the personname field
        // of the three listed card dimensions is mapped.
        List<String> myFieldNames = new ArrayList<>();
        Map<String,String> myFieldNameFieldNameMap = new HashMap<>();
        // For other card content ids the map stays empty and nothing is returned.
        if(OrgChartConstants.ORG_CARDDISSION == cardContentId ||
                OrgChartConstants.PROJECT_CARDDISSION == cardContentId ||
                OrgChartConstants.POSITION_CARDDISSION == cardContentId ){
            //目前只有员工姓名字段设置了脱敏
            myFieldNameFieldNameMap.put("personname","name");
        }
        myFieldNameFieldNameMap.forEach((myFieldName,fieldName) -> {
            boolean flag = PrivacyCenterServiceHelper.isDesensitizeField("hrpi_employee",
                    fieldName,
                    Lang.get().toString(),
                    "LIST", null);
            if(flag){
                myFieldNames.add(myFieldName);
            }
        });

        return myFieldNames;
    }

    public static String getIsShowEye(ChartStyle chartStyle, List<String> desensitizeFields) {
        // "0" when there is nothing to mask or no card style. Otherwise it becomes "1" at the
        // first card that shows a masked field, provided the user may click to reveal the person
        // name.
        String isShowEye = "0";
        if(CollectionUtils.isEmpty(desensitizeFields) || chartStyle == null || CollectionUtils.isEmpty(chartStyle.getCardStyles())){
            return isShowEye;
        }
        for(CardStyle cardStyle : chartStyle.getCardStyles()){
            if(!CollectionUtils.isEmpty(cardStyle.getCardStyleFieldNames())){
                List<String> commonFieldNames = cardStyle.getCardStyleFieldNames().stream().filter(desensitizeFields::contains)
                  .collect(Collectors.toList());
                //判断当前用户是否有指定实体的脱敏查看显示权限，即详情页/列表 查看眼睛开启权限
                boolean hasPersonNameClickView = AdminOrgQueryServiceHelper.checkClickView("hrpi_person", "name");
                // The click-view permission is checked again for every card that has fields,
                // before the overlap test is applied.
                if(!CollectionUtils.isEmpty(commonFieldNames) && hasPersonNameClickView){
                    isShowEye = "1";
                    break;
                }

            }
        }

        return isShowEye;
    }

    /**
     * 处理权限控制
     */
    public static void orgChartPermQuery(Map<String,Object> result) {
        // Checks three permission items of the org-chart entity for the current user and returns
        // them as 1/0 flags in the result map.
        String appId = BizAppServiceHelp.getAppIdByFormNum("homs_orgchart_new");
        boolean hasCardEditPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new", "0AQ3YJ2LET+U");
        boolean hasChartExportPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new", "4730fc9f000004ae");
        boolean hasAdminOrgDetailsPerm = PermissionServiceHelper
                .checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new",
                        "2IGF5UN0V4EG");
        result.put("hasCardEditPerm",hasCardEditPerm?1:0);
        result.put("hasChartExportPerm",hasChartExportPerm?1:0);
        result.put("hasAdminOrgDetailsPerm",hasAdminOrgDetailsPerm?1:0);
    }

    public static DynamicObjectCollection getAllCoopRelInfos(List<String> coopRelTypes, Date queryDate) {
        // Loads coop relations valid on the date, without an enable condition, for the first
        // relation type only. An empty list throws IndexOutOfBoundsException.
        HRBaseServiceHelper coopRelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter baseCommonFilter =
                OrgChartServiceHelper.getBaseCommonFilterWithTimeLineWithoutEnable(queryDate);
        // An "in" condition with a single parsed long works like equality.
        baseCommonFilter.and(new QFilter("coopreltype", "in", Long.parseLong(coopRelTypes.get(0))));
        DynamicObjectCollection  coopRelDys = coopRelHelper.queryOriginalCollection("id,org.id,org.org,coopreltype.id,cooporgteam.id,cooporgteam.org",
            new QFilter[]{baseCommonFilter});

        return  coopRelDys;
    }

    public static DynamicObjectCollection getOrgTeamCoopRelInfos(List<String> coopRelTypes, Date queryDate,Long orgTeamId) {
        // Same as getAllCoopRelInfos, but only for the relations that start at one org team id.
        HRBaseServiceHelper coopRelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter baseCommonFilter =
            OrgChartServiceHelper.getBaseCommonFilterWithTimeLineWithoutEnable(queryDate);
        QFilter orgTeamIdFilter = new QFilter("org.id", "=", orgTeamId);
        baseCommonFilter.and(orgTeamIdFilter);
        baseCommonFilter.and(new QFilter("coopreltype", "in", Long.parseLong(coopRelTypes.get(0))));
        DynamicObjectCollection  coopRelDys = coopRelHelper.queryOriginalCollection("id,org.id,org.org,coopreltype.id,cooporgteam.id,cooporgteam.org",
            new QFilter[]{baseCommonFilter});

        return  coopRelDys;
    }

    public static void findCoopOrgIds(Map<Long, Set<Long>> orgIdCoopOrgIdsAllMap,
        Map<Long, Set<Long>> orgIdCoopOrgIdsMap, List<Long> coopRelNodeIds, long startNodeId) {
        // Collects everything reachable from startNodeId through the relation map, depth first.
        // The start node is added, then its direct partners, then the search recurses into each
        // partner. A partner is therefore added once by its parent and again as a start node.
        Set<Long> coopOrgIds = orgIdCoopOrgIdsAllMap.get(startNodeId);
        coopRelNodeIds.add(startNodeId);
        if(!CollectionUtils.isEmpty(coopOrgIds)){
            // The found partners are stored in orgIdCoopOrgIdsMap, which buildCoopRelOrgTreeNode
            // later uses as its child map.
            coopRelNodeIds.addAll(orgIdCoopOrgIdsAllMap.get(startNodeId));
            orgIdCoopOrgIdsMap.put(startNodeId,coopOrgIds);
            for(Long coopRelNodeId : coopOrgIds){
                findCoopOrgIds(orgIdCoopOrgIdsAllMap, orgIdCoopOrgIdsMap, coopRelNodeIds, coopRelNodeId);
            }
        }
    }

    public static void buildCoopRelOrgTreeNode(Map<Long, Set<Long>> orgIdCoopOrgIdsMap,Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap,
        Map<Long, DynamicObject> orgIdOrgMap,
        OrgChartTreeNode rootNode,
        List<OrgChartTreeNode> orgChartTreeNodes) {
        // The node id is parsed as a long to look up its partners. A node without partners keeps
        // the child list it already had.
        Set<Long> coopOrgIds = orgIdCoopOrgIdsMap.get(Long.parseLong(rootNode.getId()));
        if(!CollectionUtils.isEmpty(coopOrgIds)){
            List<TreeNode> children = new ArrayList<>();
            for(Long coopOrgId : coopOrgIds){
                DynamicObject dynamicObject = orgIdOrgMap.get(coopOrgId);
                if(dynamicObject != null){
                    OrgChartTreeNode treeNode = OrgChartServiceHelper.wrapTreeNode(dynamicObject,orgTeamIdOrgTypeMap);
                    // Each created child gets the current node as its parent and is added to the
                    // caller's flat list as well as to this node's children, before the recursion
                    // goes into it.
                    treeNode.setParentid(rootNode.getId() + "");
                    orgChartTreeNodes.add(treeNode);
                    children.add(treeNode);
                    buildCoopRelOrgTreeNode(orgIdCoopOrgIdsMap,orgTeamIdOrgTypeMap,orgIdOrgMap,
                        treeNode,orgChartTreeNodes);
                }
            }
            // Partners with no org row are skipped. The child list is replaced, not appended to.
            rootNode.setChildren(children);
        }
    }

    public static int calculateLevel(OrgChartTreeNode rootNode) {
        // Counts depth breadth first, one full level per outer loop. A lone root gives 1, and a
        // root with children but no grandchildren gives 2. Null children are not queued.
        Queue<TreeNode> queue = new LinkedList<>();
        queue.offer(rootNode);
        int level = 0;
        while (!queue.isEmpty()) {
            int count = queue.size();
            while (count-- > 0){
                TreeNode poll = queue.poll();
                assert poll != null;
                if(!CollectionUtils.isEmpty(poll.getChildren())){
                    for (TreeNode child : poll.getChildren() ){
                        if (child != null ){
                            queue.offer(child);
                        }
                    }
                }
            }
            // A level counts once all its nodes have been taken off the queue.
            level += 1;
        }
        return level;
    }

    public static String findTopParentStructLongNumber(String targetStructLongNumber, ITreeModel treeModel,QFilter qFilter){
        // Gets the ancestor codes nearest first and the matching structure rows under the caller's
        // filter.
        List<String> allParentStructLongNumbers = getAllParentStructLongNumbers(targetStructLongNumber);
        String selectStructFields = "id,adminorg.id,adminorg.number,adminorg.boid ,adminorg.org, structlongnumber, parentorg,"
            + "adminorg.name name,adminorg.otclassify, isleaf,level";
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        QFilter orgTeamIdFilter =
            new QFilter("structlongnumber", "in", allParentStructLongNumbers);
        DynamicObjectCollection belongAdminOrgStructCollection =
            structInstance.queryColl(selectStructFields, new QFilter[]{orgTeamIdFilter, qFilter},
                null);
        // Rows are keyed by code, so a later row with the same code replaces an earlier one.
        Map<String, DynamicObject> structLongNumberOrgMap = new HashMap<>();
        belongAdminOrgStructCollection.forEach(dy1 -> {
            DynamicObject object =
                structLongNumberOrgMap.put(dy1.getString("structlongnumber"), dy1);
        });
        // Walks the ancestors from nearest to farthest and returns the first one whose org is a
        // node in the left tree. Neither the target code itself nor any ancestor outside the tree
        // is returned. Returns null when none match.
        for(String structLongNumber : allParentStructLongNumbers){
            DynamicObject dy = structLongNumberOrgMap.get(structLongNumber);
            if(dy != null){
                String orgId = dy.getString("adminorg.boid");
                //在左侧组织树结构树中找到第一个层级最高的树节点
                TreeNode treeNode = treeModel.getRoot().getTreeNode(orgId);
                if(treeNode != null) {
                    return structLongNumber;
                }
            }
        }
        return null;
    }

    public static List<String> getAllParentStructLongNumbers(String structLongNumber) {
        // Lists the ancestors nearest first. For example, "A!B!C" gives ["A!B", "A"] and a code
        // without '!' gives an empty list.
        List<String> allParentStructLongNumbers = Lists.newArrayListWithCapacity(15);
        // The loop needs a '!' after position 0, so a code that starts with '!' gives nothing.
        while(structLongNumber.indexOf("!") > 0){
            int lastIndex = structLongNumber.lastIndexOf("!");
            structLongNumber = structLongNumber.substring(0,lastIndex);
            allParentStructLongNumbers.add(structLongNumber);
        }
        return allParentStructLongNumbers;
    }

    public static String getOrgChildCountSql(Date queryDate,
        Set<Long> parentIds,List<Long> otClassifyIds,String structProjectId) {
        // Counts the children of each parent in the structure. The org table is joined on its boid
        // and limited to enabled rows with version "0" and data status "1" or "2".
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT  t1.fparentid,count(*)as orgcount from t_haos_adminstruct t1  \n"
            + "LEFT JOIN t_haos_adminorg t2 on t1.fadminorgid=t2.fboid");
        sb.append(" where t1.fstartdate <= ? ")
            .append(" and   t1.fenddate >= ? ");
        // Four placeholders bind the date, for the structure window and then the org's bsed/bsled
        // window, in the order queryOrgChildCount supplies them.
        sb.append(" and t2.fiscurrentversion='0' and t2.fenable='1' and t2.fdatastatus in ('1','2') ");

        sb.append(" and t2.fbsed <= ? ")
            .append(" and   t2.fbsled >= ? ");

        if(HRStringUtils.isNotEmpty(structProjectId)){
            sb.append(" and t1.fstructprojectid = ").append(Long.parseLong(structProjectId));
        }
        if (!CollectionUtils.isEmpty(otClassifyIds)) {
            sb.append(" and t2.fotclassifyid in (");
            for (int i = 0; i < otClassifyIds.size(); i++) {
                sb.append((Long) otClassifyIds.get(i));
                if (i < otClassifyIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
        }
        // Adds one placeholder per parent id. queryOrgChildCount binds the same set, so the order
        // and count match.
        if (!CollectionUtils.isEmpty(parentIds)) {
            sb.append(" and t1.fparentid in (");
            for (int i = 0; i < parentIds.size(); i++) {
                sb.append('?');
                if (i < parentIds.size() - 1) {
                    sb.append(',');
                }
            }
            sb.append(')');
        }
        sb.append(" GROUP BY t1.fparentid");
        return sb.toString();
    }

    public static SqlBuilder getOrgChildCountSqlWithPerm(Date queryDate, Set<Long> parentIds, List<Long> otClassifyIds, String structProjectId,List<Long> permOrgResultWithSub) {
        // The sizes of otClassifyIds and permOrgResultWithSub are logged, so neither may be null.
        LOG.info("otClassifyIds = {},permOrgResultWithSub = {}",otClassifyIds.size(),permOrgResultWithSub.size());
        SqlBuilder sb = new SqlBuilder();
        sb.append("SELECT  t1.fparentid,count(*) as orgcount from t_haos_adminstruct t1  \n"
                + "LEFT JOIN t_haos_adminorg t2 on t1.fadminorgid=t2.fboid where  t1.fenable='1' ");
        // SqlBuilder binds each value with its own fragment, so here the placeholder order cannot
        // drift from the values.
        sb.append(" and t1.fstartdate <= ? ", queryDate)
                .append(" and   t1.fenddate >= ? ", queryDate);
        sb.append(" and t2.fiscurrentversion='0' and t2.fenable='1' and t2.fdatastatus in ('1','2') ");

        sb.append(" and t2.fbsed <= ? ",queryDate)
                .append(" and   t2.fbsled >= ? ", queryDate);

        if (HRStringUtils.isNotEmpty(structProjectId)) {
            sb.append(" and t1.fstructprojectid = ? ", Long.parseLong(structProjectId));
        }
        if (!CollectionUtils.isEmpty(otClassifyIds)) {
            sb.appendIn("and t2.fotclassifyid", Lists.newArrayList(otClassifyIds));
        }
        if (!CollectionUtils.isEmpty(parentIds)) {
            sb.appendIn("and t1.fparentid", Lists.newArrayList(parentIds));
        }
        // An empty permission list adds no boid condition, and every child is counted.
        if(!permOrgResultWithSub.isEmpty()){
            sb.appendIn("and t2.fboid ",Lists.newArrayList(permOrgResultWithSub));
        }
        sb.append(" GROUP BY t1.fparentid");
        return sb;
    }

    public static Map<String, Long> queryOrgChildCount(Date queryDate, Set<Long> parentIds, List<Long> otClassifyIds, String structProjectId) {
        // Binds the date four times, then the parent ids, to match getOrgChildCountSql's
        // placeholder order.
        List<Object> params = new ArrayList<>(16);
        params.add(queryDate);
        params.add(queryDate);
        params.add(queryDate);
        params.add(queryDate);
        params.addAll(parentIds);
        String sql = getOrgChildCountSql(queryDate, parentIds, otClassifyIds,structProjectId);
        // Maps the parent id as a string to its child count. Parents without children are missing,
        // and callers default them to 0.
        Map<String, Long> parentIdChildCountMap = Maps.newHashMapWithExpectedSize(parentIds.size());
        try (DataSet rs = HRDBUtil.queryDataSet("queryOrgChildCount", new DBRoute("hr"), sql,
                params.toArray(new Object[] {}))) {
            while (rs.hasNext()) {
                Row data = rs.next();
                Long orgCount = data.getLong("orgcount");
                Long parentId = data.getLong("fparentid");
                parentIdChildCountMap.put(String.valueOf(parentId), orgCount);
            }
        }
        return parentIdChildCountMap;
    }

    public static Map<String, Long> queryOrgChildCountWithPerm(Date queryDate, Set<Long> parentIds, List<Long> otClassifyIds, String structProjectId, List<Long> permOrgResultWithSub) {
        // Runs the permission-aware child count. The result has the same shape as
        // queryOrgChildCount.
        SqlBuilder sql = getOrgChildCountSqlWithPerm(queryDate, parentIds, otClassifyIds,
                structProjectId,permOrgResultWithSub);
        Map<String, Long> parentIdChildCountMap = Maps.newHashMapWithExpectedSize(parentIds.size());
        try (DataSet rs = DB.queryDataSet("queryOrgChildCountWithPerm", new DBRoute("hr"), sql
                )) {
            while (rs.hasNext()) {
                Row data = rs.next();
                Long orgCount = data.getLong("orgcount");
                Long parentId = data.getLong("fparentid");
                parentIdChildCountMap.put(String.valueOf(parentId), orgCount);
            }
        }
        return parentIdChildCountMap;
    }

    /**
     *
     * @param dataFlag
     * @param data
     * @param customcontrol
     */
    public static void setSimpleDataForCustomControl(String dataFlag,Map<String,Object> data,CustomControl customcontrol) {
        // Sends a success payload with code "200" and an empty error message.
        setSimpleDataForCustomControl(dataFlag,data,customcontrol,"200","");
    }

    /**
     *
     * @param dataFlag
     * @param data
     * @param customcontrol
     */
    public static void setSimpleDataForSearchCustomControl(String dataFlag,Map<String,Object> data,CustomControl customcontrol) {
        // Adds today's date in the user's time zone and the user's date format under "dateFormat",
        // then sends a success payload.
        DateFormat dateFormat = KDDateFormatUtils.getUserZoneDateFormat();
        data.put("today",dateFormat.format(new Date()));
        data.put("dateFormat",InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
        setSimpleDataForCustomControl(dataFlag,data,customcontrol,"200","");
    }

    /**
     * 必须提示的错误处理
     * @param dataFlag
     * @param data
     * @param customcontrol
     * @param errorMessage
     */
    public static void setErrorDataForSearchCustomControl(String dataFlag,Map<String,Object> data,CustomControl customcontrol,String errorMessage) {
        DateFormat dateFormat = KDDateFormatUtils.getUserZoneDateFormat();
        data.put("today",dateFormat.format(new Date()));
        // Adds the date format under "dateformat", whereas the success variant uses "dateFormat".
        // The payload is sent with code "500" and the given message.
        data.put("dateformat",InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
        setSimpleDataForCustomControl(dataFlag,data,customcontrol,"500",errorMessage);
    }


    /**
     * 将查询的数据设置到自定义控件
     * @param dataFlag 查询类型标定
     * @param data 返回的结果
     * @param customcontrol 需要通过前端修改的control
     */
    public static void setSimpleDataForCustomControl(String dataFlag,Map<String,Object> data,CustomControl customcontrol,String code,String errorMessage) {
        // Writes the data flag, code and message into the caller's map, which is passed to the
        // control as it is.
        data.put("orgChart",dataFlag);
        data.put("code",code);
        data.put("errorMessage", errorMessage);
        // The current time in milliseconds makes two otherwise identical payloads differ.
        data.put("time",System.currentTimeMillis());
        customcontrol.setData(data);
    }

    public static boolean coreQueryConditionIsChange(Date newDate,Date oldDate,
        List<String> newOrgIds, List<String> oldOrgIds) {
        // Dates count as changed unless both are non-null and fall on the same calendar day.
        boolean flag1 = !OrgChartServiceHelper.isEquals(newDate,oldDate);
        // Orgs count as changed when the new list is empty, the old list is null, the sizes
        // differ, or the new list lacks an old entry. For example, [A, B] against [B, A] is
        // unchanged, while [A, A] against [A, B] is changed because B is missing.
        boolean flag2 = CollectionUtils.isEmpty(newOrgIds) || (oldOrgIds == null)
            || (!newOrgIds.containsAll(oldOrgIds)) || newOrgIds.size() != oldOrgIds.size();
        return flag1 || flag2;
    }

    public static void setNodeIsUphole(OrgChartTreeNode orgChartRootNode,AuthorizedOrgResultWithSub permOrgResultWithSub,
        List<Long> permOrgIds,String currentRootParentOrg,SearchChartData searchChartData) {
        if(orgChartRootNode == null){
            return;
        }
        //向上钻取的节点
        if(!searchChartData.getCoopRelTypes().contains("1010")){
            //协作关系
            Long orgTeamCoopOregTeamId = getOrgTeamCoopOregTeamId(Long.parseLong(orgChartRootNode.getBoid()),permOrgResultWithSub,permOrgIds,searchChartData);
            LOG.info("other CoopRelType orgTeamCoopOregTeamId={}",orgTeamCoopOregTeamId);
            // When "1010" is not among the selected relation types, the root can be drilled up
            // only if a coop relation leads to a visible org team.
            orgChartRootNode.setIsUphole(orgTeamCoopOregTeamId == null ? "0" : "1");
        }else{
            // Otherwise drilling up needs a real parent and a known parent management org. A null
            // or "0" parent always gives "0".
            if(StringUtils.isEmpty(orgChartRootNode.getParentid()) ||
                "0".equals(orgChartRootNode.getParentid()) || StringUtils.isEmpty(currentRootParentOrg)){
                LOG.info("no Parentid or  no currentRootParentOrg ,so no Uphole");
                orgChartRootNode.setIsUphole("0");
            }else{
                // With all-org permission, the parent's management org only has to be among the
                // query orgs. Without it, the parent's id must also be permitted.
                if (permOrgResultWithSub.isHasAllOrgPerm() && searchChartData.getOrgs().contains(currentRootParentOrg)) {
                    LOG.info("AllOrgPerm  contains currentRootParentOrg ,so　Uphole");
                    //管控模式,并且左树的根节点的上级组织包含在查询组织范围内。
                    orgChartRootNode.setIsUphole("1");
                } else if (!permOrgResultWithSub.isHasAllOrgPerm() && (permOrgIds.contains(Long.parseLong(orgChartRootNode.getParentid()))
                    && searchChartData.getOrgs().contains(currentRootParentOrg))) {
                    LOG.info("no　AllOrgPerm  contains currentRootParentOrg ,so　Uphole");
                    //非管控模式，左树的根节点的上级组织有权限,并且左树的根节点的上级组织包含在查询组织范围内。
                    orgChartRootNode.setIsUphole("1");
                } else {
                    // Every other case disables drilling up.
                    orgChartRootNode.setIsUphole("0");
                }
            }
        }
    }

        public static Long getOrgTeamCoopOregTeamId(Long currentOrgId,AuthorizedOrgResultWithSub permOrgResultWithSub,List<Long> permOrgIds,SearchChartData searchChartData){
        // Uses the search date and the first selected relation type to load the relations that
        // start at this org.
        DynamicObjectCollection orgTeamCoopRelInfos =OrgChartServiceHelper.getOrgTeamCoopRelInfos(searchChartData.getCoopRelTypes(),searchChartData.getDateField(),currentOrgId);
        Long coopOrgTeamId = null;
        if(!CollectionUtils.isEmpty(orgTeamCoopRelInfos)){
            // Returns the first partner whose management org is in the query orgs and, without
            // all-org permission, whose id is permitted. Returns null when there is none.
            if(permOrgResultWithSub.isHasAllOrgPerm()){
                for(DynamicObject dObject : orgTeamCoopRelInfos){
                    if(searchChartData.getOrgs().contains(dObject.getString("cooporgteam.org"))){
                        coopOrgTeamId = dObject.getLong("cooporgteam.id");
                        break;
                    }
                }
            }else {
                for(DynamicObject dObject : orgTeamCoopRelInfos){
                    if(permOrgIds.contains(dObject.getLong("cooporgteam.id")) && searchChartData.getOrgs().contains(dObject.getString("cooporgteam.org"))){
                        coopOrgTeamId = dObject.getLong("cooporgteam.id");
                        break;
                    }
                }
            }
        }
        return coopOrgTeamId;
    }

    public static String getAdminOrgOrg(QFilter qFilter, String orgBoId) {
        // Returns an empty string when the boid is empty or no matching structure row exists.
        String adminOrgOrg = "";
        if(!StringUtils.isEmpty(orgBoId)){
            DynamicObject adminOrgDyn = OrgChartServiceHelper.getRootDynByRootId(qFilter, Long.parseLong(orgBoId));
            if(adminOrgDyn != null){
                adminOrgOrg = adminOrgDyn.getString("adminorg.org");
            }
        }
        return adminOrgOrg;
    }

    public static ListSelectedRowCollection getListSelectedRowCollection(JSONArray orgList) {
        // Each JSON entry must have a numeric "id", or Long.parseLong throws. Number and name are
        // copied as they are.
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        orgList.forEach(object-> {
            JSONObject org = (JSONObject) object;
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(Long.parseLong(org.getString("id")));
            row.setNumber(org.getString("number"));
            row.setName(org.getString("name"));
            listSelectedRows.add(row);
        });
        return listSelectedRows;
    }

    public static QFilter getAdminOrgTypeFilter() {
        // Audited admin org types, enabled or not. The status condition is added twice, which
        // gives the same result as adding it once.
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("homs_orgchart_new");
        QFilter filter = new QFilter("status", "=", "C");
        // 不用启用禁用过滤
        QFilter enableFilter = new QFilter("enable","in",Arrays.asList("1","0"));
        filter.and(enableFilter);
        //状态是已审核的
        QFilter statusFilter = new QFilter("status", "=", "C");
        filter.and(statusFilter);

        //非管控模式处理加组织过滤
        if(!permOrg.hasAllOrgPerm() && !CollectionUtils.isEmpty(permOrg.getHasPermOrgs())){
            // Without all-org permission, each permitted org is queried on its own with the
            // base-data sharing filter, and the ids found are joined into one id condition. An
            // empty union still adds "id in" with an empty set.
            List<Long> hasPermOrgs = permOrg.getHasPermOrgs();
            Set<Long> adminOrgTypeIdSet = new HashSet<>();
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
            hasPermOrgs.forEach(orgId ->{
                QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("haos_adminorgtype",orgId);
                DynamicObject[] query = helper.query(new QFilter[]{filter, orgFilter});
                Stream.of(query).forEach(dy ->{
                    adminOrgTypeIdSet.add(dy.getLong("id"));
                });
            });
            // With all-org permission, or with no permitted org, no id condition is added and
            // every audited type passes.
            QFilter idFilter = new QFilter("id", "in", adminOrgTypeIdSet);
            filter.and(idFilter);
        }
        return  filter;
    }

    public static QFilter getTeamCoopRelTypeFilters(Collection<Long> otclassifyIds) {
        // Allowed coop relation types: enabled or disabled, audited, then narrowed by org
        // classification and by view permission.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_teamcoopreltype");
        QFilter filter = new QFilter("enable", "in", Arrays.asList("1","0"));
        QFilter statusFilter = new QFilter("status", "=", "C");
        filter.and(statusFilter);
        //组织类别分录无法直接过滤，需要单独查询后过滤
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(filter.toArray());
        // The classification is stored in a multi-value entry, so every type is loaded and its
        // entries are checked in memory.
        Set<Long> teamCoopRelTypeIds = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("orgteamtype");
            dynamicObjectCollection.forEach(dy -> {
                if(otclassifyIds.contains(dy.getLong("fbasedataid.id"))){
                    teamCoopRelTypeIds.add(dynamicObject.getLong("id"));
                }
            });
        }
        //根据组织类别过滤
        if(!CollectionUtils.isEmpty(teamCoopRelTypeIds)){
            // The id condition is only added when some type matched. If none matched, the
            // classification narrowing is skipped and all audited types remain.
            QFilter idFilter = new QFilter("id", "in", teamCoopRelTypeIds);
            filter.and(idFilter);
        }
        //根据视图权限过滤
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("homs_orgchart_new");
        // Without all-org permission, base-data sharing for the permitted orgs narrows the types
        // further.
        if(!permOrg.hasAllOrgPerm() && !CollectionUtils.isEmpty(permOrg.getHasPermOrgs())){
            QFilter baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_teamcoopreltype",permOrg.getHasPermOrgs());
            filter.and(baseDataFilter);
        }
        return  filter;
    }

    /**
     * 虚拟组织节点
     * @return
     */
    public static OrgChartTreeNode getVirtualNode() {
        // Placeholder parent shown when the query date has no parent node.
        return new OrgChartTreeNode("", "virtual100000",
            ResManager.loadKDString("查询日期无父节点。","OrgChartServiceHelper_22", "odc-homs-business"), true);

    }

    public static void calculateName(List<OrgChartTreeNode> chartTreeNodeList, Date datefield, String structProjectId,
        boolean showCompanyName) {
        // For system-preset struct projects the names are left unchanged.
        DynamicObject structProject = StructProjectRepository.getInstance().queryOneByStructProjectId("issyspreset",Long.parseLong(structProjectId));
        if(structProject != null && structProject.getBoolean("issyspreset")){
            return;
        }

        // Appends each node's company name from the proxy lookup. A node with a null boid is
        // looked up as 0. Nodes with no company name keep their text.
        if (showCompanyName) {
            Set<Long> orgIds =
                chartTreeNodeList.stream().map(dy -> Long.parseLong(dy.getBoid())).collect(
                    Collectors.toSet());
            Map<Long, String> proxyResult = ProxyUtils.getLeftTreeNodeNames(orgIds, datefield, structProjectId);
            for(OrgChartTreeNode orgChartTreeNode : chartTreeNodeList) {
                Long boId = Optional.ofNullable(orgChartTreeNode.getBoid()).map(Long::parseLong).orElse(0L);
                String belongCompanyName = proxyResult.get(boId);
                if(HRObjectUtils.isEmpty(belongCompanyName)){
                    continue;
                }
                // The name is formatted with full-width parentheses under Locale.ROOT. For
                // example, text "Sales" with company "X" becomes "Sales（X）".
                String name = String.format(Locale.ROOT,"%s（%s）",orgChartTreeNode.getText(),belongCompanyName
                    );
                orgChartTreeNode.setText(name);
            }
        }
    }

    /**
     * 设置虚拟组织标签
     * @param treeNode
     * @param orgTypeInfo
     */
    private static void setIsvirtualorgLable(OrgChartTreeNode treeNode, ChartOrgInfo orgTypeInfo) {
        // The raw flag is always copied. A label is only added when it is the string "true".
        treeNode.setIsvirtualorg(orgTypeInfo.getIsvirtualorg());
        if("true".equals(orgTypeInfo.getIsvirtualorg())){
            List<TreeNodeLabel> labelParaList = new ArrayList<>(8);
            TreeNodeLabel searchDateLabel = new TreeNodeLabel(ResManager.loadKDString("虚拟组织","OrgChartServiceHelper_23", "odc-homs-business"),
                "#5582F3");
            labelParaList.add(searchDateLabel);
            treeNode.setLabelShowType(1);
            treeNode.setLabelPara(labelParaList);
        }
    }


    public static void setTreeNodeShowFieldsNew(Map<String, Set<String>> formIdFieldsMap, List<OrgChartTreeNode> chartTreeNodeList, OrgChartTreeNode rootNode, SearchChartData searchChartData, String structProjectId) {
        // Same flow as setTreeNodeShowFields, but the caller supplies the source-to-fields map,
        // and the child count comes from queryOrgChildCount without the permission limit.
        Set<Long> orgIds = chartTreeNodeList.stream().map(dy->Long.parseLong(dy.getBoid())).collect(Collectors.toSet());
        Map<String, Map<String, Object>> orgIdShowFieldInfos = new HashMap<>();
        formIdFieldsMap.forEach((formId,fieldNames)->getOrgTeamShowFields(orgIds,formId,fieldNames, orgIdShowFieldInfos,
            searchChartData.getDateField() == null ? new Date() : searchChartData.getDateField(),structProjectId));
        Set<String> fieldNames = formIdFieldsMap.get("calculate_api");
        Map<String, Long> parentIdChildCountMap = Maps.newHashMapWithExpectedSize(chartTreeNodeList.size());
        if(!CollectionUtils.isEmpty(fieldNames) && fieldNames.contains("orgcount")){
            // Child counts use the raw search date, which may be null, while the fetchers above
            // fall back to now.
            parentIdChildCountMap = queryOrgChildCount(searchChartData.getDateField(), orgIds, Collections
                .singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID),structProjectId);
        }
        for (OrgChartTreeNode treeNode:chartTreeNodeList){
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.get(treeNode.getBoid());
            if(!CollectionUtils.isEmpty(fieldNames) && fieldNames.contains("orgcount")){
                showFieldInfos.put("orgcount", parentIdChildCountMap.getOrDefault(treeNode.getBoid(), 0L) );
            }
            treeNode.setShowFields(showFieldInfos);
        }
        Set<String> personFieldNames = formIdFieldsMap.get("person_count_api");
        if(!CollectionUtils.isEmpty(personFieldNames) && personFieldNames.contains("totalpersoncount")){
            calculateOrgAllPersonCount(rootNode);
        }
    }

    public static String checkSchemeNew(SearchChartData schemeSearchChartData, String rootId,
                                        AuthorizedOrgResultWithSub permOrgResultWithSub, HasPermOrgResult permOrg,String structProjectId) {
        // Checks a saved scheme against the current permissions and returns the names of the
        // failing parts, each followed by "、". An empty string means the scheme is valid.
        QFilter defaultFilter = getDefaultFilter(schemeSearchChartData.getDateField());
        DynamicObject rootDyn = null;
        // The root is only looked up when an id is given, and only then is the project condition
        // added. An empty id leaves rootDyn null, so the query-org check fails.
        if (!StringUtils.isEmpty(rootId)) {
            defaultFilter.and(new QFilter("structproject", "=", Long.parseLong(structProjectId)));
            rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(rootId));
        }
        StringBuilder sb = new StringBuilder();

        //判断卡片样式属于卡片维度的是否有权限
        Set<String> chartStyleIds =
                getChartStyleIds(permOrgResultWithSub, OrgChartConstants.ORG_CARDDISSION);
        chartStyleIds.add("1001");
        QFilter chartStyleFilter =
                new QFilter("id", "in", StringUtils.isEmpty(schemeSearchChartData.getChartStyleId()) ? 0L
                        : Long.parseLong(schemeSearchChartData.getChartStyleId()));
        // The root fails when it is missing at the scheme date or lies outside the user's
        // permitted orgs and subtrees.
        if (rootDyn == null || !OrgChartServiceHelper.checkRootDynPerm(permOrg, rootDyn, permOrgResultWithSub,schemeSearchChartData.getDateField(),structProjectId)) {
            //错误信息 查询组织
            sb.append(getString1());
            sb.append("、");
        }

        // Fails when no type is selected or a selected admin org type is no longer visible.
        if (!adminOrgTypeIsExist(schemeSearchChartData.getAdminOrgTypes())) {
            //错误信息 行政组织类型
            sb.append(getString2());
            sb.append("、");
        }
        if (!orgIsExist(schemeSearchChartData.getOrgs(), permOrg)) {
            //错误信息 组织体系管理组织
            sb.append(getString3());
            sb.append("、");
        }
        if (!teamCoopRelTypeIsExist(schemeSearchChartData.getCoopRelTypes())) {
            //错误信息 汇报及协作关系
            sb.append(getString4());
            sb.append("、");
        }
        // The text ends with "、" whenever anything failed, so callers that display it must cope
        // with the trailing separator.
        return sb.toString();
    }

    private static String getString1() {
        return ResManager.loadKDString("查询组织","OrgChartServiceHelper_9","odc-homs-business");
    }

    private static String getString2() {
        return ResManager.loadKDString("行政组织类型","OrgChartServiceHelper_7","odc-homs-business");
    }

    private static String getString3() {
        return ResManager.loadKDString("组织体系管理组织","OrgChartServiceHelper_10","odc-homs-business");
    }

    private static String getString4() {
        return ResManager.loadKDString("汇报及协作关系","OrgChartServiceHelper_11","odc-homs-business");
    }
}
