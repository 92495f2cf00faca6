/*
 * The example's org chart jobs: what the org chart, position chart and admin org tree pages hand
 * the project's classes (search, permissions, scheme events), played on the org data of the data
 * sets.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgchart.service.CommonOrgChartServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.PositionRelationServiceHelper;
import kd.hr.homs.business.utils.ProxyUtils;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.CardStyle;
import kd.hr.homs.common.model.CardStyleField;
import kd.hr.homs.common.model.ChartOrgInfo;
import kd.hr.homs.common.model.ChartStyle;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.PersonalStyleData;
import kd.hr.homs.common.model.SearchChartData;
import kd.sdk.hr.homs.formplugin.extpoint.ITreeFilterServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.TreeFilterServiceEventArgs;

/**
 * Static jobs that each take a run's string parameters and return text or an ordered map
 * describing what the project's chart helpers produced; the private constructor keeps the class
 * from being instantiated.
 */
public final class OrgChartJobs {
    /** The entity whose admin orgs the chart pages ask the permission service for. */
    public static final String ADMIN_ORG = "haos_adminorgdetail";

    /** The maximum level of the left tree's custom filter for the current run, or null for none. */
    private static String treeMaxLevel;

    /**
     * Left empty because the class only holds static methods and the static treeMaxLevel field.
     */
    private OrgChartJobs() {
    }

