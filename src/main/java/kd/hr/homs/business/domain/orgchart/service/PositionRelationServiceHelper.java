/*
 * Builds the data behind a position-relation org chart: a search context, a tree of positions
 * under one root position, and the field values shown on each node's card. A caller first gets a
 * SearchChartData, either from the query parameter or from defaults. It then calls getRootTreeNode
 * to follow plain parent links, or getRootTreeNodeByCooperationType to follow one reporting type.
 * Both walk the hierarchy one level at a time up to the show level, link nodes into children
 * lists, fill card fields through getPositionShowFields, and finally use setIsUphole to decide
 * whether the root can expand upward. All field fetchers write into one shared map keyed by the
 * position boid string, and each merges into entries that earlier fetchers stored.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.domain.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.model.CardStyle;
import kd.hr.homs.common.model.CardStyleField;
import kd.hr.homs.common.model.ChartStyle;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import kd.hrmp.hbpm.business.application.service.IPositionJobServiceApplication;
import kd.hrmp.hbpm.business.application.service.impl.PositionJobServiceApplicationImpl;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.infrastructure.client.org.HaosMServiceHelper;

/**
 * Stateless holder of static methods; every call builds its own HRBaseServiceHelper instances, so
 * nothing is shared between calls except what callers pass in.
 */
public class PositionRelationServiceHelper {
    private static final Log LOG = LogFactory.getLog(PositionRelationServiceHelper.class);


    /**
     * Service name and app key for the remote person lookup made by getPersonDesensitizeValue
     * through HRMServiceHelper.invokeHRMPService.
     */
    private static final String IHBPM_EMPLOYEE_SERVICE = "IHRPIEmployeeService";
    private static final String HRPI = "hrpi";


    /**
     * Select list for the level-by-level position queries; wrapTreeNode reads boid, name and
     * parent from it, and filterBUAndAdminorgPerm reads org and adminorg.
     */
    private static final String POSITION_FIELD = "id,boid,name,number,parent,isleader,org, adminorg";

    private static final String PERSONNAME = "personname";

    /**
     * When a card asks for this field, getPositionData replaces the loaded value with the name
     * returned by the admin-org service for the same boid, if one is found.
     */
    private static final String ADMINORG_NAME = "adminorg.name";

    /**
     * 获取岗位搜索相关信息
     *
     * @param orgChartQueryParam
     * @return
     */
    public static SearchChartData getPositionSchemeSearchChartData(OrgChartQueryParam orgChartQueryParam) {

        // A null parameter does not fail; it produces the default context dated at the current
        // moment.
        if (orgChartQueryParam == null) {
            return getDefaultPositionSearchChartData(new Date());

        }
        SearchChartData searchChartData = new SearchChartData();

        searchChartData.setOrgs(orgChartQueryParam.getOrgs());
        // The date comes from OrgChartServiceHelper.getQueryDate rather than being read straight
        // off the parameter, so any defaulting done there applies here too.
        searchChartData.setDateField(OrgChartServiceHelper.getQueryDate(orgChartQueryParam));
        searchChartData.setPositionId(orgChartQueryParam.getPositionId());
        searchChartData.setCoopRelTypes(orgChartQueryParam.getCoopRelTypes());
        searchChartData.setChartStyleId(orgChartQueryParam.getChartStyleId());
        searchChartData.setShowLevel(orgChartQueryParam.getShowLevel());
        searchChartData.setOrgChartDirection(orgChartQueryParam.getOrgChartDirection());
        searchChartData.setOrgChartDirection(orgChartQueryParam.getOrgChartDirection());
        return searchChartData;
    }

    /**
     * 获取岗位搜索相关默认信息
     *
     * @param date
     * @return
     */
    private static SearchChartData getDefaultPositionSearchChartData(Date date) {
        SearchChartData searchChartData = new SearchChartData();
        // Default orgs are the ones OrgChartServiceHelper resolves for the homs_positionrelation
        // form, turned into strings because SearchChartData keeps org ids as strings;
        // getRootTreeNode and filterBUAndAdminorgPerm parse them back with Long.parseLong.
        searchChartData.setOrgs(OrgChartServiceHelper.getDefaultOrg("homs_positionrelation").stream().map(dy -> String.valueOf(dy)).collect(Collectors.toList()));
        searchChartData.setDateField(date);
        //默认主汇报岗位组织架构
        searchChartData.setCoopRelTypes(Collections.singletonList("1010"));
        //默认显示层级
        searchChartData.setShowLevel("3");
        // 默认的组织架构流向配置项
        searchChartData.setOrgChartDirection("1");
        // With the show level "3" set above, the level loops in this class run for index 2 and 3,
        // giving the root plus two layers below it; the scheme id is left null, so no saved scheme
        // is tied to the default context.
        searchChartData.setSchemeId(null);
        return searchChartData;
    }

    /**
     * 获取组织基本信息的日期过滤器.
     *
     * @param queryDate 查询日期
     *                  queryDate 为 null 时， 按默认查询逻辑处理： 按当前日期查询
     * @return QFilter
     */
    public static QFilter getDateFilterWithDate(Date queryDate) {
        // Both bounds use the same truncated day, so the filter keeps records with bsed <= day <=
        // bsled; for example, a record with bsed = day and bsled = day still matches. A null
        // queryDate falls back to today.
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        QFilter queryDateFilter = new QFilter("bsled", QCP.large_equals, (queryDate == null ? currentDate
                : HRDateTimeUtils.truncateDate(queryDate)));
        queryDateFilter.and(new QFilter("bsed", QCP.less_equals, (queryDate == null ? currentDate
                : HRDateTimeUtils.truncateDate(queryDate))));
        return queryDateFilter;
    }

