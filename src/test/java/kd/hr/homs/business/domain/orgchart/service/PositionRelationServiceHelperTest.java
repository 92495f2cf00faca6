/*
 * Checks how the position org chart is built, masked and date-filtered, using an in-memory store
 * filled from JSON fixtures. Before every test, `load` rebuilds the same state: the store is
 * cleared and reloaded, user 1 is current, `root` holds the position whose boid is 7004, and
 * `search` is dated 2024-06-01 with chart style 1002. Tree tests build a chart from `root` and
 * `search`, flatten it with `texts` into one string, and then read card fields off single nodes.
 * The last test loads a second fixture on top and calls the permission, masking, position-lookup
 * and date-filter helpers directly.
 */
package kd.hr.homs.business.domain.orgchart.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PositionRelationServiceHelperTest {
    /**
     * Only id, boid, name, number and parent are selected, so the chart helpers get a partial
     * record as their root.
     */
    private DynamicObject root;
    /**
     * Shared chart query that single tests narrow further, with relation types, orgs and so on,
     * before building a tree.
     */
    private SearchChartData search;

    @BeforeEach
    void load() {
        // Clearing first drops rows that an earlier test added with `loadJson`, such as the
        // part-time post, so every test starts from the fixture alone.
        Store.clear();
        Store.load("example/data/orgchart.json");
        RequestContext.get().setCurrUserId(1L);
        root = new HRBaseServiceHelper("hbpm_positionhr").queryOne("id,boid,name,number,parent", new QFilter("boid", "=", 7004L));
        // Built from null and then given a date, because the tree and person lookups below depend
        // on that date.
        search = PositionRelationServiceHelper.getPositionSchemeSearchChartData(null);
        search.setDateField(Store.parseDate("2024-06-01"));
        search.setChartStyleId("1002");
    }

    /**
     * Gives a node's text, then " (", each child's rendering followed by a space, then ")"; a node
     * whose children are null adds nothing. For example, A with leaf children B and C gives "A (B
     * C )". An empty child list would still give "A ()", so the expected strings show that the
     * leaves come back with null children.
     */
    private static String texts(TreeNode node) {
        return node.getText() + (node.getChildren() == null ? "" : node.getChildren().stream().map(PositionRelationServiceHelperTest::texts)
                .reduce(" (", (text, child) -> text + child + " ") + ")");
    }

    @Test
    void positionsLevelByLevelWithCardFieldsAndUpLink() {
        // `AuthorizedOrgResult` is given true and no org list, and every position then appears in
        // the tree.
        OrgChartTreeNode tree = PositionRelationServiceHelper.getRootTreeNode(root, search, new AuthorizedOrgResult(true, null));
        assertEquals("总经理 (研发经理 (工程师 ) 销售经理 (海外销售 ) )", texts(tree));
        // The root carries an up-link: flag "1" and the id 7000 of the node above it.
        assertEquals(Arrays.asList("1", "7000"), Arrays.asList(tree.getIsUphole(), tree.getParentNodeId()));
        Map<String, Object> engineer = ((OrgChartTreeNode) tree.getChildren().get(0).getChildren().get(0)).getShowFields();
        assertEquals(Arrays.asList("李四", 1, 2, 1, "工程师职位", "研发部"), Arrays.asList(engineer.get("personname"), engineer.get("personcount"),
                engineer.get("astaffcount"), engineer.get("holdstaff"), engineer.get("jobname"), engineer.get("adminorg.name")));
        // Two positions are counted on the root card, which is the number of its direct children
        // in the tree above.
        assertEquals(Arrays.asList("M3~M5", 2), Arrays.asList(tree.getShowFields().get("jobgraderang"), tree.getShowFields().get("positioncount")));
        // the 销售经理's holder also holds a part-time 工程师 post
        Store.loadJson("{\"hrpi_empposorgrel\": [{\"employee\": 5003, \"adminorg\": 100003, \"position\": 7002, \"isprimary\": false,"
                + " \"startdate\": \"2020-01-01\", \"enddate\": \"2999-12-31\"}]}");
        tree = PositionRelationServiceHelper.getRootTreeNode(root, search, new AuthorizedOrgResult(true, null));
        // After the non-primary relation is added, the 工程师 card counts two people instead of one,
        // so part-time holders are included in `personcount`.
        assertEquals(2, ((OrgChartTreeNode) tree.getChildren().get(0).getChildren().get(0)).getShowFields().get("personcount"));
    }

    @Test
    void reportingRelationTreeAndParentNotPermittedAndPartTimeBusinessUnits() {
        search.setCoopRelTypes(Collections.singletonList("1020"));
        search.setOrgs(Collections.singletonList("100000"));
        // False with an explicit list limits the tree to positions in orgs 100001, 100003 and
        // 100004.
        AuthorizedOrgResult perm = new AuthorizedOrgResult(false, Arrays.asList(100001L, 100003L, 100004L));
        OrgChartTreeNode tree = PositionRelationServiceHelper.getRootTreeNodeByCooperationType(root, search, perm, null);
        // With relation type 1020, org 100000 and that list, 研发经理 and 海外销售 are dropped, and 工程师
        // now hangs under 销售经理.
        assertEquals("总经理 (销售经理 (工程师 ) )", texts(tree));
        // When the parent is not permitted, there is no up-link: flag "0" and an empty parent id.
        assertEquals(Arrays.asList("0", ""), Arrays.asList(tree.getIsUphole(), tree.getParentNodeId()));
        // 海外销售 belongs to business unit 100010, which is not selected but holds one of the user's part-time posts
        assertEquals("总经理 (销售经理 (工程师 ) 海外销售 )", texts(PositionRelationServiceHelper.getRootTreeNodeByCooperationType(root, search, perm,
                Collections.singletonMap(100010L, true))));
    }

    @Test
    void permissionFlagsPeopleMaskedOrClearAndPositionOnADate() {
        // The second fixture is loaded over the first without clearing, and user 4 is made current
        // for the permission check.
        Store.load("example/data/chart-pages.json");
        RequestContext.get().setCurrUserId(4L);
        Map<String, Object> flags = new LinkedHashMap<>();
        PositionRelationServiceHelper.positionPermQuery(flags);
        // A `LinkedHashMap` keeps insertion order, so the two flags can be compared by position as
        // 1 and 0.
        assertEquals(Arrays.asList(1, 0), new ArrayList<>(flags.values()));
        Date day = search.getDateField();
        // Mode 0 with a null name looks up the holder of position 7002 on the date and returns the
        // name unmasked.
        assertEquals("李四", PositionRelationServiceHelper.getPersonDesensitizeValue("7002", null, 0, day));
        // Mode 1 masks each semicolon-separated name and keeps only its first character: "张三;李四"
        // becomes "张*;李*".
        assertEquals("张*;李*", PositionRelationServiceHelper.getPersonDesensitizeValue("7002", "张三;李四", 1, day));
        JSONObject position = PositionRelationServiceHelper.getPositionInfo("7003", day);
        assertEquals(Arrays.asList("7003", "销售经理", "7004"), Arrays.asList(position.get("id"), position.get("name"), position.get("parent")));
        Date before = Store.parseDate("2019-06-01");
        // On a date before 销售经理 takes effect, an empty object is returned rather than null.
        assertTrue(PositionRelationServiceHelper.getPositionInfo("7003", before).isEmpty());
        // The date filter keeps six position rows on 2024-06-01 and none on 2019-06-01.
        assertEquals(Arrays.asList(6, 0), Arrays.asList(Query.ids("hbpm_positionhr", PositionRelationServiceHelper.getDateFilterWithDate(day).toArray()).size(),
                Query.ids("hbpm_positionhr", PositionRelationServiceHelper.getDateFilterWithDate(before).toArray()).size()));
    }
}
