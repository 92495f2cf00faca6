/*
 * Drives the org cube view of a batch bill through a recording View. billView rebuilds the Store
 * and applies the view handling for the bill's status. showOrgCubeView then sends a tree to the
 * custom control, and flatten turns it into indented lines of name, change types, position and
 * person sums, and manager. Tests cover the common root, which of two leaders is shown, a partial
 * redraw after an info row, and the tip and return to list mode when a bill has no rows.
 */
package kd.hr.homs.business.domain.orgchart.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.Store;
import host.View;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.impl.AdminOrgBatchViewStrategyContext;
import kd.hr.homs.common.model.OrgCubeTreeNode;
import org.junit.jupiter.api.Test;

class AdminOrgMagicHelperTest {

    /**
     * Each call resets the Store, so every test starts from the same base and bill data whichever
     * bill it opens.
     */
    private static View billView(long billId) {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j18.json");
        View view = new View(new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(billId));
        AdminOrgBatchViewStrategyContext.handleViewElementByAuditStatus(view.getModel().getDataEntity().getString("billstatus"), view);
        return view;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sent(View view) {
        return (Map<String, Object>) view.getControl("customcontrolap").getRecorded().get("data");
    }

    /**
     * Depth-first walk that adds one space of indent per level. A node with null children is a
     * leaf, and the manager part is left out when no manager name is set.
     */
    private static void flatten(OrgCubeTreeNode node, String indent, List<String> lines) {
        lines.add(indent + node.getText() + " " + node.getChangeTypeList() + " " + node.getPositionSum() + "/" + node.getPersonSum()
                + (node.getManagerName() == null ? "" : " " + node.getManagerName()));
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> flatten(child, indent + " ", lines));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void cubeShowsTheChangedOrgsUnderTheirCommonRootWithTheirFiguresAndRedrawsAGrid() {
        View view = billView(9001L);
        // After init, the payload holds the root node, a showLevel of 3 that matches the three
        // levels of the tree, and isEdit true. The root id is also cached on the page.
        AdminOrgMagicHelper.showOrgCubeView(view, 0L, "init", "init");
        List<String> tree = new ArrayList<>();
        flatten((OrgCubeTreeNode) sent(view).get("data"), "", tree);
        assertEquals(List.of("集团 [] 0/0", " 华东公司 [] 2/2 王芳", "  数据部 [add] 0/0", "  财务部 [parent] 1/1 张伟", "  上海分部 [disable] 0/0",
                " 研发院 [info] 1/1"), tree);
        assertEquals(3, sent(view).get("showLevel"));
        assertEquals(true, sent(view).get("isEdit"));
        assertEquals("100100", view.getPageCache().get("rootNodeId"));
        long infoRow = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity_info").get(0).getLong("id");
        // Redrawing with the id of the first info row sends a list of nodes instead of a tree,
        // headed by that row's org.
        AdminOrgMagicHelper.refreshPartOfView(view, Collections.singletonList(infoRow), "info_chg", "update");
        assertEquals("研发院", ((List<OrgCubeTreeNode>) sent(view).get("data")).get(0).getText());
    }

    @Test
    void rootWorkedOutFromChangesUnderSiblingParentsIsTheirCommonParent() {
        // the parents 华东公司 (100000!100001) and 研发中心 (100000!100003) share only whole segment 100000
        View view = billView(9011L);
        AdminOrgMagicHelper.showOrgCubeView(view, 0L, "init", "init");
        List<String> tree = new ArrayList<>();
        flatten((OrgCubeTreeNode) sent(view).get("data"), "", tree);
        assertEquals(List.of("集团 [] 0/0", " 华东公司 [] 2/2 王芳", "  上海公司 [info] 0/0", " 研发中心 [] 1/1", "  财务部 [parent] 1/1 张伟"), tree);
    }

    @Test
    void ofTwoLeadersTheOneWithTheLowerNumberIsShown() {
        View view = billView(9011L);
        // Adds a second primary position holder for org 100001, so the cube has two leaders to
        // choose from; the assertion shows the previously shown leader remains.
        Store.loadJson("{\"hrpi_empposorgrel\": [{\"id\": 150002, \"employee\": 140002, \"adminorg\": 100001, \"position\": 130001, \"isprimary\": true,"
                + " \"isdeleted\": false, \"startdate\": \"2018-01-01\", \"enddate\": \"2999-12-31\"}]}");
        AdminOrgMagicHelper.showOrgCubeView(view, 0L, "init", "init");
        assertEquals("王芳", ((OrgCubeTreeNode) sent(view).get("data")).getChildren().get(0).getManagerName());
    }

    @Test
    void billWithoutRowsShowsTheTipAndReturnsToTheList() {
        View view = billView(9002L);
        AdminOrgMagicHelper.showOrgCubeView(view, 0L, "init", "init");
        // With no rows, the helper shows a tip, marks the page as back in list mode and records
        // the base info panel as not collapsed.
        assertEquals(Collections.singletonList("tip: 图形化检查需要至少添加一条组织调整记录，请修改。"), view.getShown());
        assertEquals("1", view.getPageCache().get("isList"));
        assertEquals(Collections.singletonMap("collapse", false), view.getControl("fs_baseinfo").getRecorded());
    }
}
