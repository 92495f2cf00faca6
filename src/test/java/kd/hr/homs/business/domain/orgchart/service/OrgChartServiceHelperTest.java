/*
 * Tests the tree building, card fields, chart styles, permissions, filter defaults and struct
 * number helpers of the org chart service. Each test loads the orgchart fixture fresh as user 1.
 * Trees are built through OrgChartJobs.orgChartTree with the admin org permission set, struct
 * project 1010 and root 100000. That call also fills the passed list with the nodes below the
 * root, and later calls fill card fields into those nodes or sort and rename them. Single tests
 * layer on extra fixtures or inline JSON to add future data, a count cap, card styles or page
 * data.
 */
package kd.hr.homs.business.domain.orgchart.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;

import example.OrgChartJobs;
import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.ChartStyle;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OrgChartServiceHelperTest {

    @BeforeEach
    void load() {
        Store.clear();
        Store.load("example/data/orgchart.json");
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Returns the root, while the passed list receives every node below it.
     */
    private static OrgChartTreeNode tree(SearchChartData search, List<OrgChartTreeNode> nodes) {
        return OrgChartJobs.orgChartTree(search, AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG), "1010", 100000L, nodes);
    }

    /**
     * Null children count as an empty list, so leaf nodes compare as having no children.
     */
    private static List<String> texts(List<? extends TreeNode> nodes) {
        return nodes == null ? Collections.emptyList() : nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void treeBelowRootInIndexOrderDownToShowLevel() {
        // Children come out in index order. The east company sits at level 2 with a leaf as its
        // first child, the tree spans three levels, and the root reports 0 for isUphole.
        OrgChartTreeNode root = tree(OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01")), new ArrayList<>());
        assertEquals(Arrays.asList("华南公司", "华东公司"), texts(root.getChildren()));
        OrgChartTreeNode east = (OrgChartTreeNode) root.getChildren().get(1);
        assertEquals(Arrays.asList("研发部", "销售部"), texts(east.getChildren()));
        assertEquals(2, east.getLevel());
        assertTrue(east.getChildren().get(0).isLeaf());
        assertEquals(3, OrgChartServiceHelper.calculateLevel(root));
        assertEquals("0", root.getIsUphole());
    }

    @Test
    void versionToBeEffectiveOnTheChartsDateIsShown() {
        // With the future fixture loaded and a later chart date, the east company's second child
        // is shown with that date's name, type 1030 and index 3.
        Store.load("example/data/j19a-future.json");
        OrgChartTreeNode root = tree(OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2027-03-01")), new ArrayList<>());
        OrgChartTreeNode renamed = (OrgChartTreeNode) root.getChildren().get(1).getChildren().get(1);
        assertEquals(Arrays.asList("营销中心", "1030", 3L), Arrays.asList(renamed.getText(), renamed.getOrgType(), renamed.getIndex()));
    }

    @Test
    void limitedUserSeesPermittedSubtreeAndSingleOrg() {
        // User 2 still sees both companies, but the south company becomes a leaf while the east
        // company keeps its two departments.
        RequestContext.get().setCurrUserId(2L);
        OrgChartTreeNode root = tree(OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01")), new ArrayList<>());
        assertEquals(Arrays.asList("华南公司", "华东公司"), texts(root.getChildren()));
        assertTrue(root.getChildren().get(0).isLeaf());
        assertEquals(Arrays.asList("研发部", "销售部"), texts(root.getChildren().get(1).getChildren()));
    }

    @Test
    void orgTypesNotSelectedArePrunedButVirtualOrgsStay() {
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01"));
        // Keeping only types 1010 and 1030 leaves a single child under the south company.
        search.setAdminOrgTypes(Arrays.asList("1010", "1030"));
        OrgChartTreeNode root = tree(search, new ArrayList<>());
        assertEquals(Collections.singletonList("创新小组"), texts(root.getChildren().get(0).getChildren()));
    }

    @Test
    void cooperationRelationTreeAndLevelCap() {
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01"));
        // Filtering by cooperation relation type 1020 gives a tree with 销售部 under the root and 质检组
        // under it.
        search.setCoopRelTypes(Collections.singletonList("1020"));
        OrgChartTreeNode root = tree(search, new ArrayList<>());
        assertEquals(Collections.singletonList("销售部"), texts(root.getChildren()));
        assertEquals(Collections.singletonList("质检组"), texts(root.getChildren().get(0).getChildren()));
        // With orgChartMaxOrgCount set to 5, the levels computed for root JT come out as the
        // single level 2.
        Store.loadJson("{\"haos_odcconfigparam\": [{\"number\": \"orgChartMaxOrgCount\", \"value\": \"5\"}]}");
        assertEquals(Collections.singleton(2), OrgChartServiceHelper.calculateQueryLevelsByRootOrg(1, "JT", Store.parseDate("2024-06-01"),
                new ArrayList<>(), new ArrayList<>(), null, false, null, "1010"));
    }

    @Test
    void missingRootOrgGivesNotInitialisedNode() {
        // The default fixture has a root org, so no not-initialised node is built. Without the
        // root, the node id is notInit followed by the root id.
        assertNull(OrgChartServiceHelper.getNotInitOrgNode());
        Store.clear();
        Store.load("example/data/orgchart-noroot.json");
        assertEquals("notInit100000", OrgChartServiceHelper.getNotInitOrgNode().getId());
    }

    @Test
    void cardFieldsFromEachSourceWithTotalsRolledUp() {
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01"));
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        OrgChartTreeNode root = tree(search, nodes);
        // The root is added to the list so its own card fields are filled along with those of the
        // other nodes.
        nodes.add(0, root);
        OrgChartServiceHelper.setShowFieldInfoToTreeNodes(nodes, OrgChartServiceHelper.getChartStyleById("1001"), root, search, "1010",
                new ArrayList<>());
        Map<String, Object> research = nodes.stream().filter(node -> "研发部".equals(node.getText())).findFirst().get().getShowFields();
        // The 研发部 fields come from several sources: person and staff counts, the child org count
        // as a Long, position name and count, the parent's name, the establishment date and the
        // virtual org flag as text.
        assertEquals(Arrays.asList(2, 3, 2, 1L, "研发经理", 2, "华东公司", "2015-01-01", "否"), Arrays.asList(research.get("personcount"),
                research.get("staffcount"), research.get("holdstaff"), research.get("orgcount"), research.get("positionname"),
                research.get("positioncount"), research.get("haos_adminorgstruct_parentorg.name"), research.get("establishmentdate"),
                research.get("isvirtualorg")));
        // The root gets totalpersoncount 4, against 2 for 研发部 alone, and an orgcount of 2.
        assertEquals(4, root.getShowFields().get("totalpersoncount"));
        assertEquals(2L, root.getShowFields().get("orgcount"));
        // a card that shows the child count alone
        Store.loadJson("{\"homs_cardstyle_new\": [{\"id\": 1102, \"carddimension\": 1010, \"enable\": \"1\", \"status\": \"C\", \"usage\": \"1\","
                + " \"cardentryentity\": [{\"cardcontentid\": 912}]}]}");
        // Refilling with style 1004 after card style 1102 is added leaves the root with orgcount
        // as its only field.
        OrgChartServiceHelper.setShowFieldInfoToTreeNodes(nodes, OrgChartServiceHelper.getChartStyleById("1004"), root, search, "1010",
                new ArrayList<>());
        assertEquals(Collections.singletonMap("orgcount", 2L), root.getShowFields());
    }

    @Test
    void chartStylesOfAllOrSomeOrgsAndBestMatch() {
        // User 1 may use four chart styles. User 2 gets only 1003 and 1005, and 1005 is the best
        // match for virtual orgs.
        assertEquals(new TreeSet<>(Arrays.asList("1001", "1003", "1004", "1005")),
                new TreeSet<>(OrgChartServiceHelper.getChartStyleIds(AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG), OrgChartConstants.ORG_CARDDISSION)));
        RequestContext.get().setCurrUserId(2L);
        Map<String, ChartStyle> styles = OrgChartServiceHelper.getChartStyles(
                OrgChartServiceHelper.getChartStyleIds(AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG), OrgChartConstants.ORG_CARDDISSION));
        assertEquals(new TreeSet<>(Arrays.asList("1003", "1005")), styles.keySet());
        assertEquals("1005", OrgChartServiceHelper.findBestMatchChartStyle(styles, OrgChartServiceHelper.VIRTUALORG_CHARTSTYLE).getId());
        // Style 1001 has 12 fields for card dimension 1010, and its second card field carries 成立于
        // as text before the value. Asking by 1001 also returns 1004, and an unknown id gives null
        // for both chart and personal styles.
        ChartStyle style = OrgChartServiceHelper.getChartStyleById("1001");
        assertEquals(12, style.getCarddimensionIdCardStyleMap().get("1010").getCardStyleFields().size());
        assertEquals("成立于", style.getCardStyles().get(0).getCardStyleFields().get(1).getBeforecontent());
        assertEquals(new TreeSet<>(Arrays.asList("1001", "1004")), OrgChartServiceHelper.getChartStyleByIds("1001").keySet());
        assertNull(OrgChartServiceHelper.getChartStyleById("999"));
        assertEquals("1301", OrgChartServiceHelper.getPersonalStyleById("1301").getId());
        assertNull(OrgChartServiceHelper.getPersonalStyleById("999"));
    }

    @Test
    void permissionFlagsMaskedFieldsAndEyePerUser() {
        Store.load("example/data/chart-pages.json");
        Map<String, Object> flags = new LinkedHashMap<>();
        // orgChartPermQuery fills three flags in insertion order: user 1 gets 1 for all three, and
        // user 4 gets 1 only for the first.
        OrgChartServiceHelper.orgChartPermQuery(flags);
        assertEquals(Arrays.asList(1, 1, 1), new ArrayList<>(flags.values()));
        // For the org card dimension only personname is masked. The eye shows for style 1001 but
        // not 1003 for user 1, and not at all for user 4, while dimension 1040 masks nothing.
        List<String> masked = OrgChartServiceHelper.getDesensitizeFields(OrgChartConstants.ORG_CARDDISSION);
        assertEquals(Collections.singletonList("personname"), masked);
        assertEquals("1", OrgChartServiceHelper.getIsShowEye(OrgChartServiceHelper.getChartStyleById("1001"), masked));
        assertEquals("0", OrgChartServiceHelper.getIsShowEye(OrgChartServiceHelper.getChartStyleById("1003"), masked));
        assertTrue(OrgChartServiceHelper.getDesensitizeFields(1040L).isEmpty());
        RequestContext.get().setCurrUserId(4L);
        OrgChartServiceHelper.orgChartPermQuery(flags);
        assertEquals(Arrays.asList(1, 0, 0), new ArrayList<>(flags.values()));
        assertEquals("0", OrgChartServiceHelper.getIsShowEye(OrgChartServiceHelper.getChartStyleById("1001"), masked));
    }

    @Test
    void filterPanelSchemesDefaultPerProjectAndExtraFilters() {
        Store.load("example/data/chart-pages.json");
        RequestContext.get().setCurrUserId(2L);
        // User 2 has no default scheme for project 1010, but scheme 1403 is the default for
        // project 1020.
        assertNull(OrgChartServiceHelper.getDefaultSchemeWithFilter("homs_orgchart_new", "2", "1010"));
        assertEquals("1403", OrgChartServiceHelper.getDefaultSchemeWithFilter("homs_orgchart_new", "2", "1020").getId());
        OrgChartQueryParam scheme = OrgChartServiceHelper.analyzeScheme(OrgChartServiceHelper.getDefaultScheme("homs_orgchart_new", "2"));
        // The default scheme's orgs are rendered as id, number and name rows.
        assertEquals("[100000 G 集团, 100010 OS 海外集团]", OrgChartServiceHelper.getListSelectedRowCollection(
                new JSONArray(new ArrayList<>(OrgChartServiceHelper.getOrgInfo(scheme.getOrgs())))).toString());
        List<ChartFilterConfig> configs = new ArrayList<>();
        // The two layer configs differ only in mustInput, and only the one with mustInput 1 gets
        // default extension values, 1601 and 1602.
        for (String mustInput : new String[] {"1", "0"}) {
            ChartFilterConfig config = new ChartFilterConfig();
            config.setNumber("layer" + mustInput);
            config.setType("1");
            config.setMustInput(mustInput);
            config.setMetaDataNumber("haos_adminorglayer");
            configs.add(config);
        }
        SearchChartData search = OrgChartServiceHelper.getNewDefaultSearchChartData(new Date(), configs);
        assertEquals(Collections.singletonMap("layer1", Arrays.asList("1601", "1602")), search.getExtSearchData());
        Date day = Store.parseDate("2024-06-01");
        // The core condition counts as changed when the date differs or the org lists differ in
        // content; a mere reordering with the same date does not count.
        assertFalse(OrgChartServiceHelper.coreQueryConditionIsChange(day, day, Arrays.asList("1", "2"), Arrays.asList("2", "1")));
        assertTrue(OrgChartServiceHelper.coreQueryConditionIsChange(day, new Date(), search.getOrgs(), search.getOrgs()));
        assertTrue(OrgChartServiceHelper.coreQueryConditionIsChange(day, day, Arrays.asList("1", "1"), Arrays.asList("1", "2")));
        assertTrue(OrgChartServiceHelper.isToday(new Date()) && !OrgChartServiceHelper.isToday(day));
    }

    @Test
    void companyNamesLevelCountsAndNearestShownAncestor() {
        Store.load("example/data/chart-pages.json");
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01"));
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        OrgChartTreeNode root = OrgChartJobs.orgChartTree(search, AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG), "1020", 100000L, nodes);
        // Under struct project 1020, the company name is appended in full-width brackets to the
        // nodes below it. Running the rename again on a renamed node does not add the suffix
        // twice.
        OrgChartServiceHelper.calculateName(nodes, search.getDateField(), "1020", true);
        assertEquals(Arrays.asList("华东公司", "研发部（华东公司）", "销售部（华东公司）"), texts(nodes));
        OrgChartServiceHelper.calculateName(nodes.subList(2, 3), search.getDateField(), "1010", true);
        assertEquals("销售部（华东公司）", nodes.get(2).getText());
        // For root CW under project 1020, type 1010 finds 1, 2 and 1 orgs on levels 2, 3 and 4.
        // Giving org 100001 with long number CW!HD!01 cuts level 3 to one.
        assertEquals(Map.of(2, 1L, 3, 2L, 4, 1L), OrgChartServiceHelper.getLevelAndOrgCountByRootOrg(1, "CW", search.getDateField(),
                new ArrayList<>(), new ArrayList<>(), Collections.singletonList(1010L), null, "1020"));
        assertEquals(Map.of(2, 1L, 3, 1L, 4, 1L), OrgChartServiceHelper.getLevelAndOrgCountByRootOrg(1, "CW", search.getDateField(),
                Collections.singletonList(100001L), Collections.singletonList("CW!HD!01"), null, null, "1020"));
        // The tree is shown on a page so findTopParentStructLongNumber can search its tree model:
        // CW!HD!01!01 maps to CW!HD!01, and CW maps to null.
        View page = new View();
        page.showTree(root);
        QFilter filter = OrgChartServiceHelper.getDefaultFilter(search.getDateField()).and("structproject", "=", 1020L);
        assertEquals("CW!HD!01", OrgChartServiceHelper.findTopParentStructLongNumber("CW!HD!01!01", page.getTreeModel(), filter));
        assertNull(OrgChartServiceHelper.findTopParentStructLongNumber("CW", page.getTreeModel(), filter));
        // Each long number gives its last segment, so CW!HD!01 gives 01 and CW!HD gives HD, while
        // CW! adds nothing.
        assertEquals(new TreeSet<>(Arrays.asList("01", "HD")), new TreeSet<>(OrgChartServiceHelper.getChildStructNumbers(Set.of("CW!HD!01", "CW!HD", "CW!"))));
    }

    @Test
    void cardFieldsWithoutChartStyleAndSortedNodes() {
        SearchChartData search = OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01"));
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        OrgChartTreeNode root = tree(search, nodes);
        // sortTreeNodes puts the six nodes below the root in this fixed order.
        assertEquals(Arrays.asList("华南公司", "质检组", "研发部", "创新小组", "华东公司", "销售部"), texts(OrgChartServiceHelper.sortTreeNodes(nodes)));
        nodes.add(0, root);
        // Without a chart style, fields are requested per source: detail fields, calculated counts
        // and person counts. The root gets its name, 2 child orgs, 0 own persons and 4 in total.
        OrgChartServiceHelper.setTreeNodeShowFieldsNew(Map.of("haos_adminorgdetail", new HashSet<>(Set.of("name")),
                "calculate_api", Set.of("orgcount"), "person_count_api", Set.of("personcount", "totalpersoncount")), nodes, root, search, "1010");
        assertEquals(Arrays.asList("集团总部", 2L, 0, 4), Arrays.asList(root.getShowFields().get("name"), root.getShowFields().get("orgcount"),
                root.getShowFields().get("personcount"), root.getShowFields().get("totalpersoncount")));
    }
}