    /**
     * 获取主岗位数据树形结构
     *
     * @param rootDy
     * @param searchChartData
     * @param authorizedOrgResult
     * @return OrgChartTreeNode
     */
    public static OrgChartTreeNode getRootTreeNode(DynamicObject rootDy, SearchChartData searchChartData, AuthorizedOrgResult authorizedOrgResult) {
        // The root's parent id is null, so the parent grouping below never lists it as anyone's
        // child; its id is the boid because children are matched against the boid in
        // addChildNodes.
        OrgChartTreeNode treeNode = new OrgChartTreeNode(null, rootDy.getString("boid"), rootDy.getString("name"), true);
        treeNode.setNumber(rootDy.getString("number"));
        treeNode.setOtclassify("1110");
        treeNode.setBoid(rootDy.getString("boid"));

        //1、先过滤权限、  在添加流向
        List<Long> orgsIdList = searchChartData.getOrgs().stream().map(Long::parseLong).collect(Collectors.toList());
        QFilter orgsFilter = new QFilter("org", QCP.in, orgsIdList);

        QFilter dateFilter = OrgChartServiceHelper.getBaseCommonFilterWithDate(searchChartData.getDateField());
        // Each level query is limited to the selected business units, the date window from
        // OrgChartServiceHelper and rows whose iscurrentversion is "0".
        QFilter currentFilter = new QFilter( "iscurrentversion", QCP.equals, "0");
        orgsFilter.and(dateFilter);
        orgsFilter.and(currentFilter);
        // Without all-org permission, only positions whose admin org is in the user's permitted
        // list are kept. Each level is queried only from the previous level's results, so a
        // filtered-out position also hides its entire subtree.
        if(!authorizedOrgResult.isHasAllOrgPerm()){
            List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
            orgsFilter.and(new QFilter("adminorg", QCP.in, hasPermOrgs));
        }
        DynamicObjectCollection levelToDy = getAllPositionCollection(orgsFilter, rootDy, searchChartData.getShowLevel());
        List<OrgChartTreeNode> treeNodes = getPositionTreeNodes(levelToDy);

        // The root is added after conversion so that setShowFieldInfos also loads card fields for
        // it; the grouping below still skips it because its parent id is null.
        treeNodes.add(treeNode);
        // Children are grouped by parent id string; nodes with an empty parent id are left out and
        // never get attached.
        Map<String, List<OrgChartTreeNode>> parentIdChildMap = treeNodes.stream().filter(node -> HRStringUtils.isNotEmpty(node.getParentid())).collect(Collectors.groupingBy(TreeNode::getParentid));
        addChildNodes(treeNode, parentIdChildMap);
        setShowFieldInfos(treeNodes, searchChartData);

        // Runs last, once the tree is built; it touches only the root node's upward link.
        setIsUphole(treeNode, rootDy, searchChartData, authorizedOrgResult);

        return treeNode;
    }

    /**
     * 组织架构树按照配置合作关系找岗位
     *
     * @param treeNode
     * @param rootDy
     * @param searchChartData
     */
    public static void setIsUphole(OrgChartTreeNode treeNode, DynamicObject rootDy, SearchChartData searchChartData, AuthorizedOrgResult authorizedOrgResult) {
        // Only the first configured cooperation type is used; an empty or null list leaves the id
        // as an empty string.
        List<String> cooprelTypes = searchChartData.getCoopRelTypes();
        String cooprelTypeId = "";
        if (!CollectionUtils.isEmpty(cooprelTypes)) {
            cooprelTypeId = cooprelTypes.get(0);
        }
        // In the "1010" branch of getParentPosition this value is matched against the position's
        // id column, not its boid, while the other branch uses the root's boid as the role.
        Long parentPositionId = rootDy.getLong("parent.id");
        DynamicObject parentPosition = getParentPosition(cooprelTypeId, parentPositionId, rootDy.getLong("boid"));
        // The upward link is set only when a parent position exists and passes checkPositionPerm;
        // otherwise isUphole is "0" and the parent node id is an empty string, not null.
        if (checkPositionPerm(parentPosition, authorizedOrgResult)) {
            treeNode.setIsUphole("1");
            treeNode.setParentNodeId(parentPosition.getString("boid"));
        } else {
            treeNode.setIsUphole("0");
            treeNode.setParentNodeId("");
        }
    }

    /**
     * Finds the position above the given one for a cooperation type. For "1010" it reads the
     * parent position directly by id. For any other type, it first looks up the relation row whose
     * role is workroleId and whose reportingtype is the type, then finds the position whose
     * workrole is that row's parent. It returns null when no relation row exists or no position
     * matches.
     */
    public static DynamicObject getParentPosition(String cooprelTypeId, Long parentPositionId, Long workroleId) {
        HRBaseServiceHelper positionHepler = new HRBaseServiceHelper("hbpm_positionhr");
        DynamicObject parentPosition = null;
        if("1010".equals(cooprelTypeId)){
            parentPosition = positionHepler.queryOne("boid, org, adminorg.boid", new QFilter("id", QCP.equals, parentPositionId));
        }else{
            HRBaseServiceHelper relationHelper = new HRBaseServiceHelper("hbpm_positionrelation");
            QFilter filter = new QFilter("role", QCP.equals, workroleId);
            // The type id must be numeric here; Long.parseLong throws on anything else.
            filter.and(new QFilter("reportingtype", QCP.equals, Long.parseLong(cooprelTypeId)));
            DynamicObject parentRole = relationHelper.queryOne("parent", filter.toArray());
            // 该岗位无对应合作关系的岗位
            if(parentRole == null){
                return null;
            }
            parentPosition = positionHepler.queryOne("boid, org, adminorg.boid", new QFilter("workrole", QCP.equals, Long.valueOf(parentRole.getLong("parent.id"))));
        }
        return parentPosition;
    }

    /**
     * Applies two permission layers to a candidate parent. First, its admin org must be in the
     * caller's AuthorizedOrgResult, unless that result grants all orgs. Second, its business unit
     * must be in the HR permission orgs of homs_positionrelation, unless those are all orgs.
     * Example: if admin org 100 is permitted but business unit 5 is not in the form's list, the
     * result is false. A null position is always false.
     */
    public static boolean checkPositionPerm(DynamicObject parentPosition, AuthorizedOrgResult authorizedOrgResult) {
        if(parentPosition == null) {
            return false;
        }
        // The admin org is read before the all-permission shortcut; with all orgs granted, the
        // business-unit check is skipped entirely.
        long adminorg = parentPosition.getLong("adminorg.id");
        if(authorizedOrgResult.isHasAllOrgPerm()){
            return true;
        }
        List<Long> hasPermAdminorgs = authorizedOrgResult.getHasPermOrgs();
        if(!new HashSet<>(hasPermAdminorgs).contains(adminorg)){
            return false;
        }
        long org = parentPosition.getLong("org.id");
        HasPermOrgResult permOrgResult = OrgPermHelper.getHRPermOrg("homs_positionrelation");
        if(permOrgResult.hasAllOrgPerm()){
            return true;
        }
        List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
        return new HashSet<>(hasPermOrgs).contains(org);
    }