    /** The org chart page's search: the default one on the date, with the org types, relation type and show level a run gives. */
    static SearchChartData chartSearch(Map<String, Object> params) {
        // The date parameter is parsed by Store.parseDate, and every other setting below starts
        // from the default search on that date.
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate((String) params.get("date")));
        if (params.containsKey("types")) {
            // The types string is split on commas with no trimming, so "1010,1020" gives ["1010",
            // "1020"] and " 1020" would keep its space; without the key the default search's types
            // stay.
            search.setAdminOrgTypes(Arrays.asList(((String) params.get("types")).split(",")));
        }
        // Only one relation type is set per run, "1010" unless coop is given, and orgChartTree
        // treats the list containing "1010" as the structure case.
        search.setCoopRelTypes(Collections.singletonList((String) params.getOrDefault("coop", "1010")));
        // Without a level parameter the default search's own show level is written back unchanged.
        search.setShowLevel((String) params.getOrDefault("level", search.getShowLevel()));
        return search;
    }

    /** J19a, J19b: the org chart tree under the root org, then the show fields of its cards in the chart style. */
    static Object chartTree(Map<String, Object> params, boolean cards) {
        // When the helper hands back a not-init node, only that node is described and no search,
        // permission or tree is built.
        OrgChartTreeNode notInit = OrgChartServiceHelper.getNotInitOrgNode();
        if (notInit != null) {
            return describe(notInit, "");
        }
        SearchChartData search = chartSearch(params);
        String project = (String) params.getOrDefault("project", "1010");
        AuthorizedOrgResultWithSub perm = AdminOrgDetailHelper.getOrgAuthWithSub(ADMIN_ORG);
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        // The root parameter must be a decimal org id; Long.parseLong throws NumberFormatException
        // when it is missing or not a number.
        OrgChartTreeNode root = orgChartTree(search, perm, project, Long.parseLong((String) params.get("root")), nodes);
        if (cards) {
            // orgChartTree adds only the nodes below the root, so the root is put first here so
            // that its card gets show fields as well.
            nodes.add(0, root);
            ChartStyle style = OrgChartServiceHelper.getChartStyleById((String) params.getOrDefault("style", "1001"));
            // With full permission the list stays empty; otherwise it holds the boid of each
            // struct row that the permission filter matches on the search date and project.
            List<Long> permOrgIds = perm.isHasAllOrgPerm() ? new ArrayList<>() : new HRBaseServiceHelper("haos_adminorgstruct")
                    .queryOriginalCollection("adminorg.boid boid", new QFilter[] {OrgChartServiceHelper.getPermOrgQFilter(perm, search.getDateField(), project)})
                    .stream().map(row -> row.getLong("boid")).collect(Collectors.toList());
            OrgChartServiceHelper.setShowFieldInfoToTreeNodes(nodes, style, root, search, project, permOrgIds);
        }
        // The result string holds the permission object's own string form, the level count the
        // helper computes for the root, and then the tree from describe.
        return "permission " + perm + ", " + OrgChartServiceHelper.calculateLevel(root) + " levels\n" + describe(root, "");
    }

    /**
     * The org chart page's tree: the root org's node with the permitted orgs below it down to the
     * show level, or along the search's cooperation relation, the org types not selected pruned;
     * the nodes left below the root are added to nodes.
     */
    public static OrgChartTreeNode orgChartTree(SearchChartData search, AuthorizedOrgResultWithSub perm, String project, long rootId,
                                                List<OrgChartTreeNode> nodes) {
        Date date = search.getDateField();
        // The project string must be numeric, since it is parsed to the long that the
        // structproject condition compares with.
        QFilter projectFilter = new QFilter("structproject", "=", Long.parseLong(project));
        // The root row is looked up with the same default date filter and project condition that
        // the rows below use.
        DynamicObject rootDyn = OrgChartServiceHelper.getRootDynByRootId(OrgChartServiceHelper.getDefaultFilter(date).and(projectFilter), rootId);
        List<Long> orgIdsWithoutSub = new ArrayList<>();
        List<String> structLongNumbers = new ArrayList<>();
        QFilter permFilter = null;
        // Only a limited permission fills orgIdsWithoutSub and structLongNumbers and builds
        // permFilter; with full permission both lists stay empty and permFilter stays null for the
        // query.
        if (!perm.isHasAllOrgPerm()) {
            OrgChartServiceHelper.getHisPermStructLongNumberLikeAndOutSub(perm, orgIdsWithoutSub, structLongNumbers, date, project);
            permFilter = OrgChartServiceHelper.getPermOrgQFilter(perm, date, project);
        }
        // Filters rows by date and project, then gets the level or relation conditions added below
        // before the query.
        QFilter rowFilter = OrgChartServiceHelper.getDefaultFilter(date).and(projectFilter);
        // The structure tree is used whenever the relation types include "1010"; any other list
        // follows cooperation relations from the root instead.
        boolean structure = search.getCoopRelTypes().contains("1010");
        Map<Long, Set<Long>> coopOrgIds = new HashMap<>();
        if (structure) {
            int rootLevel = rootDyn.getInt("level");
            // The helper takes the root's level and long number with the permission lists, the
            // default org classification, the search's orgs and the project, and returns the
            // levels to query.
            Set<Integer> levels = OrgChartServiceHelper.calculateQueryLevelsByRootOrg(rootLevel, rootDyn.getString("structlongnumber"), date,
                    orgIdsWithoutSub, structLongNumbers, Collections.singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID), false,
                    search.getOrgs(), project);
            // Levels at or below the show depth are dropped: with the root at level 2 and show
            // level "3", every level of 5 or more is removed.
            levels.removeIf(level -> level >= rootLevel + Integer.parseInt(search.getShowLevel()));
            // Rows are limited to the root's long number and to the remaining levels.
            rowFilter.and(OrgChartServiceHelper.getRealRootOrgStructLongNumberQFilter(rootDyn.getString("structlongnumber")))
                    .and(new QFilter("level", "in", levels));
        } else {
            Map<Long, Set<Long>> allCoopOrgIds = new HashMap<>();
            // Maps each org id to the cooperating team ids of its relations; the LinkedHashSet
            // keeps relation order and drops a repeated team.
            OrgChartServiceHelper.getAllCoopRelInfos(search.getCoopRelTypes(), date).forEach(relation -> allCoopOrgIds
                    .computeIfAbsent(relation.getLong("org.id"), org -> new LinkedHashSet<>()).add(relation.getLong("cooporgteam.id")));
            List<Long> coopRelNodeIds = new ArrayList<>();
            // Starting from rootId, the helper fills coopOrgIds with the links to build and
            // coopRelNodeIds with the org ids to query.
            OrgChartServiceHelper.findCoopOrgIds(allCoopOrgIds, coopOrgIds, coopRelNodeIds, rootId);
            // The root is excluded from the query because its row, rootDyn, is added separately
            // for the org type lookup.
            rowFilter.and(new QFilter("adminorg.boid", "in", coopRelNodeIds)).and(new QFilter("adminorg.boid", "!=", rootId));
        }
        DynamicObjectCollection rows = new HRBaseServiceHelper("haos_adminorgstruct").queryOriginalCollection("id,adminorg.id,"
                + "adminorg.number number,adminorg.boid,adminorg.org,adminorg.name name,adminorg.otclassify,structlongnumber,parentorg,isleaf,level",
                new QFilter[] {rowFilter, permFilter});
        // Keyed by adminorg.id; if two rows share an id, the later one is kept.
        Map<Long, DynamicObject> rowsById = new HashMap<>();
        rows.forEach(row -> rowsById.put(row.getLong("adminorg.id"), row));
        // A copy holds the rows plus the root so that org types are looked up for the root too,
        // while rows itself still leaves the root out of the built child nodes.
        DynamicObjectCollection orgRows = new DynamicObjectCollection();
        orgRows.addAll(rows);
        orgRows.add(rootDyn);
        Map<Long, ChartOrgInfo> orgInfos = OrgChartServiceHelper.getOrgTeamOrgType(orgRows, date);
        OrgChartTreeNode root = OrgChartServiceHelper.getRootTreeNode(rootDyn, orgInfos, true);
        List<OrgChartTreeNode> built = new ArrayList<>();
        if (structure) {
            // Each struct row becomes a node, and addChildNodes attaches the built nodes under the
            // root.
            rows.forEach(row -> built.add(OrgChartServiceHelper.wrapTreeNode(row, orgInfos)));
            OrgChartServiceHelper.addChildNodes(root, built);
        } else {
            OrgChartServiceHelper.buildCoopRelOrgTreeNode(coopOrgIds, orgInfos, rowsById, root, built);
        }
        OrgChartServiceHelper.findTreeNode(root, search, false);
        // The org ids of the permission with sub, passed with the root's parent admin org so the
        // helper can set each node's uphole flag.
        List<Long> permOrgIds = perm.getHasPermOrgsWithSub().stream().map(OrgSubInfo::getOrgId).collect(Collectors.toList());
        OrgChartServiceHelper.setNodeIsUphole(root, perm, permOrgIds,
                OrgChartServiceHelper.getAdminOrgOrg(OrgChartServiceHelper.getDefaultFilter(date), root.getParentid()), search);
        // Collected only after the uphole flags are set, so the caller's list sees the finished
        // nodes below the root.
        collect(root, nodes);
        return root;
    }

    /**
     * Adds the descendants depth first, each node before its children; the node passed in is not
     * added, a null child list counts as none, and each child is cast to OrgChartTreeNode.
     */
    private static void collect(TreeNode node, List<OrgChartTreeNode> nodes) {
        for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
            nodes.add((OrgChartTreeNode) child);
            collect(child, nodes);
        }
    }

    /** A chart node and the nodes below it, one a line. */
    static String describe(TreeNode node, String indent) {
        OrgChartTreeNode chartNode = (OrgChartTreeNode) node;
        StringBuilder text = new StringBuilder(indent).append(node.getText()).append(" [").append(node.getId())
                .append(chartNode.getOrgType() == null ? "" : ", type " + chartNode.getOrgType())
                .append(chartNode.getLevel() == 0 ? "" : ", level " + chartNode.getLevel())
                .append(chartNode.getIndex() == 0 ? "" : ", index " + chartNode.getIndex()).append(node.isLeaf() ? ", leaf" : "")
                .append(chartNode.getLabelPara() == null ? "" : ", label " + chartNode.getLabelPara())
                .append(chartNode.getIsUphole() == null ? "" : ", uphole " + chartNode.getIsUphole())
                .append(HRStringUtils.isEmpty(chartNode.getParentNodeId()) ? "" : " to " + chartNode.getParentNodeId()).append(']');
        if (chartNode.getShowFields() != null) {
            // The show fields are copied into a TreeMap so their keys print in sorted order from
            // run to run; that needs non-null keys that compare with each other.
            text.append(' ').append(new TreeMap<>(chartNode.getShowFields()));
        }
        text.append('\n');
        if (node.getChildren() != null) {
            // Each child level is indented two more spaces than its parent.
            node.getChildren().forEach(child -> text.append(describe(child, indent + "  ")));
        }
        return text.toString();
    }

    /** J19c: the chart styles the user may use and the best of them, a chart style with its cards, and a personal style. */
    static Object chartStyles(Map<String, Object> params) {
        // Insertion order keeps the result entries in the order they are put.
        Map<String, Object> result = new LinkedHashMap<>();
        // The ids of the chart styles allowed for the user's admin org permission and the card
        // permission constant, sorted by the TreeSet.
        Set<String> styleIds = new TreeSet<>(OrgChartServiceHelper.getChartStyleIds(AdminOrgDetailHelper.getOrgAuthWithSub(ADMIN_ORG),
                OrgChartConstants.ORG_CARDDISSION));
        result.put("permitted styles", styleIds);
        // The best style is chosen from the permitted styles alone; when none matches, "best
        // match" is stored as null.
        ChartStyle best = OrgChartServiceHelper.findBestMatchChartStyle(OrgChartServiceHelper.getChartStyles(styleIds),
                OrgChartServiceHelper.VIRTUALORG_CHARTSTYLE);
        result.put("best match", best == null ? null : best.getNumber() + " " + best.getName());
        String styleId = (String) params.getOrDefault("style", "1001");
        // Uses the private ChartStyle describe below, which gives null when no style has that id.
        result.put("style " + styleId, describe(OrgChartServiceHelper.getChartStyleById(styleId)));
        // The map's keys are sorted so the listing does not depend on map order.
        result.put("with the virtual-org style", new TreeSet<>(OrgChartServiceHelper.getChartStyleByIds(styleId).keySet()));
        // A run without the personal parameter passes null as the id; a null result is stored as
        // null.
        PersonalStyleData personal = OrgChartServiceHelper.getPersonalStyleById((String) params.get("personal"));
        result.put("personal style", personal == null ? null : personal.getId());
        return result;
    }

    /**
     * Lists the style's number and name, then each card with its dimension and its background,
     * border and top border colours, then each card field indented one level further.
     */
    private static String describe(ChartStyle style) {
        if (style == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(style.getNumber() + " " + style.getName());
        for (CardStyle card : style.getCardStyles()) {
            text.append("\n  card ").append(card.getName()).append(" of dimension ").append(card.getCarddimensionName()).append(", colours ")
                    .append(card.getBackgroundcolor()).append('/').append(card.getBordercolor()).append('/').append(card.getTopbordercolor());
            // A field shows its entity and field identifiers, the quoted text before and after
            // when present, its coordinates, and "bold" or "adapted" only when that flag equals 1.
            for (CardStyleField field : card.getCardStyleFields()) {
                text.append("\n    ").append(field.getName()).append(": ").append(field.getEntityidentifier()).append(' ')
                        .append(field.getFieldidentifier()).append(field.getBeforecontent() == null ? "" : " text before \"" + field.getBeforecontent() + '"')
                        .append(field.getAftercontent() == null ? "" : " text after \"" + field.getAftercontent() + '"').append(" at ").append(field.getXcoordinate())
                        .append(',').append(field.getYcoordinate()).append(field.getBold() == 1 ? " bold" : "")
                        .append(field.getContentadaptation() == 1 ? " adapted" : "")
                        .append(field.getSampledates() == null ? "" : " samples " + Arrays.asList(field.getSampledates()));
            }
        }
        return text.toString();
    }

    /**
     * J20: the chart page's filter-scheme events on a view with its two custom controls: the
     * schemes saved (save=name:root:types;... with the org types joined by ","), the one named or
     * numbered default=x set as the default, then the user's schemes read back and checked, those
     * named or numbered delete=x,y deleted (a name stands for the id of the user's scheme of that
     * name, as the page's list holds it), the data sent to the controls, and the filter panel's lists.
     */
    static Object filterSchemes(Map<String, Object> params) {
        // The chart page's form id, used both to save and to read back the user's schemes.
        String formId = "homs_orgchart_new";
        String project = (String) params.getOrDefault("project", "1010");
        String date = (String) params.get("date");
        // The view records the data sent to each control, which shown reads after each event.
        View view = new View().addControl(new CustomControl("customcontrolap1")).addControl(new CustomControl("customcontrolap"));
        // The struct project is put in the page cache under the key the page uses, beside the
        // view's controls.
        view.getPageCache().put("STRUCT_PROJECT_KEY", project);
        StringBuilder out = new StringBuilder();
        // Each entry of save must split into exactly three parts, for example "A:100:1010,1020" is
        // name A, root 100 and types 1010 and 1020; an empty save parameter gives one empty entry,
        // which is skipped.
        for (String save : ((String) params.getOrDefault("save", "")).split(";")) {
            String[] scheme = save.split(":");
            if (scheme.length == 3) {
                saveScheme(view, formId, scheme[0], scheme[1], date, scheme[2]);
                // Names longer than 100 characters are printed only as their length.
                out.append("\nsave ").append(scheme[0].length() > 100 ? scheme[0].length() + " characters" : scheme[0]).append(": ").append(shown(view));
            }
        }
        // Built after the saves so new schemes can be named, and before any delete, so later
        // lookups use this snapshot; if two schemes share a name, the later one wins.
        Map<String, String> schemeIds = new HashMap<>();
        OrgChartServiceHelper.getScheme(formId, RequestContext.get().getUserId(), false).forEach(scheme -> schemeIds.put(scheme.getSchemeName(), scheme.getId()));
        if (params.containsKey("default")) {
            // The default value is tried as a scheme name first and otherwise used as the scheme
            // id itself.
            String schemeId = schemeIds.getOrDefault(params.get("default"), (String) params.get("default"));
            CommonOrgChartServiceHelper.setDefaultScheme("{\"schemeId\": \"" + schemeId + "\", \"isDefault\": true}", view, formId);
            out.append("\ndefault ").append(params.get("default")).append(": ").append(shown(view));
        }
        // The saved schemes are read back with their filters for the project, and each is parsed
        // and checked against the user's admin org permission and the form's HR permission orgs.
        for (FilterScheme scheme : OrgChartServiceHelper.getSchemeWithFilter(formId, RequestContext.get().getUserId(), false, project)) {
            OrgChartQueryParam queryParam = OrgChartServiceHelper.analyzeScheme(scheme);
            String check = OrgChartServiceHelper.checkSchemeNew(OrgChartServiceHelper.getSchemeSearchChartData(queryParam),
                    queryParam.getCurrentOrgChartRootNodeId(), AdminOrgDetailHelper.getOrgAuthWithSub(ADMIN_ORG), OrgPermHelper.getHRPermOrg(formId), project);
            out.append("\nscheme ").append(scheme.getSchemeName()).append(scheme.isDefault() ? " (default)" : "").append(": root ")
                    .append(queryParam.getCurrentOrgChartRootNodeId()).append(", types ").append(queryParam.getAdminOrgTypes())
                    .append(", check \"").append(check).append('"');
        }
        // Names map to ids through the snapshot taken before deleting; empty entries, as from an
        // absent parameter or a trailing comma, are skipped.
        for (String delete : ((String) params.getOrDefault("delete", "")).split(",")) {
            if (!delete.isEmpty()) {
                CommonOrgChartServiceHelper.deleteScheme("{\"schemeId\": \"" + schemeIds.getOrDefault(delete, delete) + "\"}", view, formId);
                out.append("\ndelete ").append(delete).append(": ").append(shown(view));
            }
        }
        // Each list is printed as id and name pairs; getAdminOrgTypes is called once with null and
        // once with the single id 1040.
        out.append("\nadmin org types: ").append(names(OrgChartServiceHelper.getAdminOrgTypes(null)))
                .append(", of ids 1040: ").append(names(OrgChartServiceHelper.getAdminOrgTypes(Collections.singletonList(1040L))))
                .append("\norg classifications: ").append(names(OrgChartServiceHelper.getOtClassifys(null)))
                .append("\ncooperation relation types: ").append(names(OrgChartServiceHelper.getCoopRelTypes(null)))
                .append("\nstruct projects: ").append(names(OrgChartServiceHelper.getStructProjectTypes(false)))
                .append(", of all areas: ").append(names(OrgChartServiceHelper.getStructProjectTypes(true)));
        // The default search on the date is printed last, after all scheme events have run.
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate(date));
        return out.append("\ndefault search: types ").append(search.getAdminOrgTypes()).append(", relations ").append(search.getCoopRelTypes())
                .append(", level ").append(search.getShowLevel()).append(", orgs ").append(search.getOrgs()).toString();
    }

    /** The chart page saves a scheme: the panel's root and date to check, the query as the scheme's one condition row. */
    public static void saveScheme(View view, String formId, String name, String root, String date, String types) {
        // The panel carries the date and root that the save check reads, and the event carries the
        // scheme name with that panel.
        JSONObject panel = new JSONObject();
        panel.put("datefield", date);
        panel.put("currentOrgChartRootNodeId", root);
        JSONObject event = new JSONObject();
        event.put("schemeName", name);
        event.put("scheme", panel);
        // Apart from date, root and org types, every query setting is fixed: org 100000, relation
        // and classification 1010, show level 3 and chart style 1001.
        OrgChartQueryParam query = new OrgChartQueryParam();
        query.setQueryDate(date);
        query.setCurrentOrgChartRootNodeId(root);
        query.setOrgs(Collections.singletonList("100000"));
        query.setAdminOrgTypes(Arrays.asList(types.split(",")));
        query.setCoopRelTypes(Collections.singletonList("1010"));
        query.setTeamotclassify(Collections.singletonList("1010"));
        query.setShowLevel("3");
        query.setChartStyleId("1001");
        Map<String, Object> row = new HashMap<>();
        // The scheme's single condition row holds, under FieldName, a one-element mutable list
        // with the query serialized to JSON.
        row.put("FieldName", new ArrayList<>(Collections.singletonList(JSON.toJSONString(query))));
        Map<String, Object> scheme = new HashMap<>();
        scheme.put("schemeName", name);
        scheme.put("scheme", new ArrayList<>(Collections.singletonList(row)));
        CommonOrgChartServiceHelper.checkSchemeAndSendMessage(event, scheme, false, view, formId);
    }

    /** What the two custom controls were sent and what the view showed since the last call. */
    @SuppressWarnings("unchecked")
    private static String shown(View view) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"customcontrolap1", "customcontrolap"}) {
            // Removing data from the recorded map means the next call reports only data sent after
            // this one.
            Map<String, Object> data = (Map<String, Object>) view.getControl(key).getRecorded().remove("data");
            if (data != null) {
                // The casts take the schemes entry to be a list of FilterScheme and showScheme to
                // be a FilterScheme.
                text.append(key).append(' ').append(data.get("orgChart")).append(' ').append(data.get("code"))
                        .append(data.containsKey("schemes") ? " schemes " + ((List<FilterScheme>) data.get("schemes")).stream()
                                .map(scheme -> scheme.getSchemeName() + (scheme.isDefault() ? " (default)" : "")).collect(Collectors.toList()) : "")
                        .append(data.get("showScheme") == null ? "" : " showing " + ((FilterScheme) data.get("showScheme")).getSchemeName())
                        .append(data.containsKey("dateFormat") ? " date format " + data.get("dateFormat") : "").append("; ");
            }
        }
        text.append(view.getShown());
        // Cleared for the same reason, so each event's output holds only what it showed.
        view.getShown().clear();
        return text.toString();
    }

    private static List<String> names(List<JSONObject> items) {
        // Each item becomes its id string and name separated by a space.
        return items.stream().map(item -> item.getString("id") + " " + item.getString("name")).collect(Collectors.toList());
    }

    /**
     * J21: the position chart under the root position, by parent positions or along a reporting
     * relation type (with the business units of the user's part-time posts), down to level=n, with
     * its cards' fields.
     */
    static Object positionChart(Map<String, Object> params) {
        Date date = Store.parseDate((String) params.get("date"));
        // The position search is set on the date, with chart style 1002, relation type 1010 and
        // the default show level unless the run gives others.
        SearchChartData search = PositionRelationServiceHelper.getPositionSchemeSearchChartData(null);
        search.setDateField(date);
        search.setChartStyleId((String) params.getOrDefault("style", "1002"));
        search.setCoopRelTypes(Collections.singletonList((String) params.getOrDefault("coop", "1010")));
        search.setShowLevel((String) params.getOrDefault("level", search.getShowLevel()));
        // The permission comes from the admin org data permission service called through
        // HRMServiceHelper for the current user, and its result is cast to AuthorizedOrgResult.
        AuthorizedOrgResult perm = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgSet", new Object[] {RequestContext.get().getCurrUserId(), "", "haos_adminorgdetail", ""});
        // The root position is the row with that boid under the date filter; Long.valueOf throws
        // NumberFormatException when root is missing or not a number.
        QFilter rootFilter = OrgChartServiceHelper.getBaseCommonFilterWithDate(date).and(new QFilter("boid", "=", Long.valueOf((String) params.get("root"))));
        DynamicObject rootDy = new HRBaseServiceHelper("hbpm_positionhr").queryOne("id,boid,name,number,parent", rootFilter.toArray());
        // Only the first relation type decides: "1010" builds the tree by parent positions, and
        // any other type follows that reporting relation with the part-time business units passed
        // in.
        OrgChartTreeNode root = "1010".equals(search.getCoopRelTypes().get(0)) ? PositionRelationServiceHelper.getRootTreeNode(rootDy, search, perm)
                : PositionRelationServiceHelper.getRootTreeNodeByCooperationType(rootDy, search, perm, partTimeBusinessUnits(date));
        // The permission line shows "all orgs" for full permission and otherwise the permitted
        // orgs.
        return "permission " + (perm.isHasAllOrgPerm() ? "all orgs" : perm.getHasPermOrgs()) + "\n" + describe(root, "");
    }

    /** The business units of the user's part-time posts on the date, which the position chart page lets the user see. */
    private static Map<Long, Boolean> partTimeBusinessUnits(Date date) {
        // Matches the current user's posts that are not primary and whose start date is on or
        // before the date and end date on or after it.
        QFilter filter = new QFilter("employee.user", "=", RequestContext.get().getCurrUserId()).and("isprimary", "=", false)
                .and("startdate", "<=", date).and("enddate", ">=", date);
        Map<Long, Boolean> units = new HashMap<>();
        // Every org found maps to true, so a unit held through several posts appears once.
        QueryServiceHelper.query("hrpi_empposorgrel", "position.org", filter.toArray()).forEach(row -> units.put(row.getLong("position.org"), true));
        return units;
    }

    /** J27: the company names beside the left tree's orgs and beside each of orgs=a,b alone, and the tree's custom filter through its extension point. */
    static Object leftTreeNames(Map<String, Object> params) {
        Date date = Store.parseDate((String) params.get("date"));
        String project = (String) params.getOrDefault("project", "1010");
        String point = "kd.sdk.odc.homs.service.ITreeFilterService";
        // Set on every run, to null when maxlevel is absent, so a plugin registered by an earlier
        // run stops adding its filter.
        treeMaxLevel = (String) params.get("maxlevel");
        // The plugin is registered only when maxlevel is given and the extension point has no
        // plugin yet; later runs change only treeMaxLevel, which that plugin reads each time.
        if (params.containsKey("maxlevel") && PluginProxy.getPlugins(point).isEmpty()) {
            PluginProxy.register(point, new ITreeFilterServiceExtPlugin() {
                @Override
                public void beforeTreeBuildGetCustomFilter(TreeFilterServiceEventArgs args) {
                    if (treeMaxLevel != null) {
                        // The filter keeps the event's struct project and levels up to the
                        // maximum, for example level <= 3 for maxlevel "3".
                        args.setqFilter(new QFilter("structproject", "=", Long.parseLong(args.getStructProjectId()))
                                .and("level", "<=", Integer.parseInt(treeMaxLevel)));
                    }
                }
            });
        }
        // The boid of each current-version admin org, with duplicates dropped by the set.
        Set<Long> orgIds = QueryServiceHelper.query("haos_adminorgdetail", "boid", new QFilter("iscurrentversion", "=", "1").toArray())
                .stream().map(row -> row.getLong("boid")).collect(Collectors.toSet());
        Map<String, Object> result = new LinkedHashMap<>();
        // The names map is copied into a TreeMap so it prints ordered by key.
        result.put("company names", new TreeMap<>(ProxyUtils.getLeftTreeNodeNames(orgIds, date, project)));
        // Each non-empty org id is looked up on its own, alongside the full set above.
        for (String org : ((String) params.getOrDefault("orgs", "")).split(",")) {
            if (!org.isEmpty()) {
                result.put("name of " + org, ProxyUtils.getLeftTreeNodeName(Long.valueOf(org), date, project));
            }
        }
        // The custom filter for the project is stored as returned; when it is null the tree orgs
        // query is skipped.
        QFilter filter = ProxyUtils.getCustomFilter(project);
        result.put("custom filter", filter);
        if (filter != null) {
            // Lists the name of each admin org struct row that the custom filter matches, in query
            // order.
            result.put("tree orgs", QueryServiceHelper.query("haos_adminorgstruct", "adminorg.name name", filter.toArray()).stream()
                    .map(row -> row.getString("name")).collect(Collectors.toList()));
        }
        return result;
    }
}
