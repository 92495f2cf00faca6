/*
 * The example's chart-page and org-diff jobs J35-J39: what the chart pages, the batch-change bill's
 * operation plugin and the org-diff list hand the project's classes (operation logs, permissions
 * and masked names, the filter panel's extras, tree variants and the position search, temp orgs
 * taken into HR), played on the org data of the data sets.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;

import host.Query;
import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgchart.service.CommonOrgChartServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.PositionRelationServiceHelper;
import kd.hr.homs.business.domain.orgdifftemp.service.SynPlatform2HrHelper;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;

final class ChartPageJobs {
    private static final String ORG_CHART = "homs_orgchart_new";

    private ChartPageJobs() {
    }

    private static List<String> list(Map<String, Object> params, String name, String orElse) {
        String value = (String) params.getOrDefault(name, orElse);
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    /**
     * J35: the chart pages export their chart image (forms), the org chart page saves a personal
     * style and then updates it (personal), and the bill's discard fails; each writes its
     * operation log.
     */
    static Object operationLogs(Map<String, Object> params) {
        for (String form : list(params, "forms", "homs_orgchart_new,homs_projectchart,homs_positionrelation")) {
            CommonOrgChartServiceHelper.addChartExportOperateLog(form, "export");
        }
        DynamicObject style = new HRBaseServiceHelper("homs_personalstyle").loadOne(Long.valueOf((String) params.get("personal")));
        OrgChartServiceHelper.addOperateLog(style, 1);
        OrgChartServiceHelper.addOperateLog(style, 2);
        AdminOrgBatchChgHelper.addOperateLog("homs_orgbatchchgbill", "discard");
        return Query.ids("host_oplog", null).size() + " operation logs";
    }

    /**
     * J36: the chart pages ask which buttons the user may use, which card fields are masked and
     * whether the eye that shows them in clear is on; a card shows the people of a position, masked
     * where their name is a masked field, and where the eye is on and clicked, in clear. The term reminders are put on the page's
     * parameters when it loads them (termremain=1).
     */
    static Object permissionsAndMasks(Map<String, Object> params) {
        Map<String, Object> result = new LinkedHashMap<>();
        OrgChartServiceHelper.orgChartPermQuery(result);
        PositionRelationServiceHelper.positionPermQuery(result);
        List<String> fields = OrgChartServiceHelper.getDesensitizeFields(Long.parseLong((String) params.getOrDefault("dimension", "1010")));
        result.put("masked card fields", fields);
        String eye = OrgChartServiceHelper.getIsShowEye(OrgChartServiceHelper.getChartStyleById((String) params.getOrDefault("style", "1001")), fields);
        result.put("eye", eye);
        String position = (String) params.get("position");
        Date date = Store.parseDate((String) params.get("date"));
        Object names = PositionRelationServiceHelper.getPersonDesensitizeValue(position, null, 0, date);
        int masked = fields.contains("personname") ? 1 : 0;
        result.put("people shown", PositionRelationServiceHelper.getPersonDesensitizeValue(position, (String) names, masked, date));
        if ("1".equals(eye)) {
            result.put("eye clicked", PositionRelationServiceHelper.getPersonDesensitizeValue(position, null, 0, date));
        }
        Map<String, Object> showParams = new HashMap<>();
        CommonOrgChartServiceHelper.setTermRemaning(showParams, (String) params.getOrDefault("termremain", "1"));
        result.put("term reminders", showParams.isEmpty() ? "none" : new TreeSet<>(((Map<?, ?>) showParams.get("termRemain")).keySet()));
        return result;
    }

    /**
     * J37: for each of the user's saved schemes, what the filter panel builds from it: the
     * business-unit picker with the scheme's units selected, the org and scheme filters, whether
     * its date is today and whether its date or units differ from the default search; then the
     * default scheme of the structure project, and the default search with the extra filters
     * (extras=number:entity:mustinput,...) preset.
     */
    static Object filterPanel(Map<String, Object> params) {
        String project = (String) params.getOrDefault("project", "1010");
        String userId = RequestContext.get().getUserId();
        List<ChartFilterConfig> configs = OrgChartServiceHelper.getChartFilterConfigList();
        for (String extra : list(params, "extras", "")) {
            String[] parts = extra.split(":");
            ChartFilterConfig config = new ChartFilterConfig();
            config.setNumber(parts[0]);
            config.setIdentifier(parts[0]);
            config.setType("1");
            config.setMetaDataNumber(parts[1]);
            config.setMustInput(parts[2]);
            configs.add(config);
        }
        SearchChartData defaults = OrgChartServiceHelper.getNewDefaultSearchChartData(new Date(), configs);
        StringBuilder out = new StringBuilder();
        for (FilterScheme scheme : OrgChartServiceHelper.getScheme(ORG_CHART, userId, false)) {
            OrgChartQueryParam query = OrgChartServiceHelper.analyzeScheme(scheme);
            Date date = OrgChartServiceHelper.getQueryDate(query);
            ListShowParameter picker = OrgChartServiceHelper.getListShowParameter("bos_org", "bos_listf7",
                    new QFilter("id", "in", OrgChartServiceHelper.getDefaultOrg()), "number");
            out.append("\nscheme ").append(scheme.getSchemeName()).append(scheme.isDefault() ? " (default)" : "")
                    .append(":\n  picker ").append(picker.getBillFormId()).append(' ').append(picker).append(" filter ")
                    .append(picker.getListFilterParameter().getFilter()).append(" selected ")
                    .append(OrgChartServiceHelper.getListSelectedRowCollection(new JSONArray(new ArrayList<>(OrgChartServiceHelper.getOrgInfo(query.getOrgs())))))
                    .append("\n  org filter ").append(OrgChartServiceHelper.getOrgFilter(query.getOrgs()))
                    .append("\n  scheme filter ").append(OrgChartServiceHelper.getSchemeFilter(query, null))
                    .append("\n  today ").append(OrgChartServiceHelper.isToday(date)).append(", changed from the default search ")
                    .append(OrgChartServiceHelper.coreQueryConditionIsChange(date, defaults.getDateField(), query.getOrgs(), defaults.getOrgs()));
        }
        FilterScheme defaultScheme = OrgChartServiceHelper.getDefaultSchemeWithFilter(ORG_CHART, userId, project);
        return out.append("\ndefault scheme of project ").append(project).append(": ").append(defaultScheme == null ? null : defaultScheme.getSchemeName())
                .append("\ndefault search: types ").append(defaults.getAdminOrgTypes()).append(", relations ").append(defaults.getCoopRelTypes())
                .append(", level ").append(defaults.getShowLevel()).append(", orgs ").append(defaults.getOrgs())
                .append(", extra ").append(new TreeMap<>(defaults.getExtSearchData())).toString();
    }

    /**
     * J38, part=tree: the org chart tree under the root (as J19a builds it) with the companies
     * beside its names, the placeholder of a date without a parent, the orgs per level under the
     * root, the nodes in index order, the nearest shown ancestor of an org (locate) in the page's
     * tree and the struct numbers below it, card fields (fields=source:field;field,...) without a
     * chart style, the long numbers of some orgs (orgs), day comparisons and the system parameter
     * of all cooperation orgs. part=position: a position's info on the date and the positions in
     * effect then.
     */
    static Object chartVariants(Map<String, Object> params) {
        Date date = Store.parseDate((String) params.get("date"));
        Map<String, Object> result = new LinkedHashMap<>();
        if ("position".equals(params.get("part"))) {
            result.put("position", PositionRelationServiceHelper.getPositionInfo((String) params.get("position"), date));
            result.put("positions in effect", Arrays.stream(new HRBaseServiceHelper("hbpm_positionhr").query("name",
                    PositionRelationServiceHelper.getDateFilterWithDate(date).toArray(), "number")).map(row -> row.getString("name"))
                    .collect(Collectors.toList()));
            return result;
        }
        String project = (String) params.getOrDefault("project", "1010");
        SearchChartData search = OrgChartJobs.chartSearch(params);
        AuthorizedOrgResultWithSub perm = AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG);
        long rootId = Long.parseLong((String) params.get("root"));
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        OrgChartTreeNode root = OrgChartJobs.orgChartTree(search, perm, project, rootId, nodes);
        OrgChartServiceHelper.calculateName(nodes, date, project, true);
        result.put("names", nodes.stream().map(TreeNode::getText).collect(Collectors.toList()));
        result.put("virtual node", OrgChartJobs.describe(OrgChartServiceHelper.getVirtualNode(), "").trim());
        QFilter structFilter = OrgChartServiceHelper.getDefaultFilter(date).and(new QFilter("structproject", "=", Long.parseLong(project)));
        DynamicObject rootDyn = OrgChartServiceHelper.getRootDynByRootId(structFilter, rootId);
        List<Long> withoutSub = new ArrayList<>();
        List<String> withSub = new ArrayList<>();
        if (!perm.isHasAllOrgPerm()) {
            OrgChartServiceHelper.getHisPermStructLongNumberLikeAndOutSub(perm, withoutSub, withSub, date, project);
        }
        result.put("orgs per level", OrgChartServiceHelper.getLevelAndOrgCountByRootOrg(rootDyn.getInt("level"), rootDyn.getString("structlongnumber"),
                date, withoutSub, withSub, Collections.singletonList(OrgChartConstants.DEFAULT_OTCCLASSIFY_ID), search.getOrgs(), project));
        result.put("in index order", OrgChartServiceHelper.sortTreeNodes(nodes).stream().map(TreeNode::getText).collect(Collectors.toList()));
        if (params.containsKey("locate")) {
            View page = new View();
            page.showTree(root);
            DynamicObject target = OrgChartServiceHelper.getRootDynByRootId(structFilter, Long.valueOf((String) params.get("locate")));
            String shown = OrgChartServiceHelper.findTopParentStructLongNumber(target.getString("structlongnumber"), page.getTreeModel(), structFilter);
            Set<String> below = new TreeSet<>(OrgChartServiceHelper.getAllParentStructLongNumbers(target.getString("structlongnumber")));
            below.add(target.getString("structlongnumber"));
            below.removeIf(longNumber -> shown == null || longNumber.length() <= shown.length());
            result.put("nearest shown ancestor of " + params.get("locate"), shown + ", numbers below it " + OrgChartServiceHelper.getChildStructNumbers(below));
        }
        Map<String, Set<String>> fields = new HashMap<>();
        for (String source : list(params, "fields", "haos_adminorgdetail:name;establishmentdate,calculate_api:orgcount,person_count_api:personcount;totalpersoncount")) {
            fields.put(source.split(":")[0], new TreeSet<>(Arrays.asList(source.split(":")[1].split(";"))));
        }
        nodes.add(0, root);
        OrgChartServiceHelper.setTreeNodeShowFieldsNew(fields, nodes, root, search, project);
        result.put("card fields", nodes.stream().map(node -> node.getText() + " " + new TreeMap<>(node.getShowFields())).collect(Collectors.joining("\n  ", "\n  ", "")));
        List<Long> orgs = list(params, "orgs", String.valueOf(rootId)).stream().map(Long::valueOf).collect(Collectors.toList());
        result.put("long numbers of " + orgs, new TreeSet<>(CommonOrgChartServiceHelper.getOrgTeamStructLongNumber(orgs)));
        result.put("same day as today", CommonOrgChartServiceHelper.isSameDay((String) params.get("date"), new Date()));
        result.put("same day as the search", CommonOrgChartServiceHelper.isSameDay((String) params.get("date"), search.getDateField()));
        result.put("all cooperation orgs", SystemParamHelper.getChartAllCooperationOrgParameter());
        return result;
    }

    /**
     * J39: the sync of J2 writes the temp rows, then the org-diff list takes the chosen ones (orgs)
     * into HR, a change description typed on some of them (described) first: the temp and
     * structure rows are enabled and the admin orgs built level by level with their code-rule
     * entries, then saved a level at a time.
     */
    static Object takeOver(Map<String, Object> params) {
        SynPlatform2HrHelper.synTransfer(Integer.parseInt((String) params.getOrDefault("beforeDays", "3650")));
        Set<Long> ids = list(params, "orgs", "").stream().map(Long::valueOf).collect(Collectors.toCollection(TreeSet::new));
        DynamicObject[] temps = SynPlatform2HrHelper.loadTempOrgById(ids);
        List<String> described = list(params, "described", "");
        Arrays.stream(temps).filter(temp -> described.contains(temp.getString("id"))).forEach(temp -> temp.set("changedescription", "待核对"));
        SynPlatform2HrHelper.updateTmp(ids, temps);
        Map<String, String> codeRules = new TreeMap<>();
        StringBuilder out = new StringBuilder();
        for (List<DynamicObject> level : SynPlatform2HrHelper.buildEntityAndInsertAdminOrg(ids, temps, codeRules)) {
            out.append("\nlevel ").append(level.stream().map(org -> org.getString("name") + " under " + org.getString("parentorg.name")
                    + " from " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(org.getDate("bsed"))).collect(Collectors.toList()));
            new HRBaseServiceHelper("haos_adminorgdetail").save(level.toArray(new DynamicObject[0]));
        }
        return out.append("\ncode rules ").append(codeRules).toString();
    }
}