    /**
     * Cooperation-type counterpart of getRootTreeNode. Nodes are linked through their data value,
     * which holds the boid and serves as the role key in the relation table, instead of through
     * parentid. The level query fills parentToRoles as a side effect, and that map then drives how
     * children are attached.
     */
    public static OrgChartTreeNode getRootTreeNodeByCooperationType(DynamicObject rootDy, SearchChartData searchChartData, AuthorizedOrgResult authorizedOrgResult, Map<Long, Boolean> positionCooppermMap) {
        OrgChartTreeNode treeNode = new OrgChartTreeNode(null, rootDy.getString("boid"), rootDy.getString("name"), true);
        treeNode.setNumber(rootDy.getString("number"));
        treeNode.setOtclassify("1110");
        treeNode.setBoid(rootDy.getString("boid"));
        treeNode.setData(rootDy.getString("boid"));
        // Only the date window is applied in the query itself; the org and permission filtering
        // for this mode happens in memory, level by level, in filterBUAndAdminorgPerm.
        QFilter filter = OrgChartServiceHelper.getBaseCommonFilterWithDate(searchChartData.getDateField());
        Map<String, Set<String>> parentToRoles = new HashMap<>();
        DynamicObjectCollection positionCollection = getAllPositionCollectionByCooperationType(filter, rootDy, searchChartData, authorizedOrgResult, parentToRoles, positionCooppermMap, searchChartData.getDateField());
        List<OrgChartTreeNode> treeNodes = getPositionTreeNodes(positionCollection);
        treeNodes.add(treeNode);
        // The grouping key is the data value that wrapTreeNode sets to the boid, so it lines up
        // with the role ids stored in parentToRoles. Several positions sharing one role end up in
        // the same list.
        Map<String, List<OrgChartTreeNode>> roleIdToPositionInfo = treeNodes.stream().filter(node -> !HRObjectUtils.isEmpty(node.getData())).collect(Collectors.groupingBy(node -> node.getData().toString()));
        // When no relation rows were found at any level, the root stays a childless node.
        if(!CollectionUtils.isEmpty(parentToRoles)){
            addCooperationChildNodes(treeNode, roleIdToPositionInfo, parentToRoles);
        }
        setShowFieldInfos(treeNodes, searchChartData);
        setIsUphole(treeNode, rootDy, searchChartData, authorizedOrgResult);
        return treeNode;
    }

    /**
     * 配置了合作关系的情况下，先查roleid 再查position
     *
     * @param rootNode
     * @param roleIdToPositionInfo 岗位树形节点 （key 岗位roleid value 岗位信息）
     * @param parentToRoles        父岗位roleid 对应子岗位 的 roleids 集合
     */
    private static void addCooperationChildNodes(OrgChartTreeNode rootNode, Map<String, List<OrgChartTreeNode>> roleIdToPositionInfo, Map<String, Set<String>> parentToRoles) {
        // Attaches, recursively, every position whose role is listed under this node's role in
        // parentToRoles. Role ids with no permitted position are skipped silently. The node is
        // marked as non-leaf only when at least one child is actually added.
        Set<String> roleIds = parentToRoles.get(rootNode.getData().toString());
        if (CollectionUtils.isEmpty(roleIds)) {
            return;
        }
        roleIds.forEach(roleId -> {
            List<OrgChartTreeNode> treeNodes = roleIdToPositionInfo.get(roleId);
            if (!CollectionUtils.isEmpty(treeNodes)) {
                List<TreeNode> childrenTreeNodes = new ArrayList<>(treeNodes);
                List<TreeNode> children = rootNode.getChildren();
                // A fresh node has null children, so the first role's positions set the list and
                // later roles append to it; that way positions from several roles accumulate under
                // one parent.
                if (children == null) {
                    rootNode.setChildren(childrenTreeNodes);
                } else {
                    children.addAll(childrenTreeNodes);
                    rootNode.setChildren(children);
                }
                treeNodes.forEach(treeNode -> addCooperationChildNodes(treeNode, roleIdToPositionInfo, parentToRoles));
                rootNode.setLeaf(false);
            }
        });
    }

    /**
     * Walks the relation table level by level, like getAllPositionCollection does. For each level
     * it takes the non-zero boids of the previous level, finds the relation rows whose parent is
     * one of them for the chosen type and date, records parent-to-roles, loads the positions
     * carrying those roles and keeps the ones the user may see. Example: with a show level of 3,
     * level 2 holds the root's direct reports and level 3 holds theirs. It returns all levels
     * flattened, without the root.
     */
    private static DynamicObjectCollection getAllPositionCollectionByCooperationType(QFilter filter, DynamicObject rootDy, SearchChartData searchChartData, AuthorizedOrgResult authorizedOrgResult, Map<String, Set<String>> parentToRoles, Map<Long, Boolean> positionCooppermMap, Date sarchDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionrelation");
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("hbpm_positionhr");
        // The show level must be numeric; a value of 1 or less skips the loop and returns an empty
        // collection.
        int level = Integer.parseInt(searchChartData.getShowLevel());
        DynamicObjectCollection dyCollection = new DynamicObjectCollection();
        Map<Integer, DynamicObjectCollection> levelToDy = new HashMap<>();
        DynamicObjectCollection firstCollection = new DynamicObjectCollection();
        firstCollection.add(rootDy);
        levelToDy.put(1, firstCollection);
        for (int index = 2; index <= level; index++) {
            DynamicObjectCollection collection = levelToDy.get(index - 1);
            if (collection != null) {
                // Zero boids are dropped so they never become parent keys; if nothing remains,
                // this level and the ones after it find no previous collection.
                Set<Long> workRoleSet = collection.stream().filter(dy -> dy.getLong("boid") != 0).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
                if (CollectionUtils.isEmpty(workRoleSet)) {
                    continue;
                }
                QFilter parentFilter = new QFilter("parent", QCP.in, workRoleSet);

                QFilter typeFilter = new QFilter("reportingtype", QCP.equals, Long.parseLong(searchChartData.getCoopRelTypes().get(0)));
                LOG.info("workRoleInfo : {}, coopreltypeInfo: {}", workRoleSet.toString(), searchChartData.getCoopRelTypes().get(0));
                QFilter dateFilter = getTimeLineDateFilterByDate(sarchDate);
                // Relation rows are limited to those whose startdate and enddate bracket the
                // search date, which may differ from the bsed/bsled window applied to positions.
                DynamicObjectCollection dyColl = helper.queryOriginalCollection("id,role,parent,reportingtype", new QFilter[]{dateFilter, parentFilter, typeFilter});
                if (dyColl != null && dyColl.size() > 0) {
                    LOG.info("getAllPositionCollectionByCooperationType getCooperation : {}", dyColl.toString());
                    // Relation rows with an empty parent are ignored, and the set removes
                    // duplicate roles. putAll across levels means a parent key seen again at a
                    // later level replaces the earlier role set.
                    Map<String, Set<String>> collect = dyColl.stream().filter(dy -> HRStringUtils.isNotEmpty(dy.getString("parent"))).collect(Collectors.groupingBy(dy -> dy.getString("parent"), Collectors.mapping(dy -> dy.getString("role"), Collectors.toSet())));
                    parentToRoles.putAll(collect);
                    Set<Long> rolesIds = dyColl.stream().map(dy -> dy.getLong("role")).collect(Collectors.toSet());
                    QFilter roleFilter = new QFilter("boid", QCP.in, rolesIds);
                    // A role id from the relation table is matched against position boid, which is
                    // why the positions are keyed by boid in the tree as well.
                    DynamicObjectCollection positonDys = positionHelper.queryOriginalCollection(POSITION_FIELD, new QFilter[]{filter, roleFilter});
                    if(positonDys != null && positonDys.size() > 0){
                        // Roles whose positions are filtered out here remain in parentToRoles;
                        // addCooperationChildNodes simply finds no node for them. An empty result
                        // is still stored, and the next level then skips it because its boid set
                        // is empty.
                        DynamicObjectCollection levelCollection = filterBUAndAdminorgPerm(searchChartData, authorizedOrgResult, positionCooppermMap, positonDys);
                        levelToDy.put(index, levelCollection);
                        dyCollection.addAll(levelCollection);
                    }
                }
            }
        }
        return dyCollection;
    }

    /**
     * 获取时间轴数据的日期过滤器.
     *
     * @param queryDate 查询日期
     *                  queryDate 为 null 时， 按默认查询逻辑处理： 按当前日期查询
     * @return QFilter
     */
    private static QFilter getTimeLineDateFilterByDate(Date queryDate) {
        // Keeps timeline rows with startdate <= day <= enddate, where day is queryDate truncated
        // to the date, or today when queryDate is null.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        //只返回开始日期<=queryDate<=结束日期的记录
        QFilter queryDateFilter = new QFilter("enddate", QCP.large_equals, queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate));
        queryDateFilter.and(new QFilter("startdate", QCP.less_equals, queryDate == null ? date : HRDateTimeUtils.truncateDate(queryDate)));
        return queryDateFilter;
    }

    /**
     * 在配置的显示组织取交集
     *
     * @param searchChartData     配置的显示组织
     * @param authorizedOrgResult 用户行政组织权限
     * @param positionCooppermMap 用户业务单元兼职权限
     * @param positonDys          没 过滤权限的岗位信息
     * @return
     */
    private static DynamicObjectCollection filterBUAndAdminorgPerm(SearchChartData searchChartData, AuthorizedOrgResult authorizedOrgResult, Map<Long, Boolean> positionCooppermMap, DynamicObjectCollection positonDys) {
        // Filters one level of positions in two modes. With no part-time map, a position passes
        // when its business unit is among the selected orgs and, unless all orgs are granted, its
        // admin org is permitted. With a map, any business unit present in the map passes
        // regardless of the selection, and the others fall back to the same selected-org rule.
        // Example: business unit 7 in the map is kept even when org 7 was not selected.
        DynamicObjectCollection levelCollection = new DynamicObjectCollection();
        // Selected org strings become a Long set so the membership tests below compare with
        // getLong values.
        Set<Long> orgsIdList = (Set<Long>) searchChartData.getOrgs().stream().map(Long::parseLong).collect(Collectors.toSet());
        if (positionCooppermMap == null || positionCooppermMap.isEmpty()) {
            List<DynamicObject> list;
            if (authorizedOrgResult.isHasAllOrgPerm()) {
                list = positonDys.stream().filter(dy -> orgsIdList.contains(dy.getLong("org"))).collect(Collectors.toList());
            } else {
                List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
                list = positonDys.stream().filter(dy -> orgsIdList.contains(dy.getLong("org")) && (hasPermOrgs.contains(dy.getLong("adminorg")))).collect(Collectors.toList());
            }
            levelCollection.addAll(list);
        } else {
            positonDys.forEach(dy -> {
                // The map key is tested both as a Long and as its string form, so a map keyed
                // either way matches the business unit.
                long buid = dy.getLong("org");
                //当前业务单元包含在用户有兼职权限的业务单元中
                if (positionCooppermMap.containsKey(buid) || positionCooppermMap.containsKey(String.valueOf(buid))) {
                    levelCollection.add(dy);
                } else if (orgsIdList.contains(buid) && authorizedOrgResult.isHasAllOrgPerm()) {
                    //如果组织权限是全部组织 + 选择的当前组织有交集
                    levelCollection.add(dy);
                } else if (orgsIdList.contains(buid) && authorizedOrgResult.getHasPermOrgs().contains(dy.getLong("adminorg"))) {
                    //选择了组织，  在用户的HR组织权限范围内
                    levelCollection.add(dy);
                }
            });
        }
        return levelCollection;
    }

    /**
     * 岗位卡片显示字段
     *
     * @param treeNodes
     * @param searchChartData
     */
    private static void setShowFieldInfos(List<OrgChartTreeNode> treeNodes, SearchChartData searchChartData) {
        // Loads card fields for all nodes. Nothing happens when no chart style is chosen or when
        // the style is not found. Only the first card style's fields are used, grouped by entity
        // identifier so that each source is queried once for all positions. Each node then
        // receives the merged map for its boid, or null when no source produced one.
        String chartStyleId = searchChartData.getChartStyleId();
        if (!HRStringUtils.isNotEmpty(chartStyleId)) {
            return;
        }
        Set<String> chartStyleIds = new HashSet<>();
        chartStyleIds.add(chartStyleId);
        // "1002" is requested together with the chosen style, but only the chosen style id is read
        // from the result here.
        chartStyleIds.add("1002");
        Map<String, ChartStyle> chartStyleIdChartStyleMap = OrgChartServiceHelper.getChartStyles(chartStyleIds);
        ChartStyle matchChartStyle = chartStyleIdChartStyleMap.get(chartStyleId);
        if (matchChartStyle == null) {
            return;
        }
        List<CardStyle> cardStyles = matchChartStyle.getCardStyles();

        List<CardStyleField> cardStyleFields = cardStyles.get(0).getCardStyleFields();

        Map<String, Set<String>> formIdFieldsMap = cardStyleFields.stream().collect(Collectors.groupingBy(CardStyleField::getEntityidentifier, Collectors.mapping(CardStyleField::getFieldidentifier, Collectors.toSet())));

        // Every node, the root included, carries a numeric boid; parsing it gives the id set
        // passed to each source.
        Set<Long> positionIds = treeNodes.stream().map(dy -> Long.parseLong(dy.getBoid())).collect(Collectors.toSet());

        Map<String, Map<String, Object>> orgIdShowFieldInfos = new HashMap<>();
        // A missing chart date is replaced with the current moment before it reaches the fetchers;
        // each fetcher applies its own truncation.
        formIdFieldsMap.forEach((formId, fieldNames) ->
                getPositionShowFields(positionIds, formId, fieldNames, orgIdShowFieldInfos, searchChartData.getDateField()==null? new Date():searchChartData.getDateField())
        );
        treeNodes.forEach(treeNode -> {
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.get(treeNode.getBoid());
            treeNode.setShowFields(showFieldInfos);
        });
    }

    /**
     * DynamicObject转换为TreeNode
     *
     * @param treeViewCollection
     * @return
     */
    private static List<OrgChartTreeNode> getPositionTreeNodes(DynamicObjectCollection treeViewCollection) {

        // One node per row, in query order; the nodes are still unlinked at this point.
        List<OrgChartTreeNode> treeNodeList = treeViewCollection.stream().map(dy -> {
            OrgChartTreeNode orgChartTreeNode = wrapTreeNode(dy);
            return orgChartTreeNode;
        }).collect(Collectors.toList());

        return treeNodeList;
    }

    /**
     * 构造树节点
     *
     * @param dy
     * @return
     */
    public static OrgChartTreeNode wrapTreeNode(DynamicObject dy) {
        // Builds an unlinked node from a position row. Both id and boid hold the boid, the index
        // is fixed at 0, and the data also holds the boid so that cooperation mode can match it
        // against role ids.
        OrgChartTreeNode rootNode = new OrgChartTreeNode();

        rootNode.setId(dy.getString("boid"));
        rootNode.setBoid(dy.getString("boid"));
        rootNode.setText(dy.getString("name"));
        // The parent value is stored as a string and later compared with the parent node's boid;
        // getAllPositionCollection queries the parent column against boids, so the two agree.
        if (dy.get("parent") != null) {
            rootNode.setParentid(dy.get("parent").toString());
        }
        rootNode.setIndex(0L);
        rootNode.setOtclassify("1110");
        rootNode.setData(dy.getString("boid"));
        return rootNode;
    }

    /**
     * 通过当前岗位的boid查询所有下属岗位信息
     *
     * @param filter
     * @param rootDy
     * @param showlevel
     * @return
     */
    private static DynamicObjectCollection getAllPositionCollection(QFilter filter, DynamicObject rootDy, String showlevel) {
        // Collects the subordinate positions level by level. Level 1 is the root. Each following
        // index queries the positions whose parent is among the previous level's boids, under the
        // caller's filter. The result is every level flattened, without the root.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionhr");
        int level = Integer.parseInt(showlevel);
        DynamicObjectCollection dyCollection = new DynamicObjectCollection();
        Map<Integer, DynamicObjectCollection> levelToDy = new HashMap<>();
        DynamicObjectCollection firstCollection = new DynamicObjectCollection();
        firstCollection.add(rootDy);
        levelToDy.put(1, firstCollection);
        for (int index = 2; index <= level; index++) {
            DynamicObjectCollection collection = levelToDy.get(index - 1);
            if (collection != null) {
                List<Long> idList = collection.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
                QFilter parentFilter = new QFilter("parent", QCP.in, idList);
                DynamicObjectCollection dyColl = helper.queryOriginalCollection(POSITION_FIELD, new QFilter[]{filter, parentFilter});
                // An empty level is not stored, so every deeper index finds null and the walk
                // effectively stops there.
                if(dyColl != null && dyColl.size() > 0){
                    levelToDy.put(index, dyColl);
                    dyCollection.addAll(dyColl);
                }
            }
        }

        return dyCollection;
    }


    /**
     * 通过岗位id值查询岗位基本信息(主要从hbpm相关表中查询数据)
     *
     * @param date
     * @param positionId
     * @return 岗位基本信息
     */
    public static JSONObject getPositionInfo(String positionId, Date date) {
        // Returns an empty JSON object when the id is blank or when no position matches on that
        // date. A non-blank id must be numeric, because it is parsed with Long.parseLong below.
        if (HRStringUtils.isNotEmpty(positionId)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionhr");
            QFilter filter = OrgChartServiceHelper.getBaseCommonFilterWithDate(date);
            filter.and(new QFilter("boid", QCP.equals, Long.parseLong(positionId)));
            DynamicObject dy= helper.queryOne("id,boid,name,number,parent.id,workrole.id", filter);
            if(dy != null) {
                JSONObject positionInfo = new JSONObject();
                // The returned id holds the boid, the same key that tree nodes use.
                positionInfo.put("id", dy.getString("boid"));
                positionInfo.put("name", dy.getString("name"));
                positionInfo.put("number", dy.getString("number"));
                positionInfo.put("parent", dy.getString("parent.id"));
                positionInfo.put("workrole", dy.getString("boid"));
                return positionInfo;
            }
        }
        return new JSONObject();
    }

    /**
     * 岗位浏览查询岗位权限
     * @param result
     */
    public static void positionPermQuery (Map<String, Object> result){
        // Resolves the app that owns homs_positionrelation, then checks two specific permission
        // items for the current user on that form. The results are stored as 1 or 0 under fixed
        // keys in the caller's map.
        String appId = BizAppServiceHelp.getAppIdByFormNum("homs_positionrelation");
        boolean hasPositionExportPerm = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                "11", appId, "homs_positionrelation",
                "4730fc9f000004ae");
        boolean hasPositionDetailsPerm = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                "11", appId, "homs_positionrelation", "2O23NJWUF=WK");
        result.put("hasPositionExportPerm", hasPositionExportPerm? 1:0);
        result.put("hasPositionDetailsPerm", hasPositionDetailsPerm? 1:0);
    }

    /**
     * 查询岗位数据中的指定业务模型字段值
     *
     * @param positionIds
     * @param formId
     * @param fieldNames
     * @param orgIdShowFieldInfos
     */
    public static void getPositionShowFields(Set<Long> positionIds, String formId, Set<String> fieldNames, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        // Dispatches on a card field's entity identifier; unknown identifiers add nothing. Only
        // the homs_position branch uses fieldNames; the other branches write their own fixed keys.
        // Every branch merges into the shared map, so the order in which sources run does not drop
        // earlier values.
        switch (formId) {
            case "person_api":
                getPersonDataInfo(positionIds, orgIdShowFieldInfos, queryDate);
                break;
            case "homs_position":
                getPositionData(positionIds, fieldNames, orgIdShowFieldInfos, queryDate);
                break;
            case "position_helper":
                getPositionHelperData(positionIds, orgIdShowFieldInfos, queryDate);
                break;
            case "staff_api":
                getPositionStaffInfo(positionIds, orgIdShowFieldInfos, queryDate);
                break;
            case "hjm_jobhr":
                getPositionHisInfo(positionIds, orgIdShowFieldInfos, queryDate);
                break;
            default:
                break;

        }

    }

    /**
     * Adds job-related names for each position returned by the job service: localized job,
     * sequence, family and class names. Grade and level ranges are added as "low~high" only when
     * both ends are present; for example, low "3" and high "5" become "3~5". A null result adds
     * nothing.
     */
    private static void getPositionHisInfo(Set<Long> positionIds, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        IPositionJobServiceApplication application = new PositionJobServiceApplicationImpl();
        try {
            Map<Long, Map<String, Object>> positionMap = application.queryPositionRefJobHisInfo(new ArrayList<>(positionIds), queryDate);
            LOG.info("{} 查询职位职级职等等等信息返回结果为:{}", positionIds, positionMap);
            if (positionMap == null) {
                return;
            }
            positionMap.forEach((positionBoid, map) -> {
                String positionId = String.valueOf(positionBoid);
                // getOrDefault followed by put keeps fields from other sources and creates the
                // entry only for positions the service returned.
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(positionId, new HashMap<>());
                if (map.get("jobinfo") != null) {
                    showFieldInfos.put("jobname", ((OrmLocaleValue)((HashMap) map.get("jobinfo")).get("name")).getLocaleValue());
                }
                if (map.get("jobseq") != null) {
                    showFieldInfos.put("jobseq", ((OrmLocaleValue)((HashMap) map.get("jobseq")).get("name"))
                    .getLocaleValue());
                }
                if (map.get("jobfamily") != null) {
                    showFieldInfos.put("jobfamily.name", ((OrmLocaleValue)((HashMap) map.get("jobfamily")).get("name"))
                            .getLocaleValue());
                }
                if (map.get("jobclass") != null) {
                    showFieldInfos.put("jobclass.name", ((OrmLocaleValue)((HashMap) map.get("jobclass")).get("name"))
                            .getLocaleValue());
                }
                if (map.get("lowjobgrade") != null && map.get("highjobgrade") != null) {
                    String lowjobgrade = (String) ((HashMap) map.get("lowjobgrade")).get("name");
                    String highjobgrade = (String) ((HashMap) map.get("highjobgrade")).get("name");
                    showFieldInfos.put("jobgraderang", lowjobgrade + "~" + highjobgrade);
                }
                if (map.get("lowjoblevel") != null && map.get("highjoblevel") != null) {
                    String lowjoblevel = (String) ((HashMap) map.get("lowjoblevel")).get("name");
                    String highjoblevel = (String) ((HashMap) map.get("highjoblevel")).get("name");
                    showFieldInfos.put("joblevelrang", lowjoblevel + "~" + highjoblevel);
                }
                orgIdShowFieldInfos.put(positionId, showFieldInfos);
            });
        }catch (Exception e) {
            LOG.error("查询职位职级职等等等信息返回结果为 error", e);
            final String message = String.format(ResManager.loadKDString(
                            "当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
                            "PositionRelationServiceHelper_0", "odc-homs-business", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getPositionHisInfo", message));
        }

    }

    /**
     * Adds headcount fields for every requested position. astaffcount is staffNum,
     * avaliableastaffcount is remainStaffNum, and holdstaff is their difference; for example, 10
     * and 3 give 7. Positions missing from the result, or a null result, get zeros for all three.
     */
    private static void getPositionStaffInfo(Set<Long> positionIds, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        IStaffOccupyService staffOccupyService = new StaffOccupyServiceImpl();
        try {
            Map<String, Map<String, Object>> positionStaffInfo = staffOccupyService.queryPositionStaffInfo(queryDate, new ArrayList<>(positionIds));
            LOG.info("编制数据查询结果: {}, 岗位ids: {}, 日期 {}", positionStaffInfo, positionIds, queryDate);
            if (positionStaffInfo == null) {
                positionStaffInfo = new HashMap<>();
            }
            // Effectively final copy so that the lambda below can read the possibly replaced map.
            Map<String, Map<String, Object>> finalPositionStaffInfo = positionStaffInfo;
            positionIds.forEach(positionId -> {
                // The service result is keyed by the position id as a string, unlike the Long ids
                // passed in.
                Map<String, Object> staffInfoMap = finalPositionStaffInfo.get(String.valueOf(positionId));
                Map<String, Object> fieldInfoMap = new HashMap<>();
                if (!CollectionUtils.isEmpty(staffInfoMap)) {
                    fieldInfoMap.put("astaffcount", staffInfoMap.getOrDefault("staffNum", 0));
                    fieldInfoMap.put("avaliableastaffcount", staffInfoMap.getOrDefault("remainStaffNum", 0));
                    // Both values are cast to int, so the service must return Integer values (or
                    // the defaults of 0); any other type ends up in the catch below.
                    int holdStaff = (int)fieldInfoMap.get("astaffcount") - (int)fieldInfoMap.get("avaliableastaffcount");
                    fieldInfoMap.put("holdstaff", holdStaff);
                } else {
                    fieldInfoMap.put("astaffcount", 0);
                    fieldInfoMap.put("avaliableastaffcount", 0);
                    fieldInfoMap.put("holdstaff", 0);
                }
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(positionId.toString(), new HashMap<>());
                showFieldInfos.putAll(fieldInfoMap);
                orgIdShowFieldInfos.put(positionId.toString(), showFieldInfos);
            });
        } catch (Exception e) {
            LOG.error("getPositionStaffInfo error", e);
            final String message = String.format(ResManager.loadKDString(
                            "当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
                            "PositionRelationServiceHelper_0", "odc-homs-business", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getPositionStaffInfo", message));
        }


    }

    /**
     * Adds positioncount, the number of subordinate positions on the query date, to every
     * requested position; positions the repository omits get 0. Failures are wrapped like those of
     * the other fetchers.
     */
    private static void getPositionHelperData(Set<Long> positionIds, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        try {
            List<Long> positionIdsList = new ArrayList<>(positionIds);
            Map<Long, Integer> positionIdToCount = PositionQueryRepository.getInstance().queryLowPositionCount(positionIdsList, queryDate);
            LOG.info("下属岗位数接口查询结果: {}", positionIdToCount);
            positionIds.forEach(positionId -> {
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(positionId.toString(), new HashMap<>());
                showFieldInfos.put("positioncount", positionIdToCount.getOrDefault(positionId, 0));
                orgIdShowFieldInfos.put(positionId.toString(), showFieldInfos);
            });
        } catch (Exception e) {
            LOG.error("下属岗位数接口查询结果 error", e);
            final String message = String.format(ResManager.loadKDString(
                            "当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
                            "PositionRelationServiceHelper_0", "odc-homs-business", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getPositionHelperData", message));
        }

    }

    /**
     * 查询岗位批量查询字段
     *
     * @param orgIds
     * @param fieldNames
     * @param orgIdShowFieldInfos
     */
    private static void getPositionData(Set<Long> orgIds, Set<String> fieldNames, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        // boid and adminorg are added to the caller's own set, which is the set held in
        // formIdFieldsMap, so the load also returns the key and the admin-org reference.
        fieldNames.add("boid");
        fieldNames.add("adminorg");
        String selectProperties = String.join(",", fieldNames);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgIdFilter = new QFilter("boid", "in", orgIds);
        // Loads full objects for the given boids within the date window; the set of positions
        // returned may be smaller than the set requested.
        DynamicObject[] orgInfo = serviceHelper.load(selectProperties, new QFilter[]{orgIdFilter, OrgChartServiceHelper.getBaseCommonFilterWithDate(queryDate)});
        // Admin-org boids of the loaded rows feed a single batch name lookup rather than one call
        // per row.
        List<Long> orgIdsList = Arrays.stream(orgInfo).map(dy -> dy.getLong("adminorg.boid")).collect(Collectors.toList());
        Map<Long, DynamicObject> orgMaps = HaosMServiceHelper.adminOrgInfoQuery(orgIdsList, queryDate);
        Stream.of(orgInfo).forEach(dy -> {
            Map<String, Object> fieldInfoMap = new HashMap<>();
            fieldNames.forEach(fieldName -> {
                // boid is excluded from the card values because it is the map key; every other
                // field, adminorg included, is copied as a string.
                if (!"boid".equals(fieldName)) {
                    fieldInfoMap.put(fieldName, dy.getString(fieldName));
                }
                if (ADMINORG_NAME.equals(fieldName)) {
                    Long adminOrgId = dy.getLong("adminorg.boid");
                    if (!Objects.isNull(orgMaps) && !Objects.isNull(orgMaps.get(adminOrgId))) {
                        //管理组织名称
                        fieldInfoMap.put(fieldName, orgMaps.get(adminOrgId).getString("name"));
                    }
                }
            });
            Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(dy.getString("boid"), new HashMap<>());
            showFieldInfos.putAll(fieldInfoMap);
            orgIdShowFieldInfos.put(dy.getString("boid"), showFieldInfos);
        });
    }

    /**
     * 获取岗位下的人员数据
     * @param positionIds
     * @param orgIdShowFieldInfos
     */
    private static void getPersonDataInfo(Set<Long> positionIds, Map<String, Map<String, Object>> orgIdShowFieldInfos, Date queryDate) {
        // Adds person fields for each requested position. It reads the position assignments active
        // on the day and not deleted, keeps the employees with a hired employment active on the
        // same day, and groups them by position. Positions with people get a count, names joined
        // with ";" and then desensitized, and an avatar plus a hasMorePrimaryPerson of 0 only when
        // exactly one person holds the post. Positions without people get 0L and empty strings and
        // no hasMorePrimaryPerson key.
        if (CollectionUtils.isEmpty(positionIds)) {
            LOG.info("getPersonDataInfo positionIds is null");
            return;
        }

        LOG.info("getPersonDataInfo positionIds : {}", positionIds.toString());
        if (queryDate == null) {
            queryDate = new Date();
        }
        // Truncating the date makes startdate <= day <= enddate include records that start or end
        // on that day.
        queryDate = HRDateTimeUtils.truncateDate(queryDate);

        try {
            HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

            QFilter positionFilter = new QFilter("position", QFilter.in, positionIds);

            // The same filter is reused on the employment query below, so both entities are
            // limited to records active on this day.
            QFilter dateFilter = new QFilter("startdate", QCP.less_equals, queryDate).and("enddate", QCP.large_equals, queryDate);
            QFilter deleteFilter = new QFilter("isdeleted", QCP.equals, "0");
            DynamicObject[] empPosDys = empposorgrelHelper.loadDynamicObjectArray(new QFilter[]{positionFilter, dateFilter, deleteFilter});

            ArrayList<Map<String, Object>> personResult = new ArrayList<>();
            if (empPosDys != null && empPosDys.length > 0) {

                List<Object> personIds = Arrays.stream(empPosDys).map(empPos -> empPos.get("employee.id")).collect(Collectors.toList());
                //查询任职信息
                HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_empentrel");
                QFilter ishiredFilter = new QFilter("ishired", "=", "1");
                QFilter employeeIdsFilter = new QFilter("employee.id", QFilter.in, personIds);
                DynamicObject[] empEnts = empentrelHelper.loadDynamicObjectArray(new QFilter[]{employeeIdsFilter, ishiredFilter, dateFilter});

                for (DynamicObject dy : empEnts) {
                    Object personId = dy.get("employee.id");
                    // Each employment record is paired with every assignment row for that
                    // employee. Example: an employee assigned to positions 1 and 2 appears
                    // under both positions.
                    List<DynamicObject> collect = Arrays.stream(empPosDys).filter(empPos -> empPos.get("employee.id").equals(personId)).collect(Collectors.toList());
                    for (DynamicObject empPosRelDy : collect) {
                        HashMap<String, Object> dyMap = new HashMap<>();
                        if (empPosRelDy != null) {
                            dyMap.put("positionId", empPosRelDy.get("position.id"));
                            dyMap.put("isprimary", empPosRelDy.get("isprimary"));
                            //任职类型
                            dyMap.put("postype", empPosRelDy.getDynamicObject("postype"));
                            //任职状态
                            dyMap.put("posstatus", empPosRelDy.getDynamicObject("posstatus"));
                            dyMap.put("name", dy.get("employee.name"));
                            //人员头像
                            dyMap.put("headsculpture", dy.get("employee.headsculpture"));
                            dyMap.put("laborreltype", dy.getDynamicObject("laborreltype"));
                            dyMap.put("laborrelstatus", dy.get("laborrelstatus"));
                            personResult.add(dyMap);
                        }
                    }
                }
            }
            LOG.info("岗位ids: {}, 日期 {}", positionIds.toString(), queryDate.toString());
            LOG.info("人员接口查询结果: {}", personResult.toString());
            // Persons are grouped by the string form of position.id, matching the string keys used
            // in the loop below.
            Map<String, List<Map<String, Object>>> positionPersonMap = personResult.stream().collect(Collectors.groupingBy(map -> map.get("positionId").toString()));
            for (Long positionLongId : positionIds) {
                String positionId = String.valueOf(positionLongId);
                List<Map<String, Object>> persons = positionPersonMap.get(positionId);
                Map<String, Object> showFieldInfos = orgIdShowFieldInfos.getOrDefault(positionId, new HashMap<>());
                if (persons != null) {
                    showFieldInfos.put("personcount", persons.size());
                    //是否有其他主岗
                    showFieldInfos.put("hasMorePrimaryPerson", 1);

                    String personname = persons.stream().filter(map -> !StringUtils.isEmpty((String) map.get("name"))).map(map -> (String) map.get("name")).collect(Collectors.joining(";"));
                    LOG.info("positionId= {}, personname ={}", positionId, personname);
                    if (!StringUtils.isEmpty(personname)) {
                        // The joined names are desensitized as one string under the current
                        // language, and whatever object the privacy center returns is stored.
                        Object resultValue= PrivacyCenterServiceHelper.getDesensitizeValue("hrpi_employee", "name", Lang.get().toString(),
                                "LIST", null, personname);
                        showFieldInfos.put("personname", resultValue);
                    } else {
                        showFieldInfos.put("personname", "");
                    }
                    String personavtor = "";
                    // The avatar is resolved to a full URL only for a single person; with several
                    // people it stays an empty string.
                    if (persons.size() == 1) {
                        personavtor = HRImageUrlUtil.getImageFullUrl((String) persons.get(0).getOrDefault("headsculpture", ""));
                        //没有其他主岗
                        showFieldInfos.put("hasMorePrimaryPerson", 0);
                    }

                    showFieldInfos.put("personavtor", personavtor);
                } else {

                    // The count is a Long zero here, while positions with people store the int
                    // list size.
                    showFieldInfos.put("personcount", 0L);
                    showFieldInfos.put("personavtor", "");
                    showFieldInfos.put("personname", "");
                }

                orgIdShowFieldInfos.put(positionId, showFieldInfos);
            }
        } catch (Exception e) {
            LOG.error("getOrgHisPerson error:", e);
            final String message = String.format(ResManager.loadKDString(
                            "当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
                            "PositionRelationServiceHelper_0", "odc-homs-business", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getOrgHisPerson", message));
        }
    }

    /**
     * 获取全部合作关系
     *
     * @param coopRelTypeIds
     * @return
     */
    public static List<JSONObject> getCoopRelTypes(Collection<Long> coopRelTypeIds) {
        // Returns the id, name and number of reporting-relation types whose enable flag is "1" or
        // "0". A null or empty id collection applies no id restriction and returns every such
        // type.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportcoreltype");

        QFilter filter = new QFilter("enable", "in", new String[]{"1", "0"});
        if(!CollectionUtils.isEmpty(coopRelTypeIds)){
            QFilter idFilter = new QFilter("id", "in", coopRelTypeIds);
            filter.and(idFilter);
        }
        DynamicObject[] dynamicObjects = helper.query(filter.toArray());
        List<JSONObject> cooprelTypes = new ArrayList<>();
        Stream.of(dynamicObjects).forEach(dy -> {
            JSONObject adminOrgType = new JSONObject();
            adminOrgType.put("id", dy.getString("id"));
            adminOrgType.put("name", dy.getString("name"));
            adminOrgType.put("number", dy.getString("number"));
            cooprelTypes.add(adminOrgType);
        });
        return cooprelTypes;
    }

    /**
     * 递归设置子组织架构树
     *
     * @param rootNode
     * @param parentIdChildMap
     */
    public static void addChildNodes(OrgChartTreeNode rootNode, Map<String, List<OrgChartTreeNode>> parentIdChildMap) {
        // Links children recursively through parent boids. Each entry is removed before recursing,
        // so every parent's list is attached only once and the caller's map is consumed along the
        // way. setChildren replaces any existing children rather than appending to them.
        List<OrgChartTreeNode> childrenOrgChartTreeNodes = parentIdChildMap.get(rootNode.getBoid());
        if (!CollectionUtils.isEmpty(childrenOrgChartTreeNodes)) {
            parentIdChildMap.remove(rootNode.getBoid());
            List<TreeNode> childrenTreeNodes = new ArrayList<>(childrenOrgChartTreeNodes);
            rootNode.setChildren(childrenTreeNodes);
            childrenOrgChartTreeNodes.forEach(treeNode -> addChildNodes(treeNode, parentIdChildMap));
            rootNode.setLeaf(false);
        }
    }

    /**
     * 根据是否触发脱敏获取返回值
     *
     * @param positionId
     * @param personname
     * @param isDesensitize
     * @param queryDate
     * @return
     */
    public static Object getPersonDesensitizeValue(String positionId, String personname, int isDesensitize, Date queryDate) {
        // With isDesensitize equal to 1, the given name is desensitized for the current language.
        // Otherwise personname is ignored and the names come from the remote getOrgHisPerson call
        // for this one position on queryDate, joined with ";". In that branch positionId must be
        // numeric.
        Object resultValue = "";
        if (isDesensitize == 1) {
            resultValue = PrivacyCenterServiceHelper.getDesensitizeValue("hrpi_employee", "name", Lang.get().toString(),
                    "LIST", null, personname);
        } else {
            ArrayList<Long> positionIds = new ArrayList<>();
            positionIds.add(Long.parseLong(positionId));
            List<Map<String, Object>> personResult = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHBPM_EMPLOYEE_SERVICE, "getOrgHisPerson", new Object[]{queryDate, positionIds});
            LOG.info("岗位ids: {}, 日期 {}", positionId, queryDate.toString());
            resultValue = personResult.stream().map(map -> (String) map.get("name")).collect(Collectors.joining(";"));
        }
        return resultValue;
    }
}
