/*
 * Exercises AdminOrgBatchChartBaseHelper on batch-change bills loaded into the Store, with pages
 * built as View objects. The tests cover the org cube nodes and merge checks, which page a button
 * opens, the merge page data, and the change rows a bill holds per org. A row's mergesplitstatus
 * tells its state: "2" rows survive every drop, while "0" and "1" rows are promoted or dropped by
 * the helper's save, undo and cancel calls.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.Store;
import host.View;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.model.OrgCubeTreeNode;
import org.junit.jupiter.api.Test;

class AdminOrgBatchChartBaseHelperTest {

    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ORGS = new HRBaseServiceHelper("haos_adminorgdetail");
    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("homs_batchorgentity");

    /**
     * Clearing first means each test sees only the named data sets under example/data.
     */
    private static void load(String... dataSets) {
        Store.clear();
        Arrays.stream(dataSets).forEach(dataSet -> Store.load("example/data/" + dataSet + ".json"));
    }

    /** The bill's stored rows by org: their statuses. */
    private static Map<Long, List<String>> staged() {
        // Groups every change row of bill 9004 by admin org id, keeping their statuses, so a test
        // can count an org's rows and their states.
        return Arrays.stream(ROWS.loadDynamicObjectArray(new QFilter("billid", "=", 9004L).toArray())).collect(Collectors.groupingBy(
                row -> row.getLong("adminorg.id"), Collectors.mapping(row -> row.getString("mergesplitstatus"), Collectors.toList())));
    }

    /**
     * Builds a new change row for the org with the bill's management org; buildDisableEntityDy
     * fills it as a disable row of the bill, and staged() later finds it stored.
     */
    private static void stageDisable(DynamicObject bill, long orgId) {
        DynamicObject disable = ROWS.generateEmptyDynamicObject();
        disable.set("adminorg", ORGS.loadOne(orgId));
        disable.set("org", bill.get("org"));
        AdminOrgBatchChartBaseHelper.buildDisableEntityDy(disable, bill.getLong("id"));
    }

    @Test
    void rowsWaitingToBeSavedNameTheirOrgsInCubeNodesAndMergeMessages() {
        load("batch-base", "j16");
        // A bill 9001 row for org 100101 with status "0"; the cube node below takes its text from
        // this row's name.
        Store.loadJson("{\"homs_batchorgentity\": [{\"billid\": 9001, \"adminorg\": 100101, \"changetype\": 1030, \"name\": \"华东大区\","
                + " \"mergesplitstatus\": \"0\"}]}");
        View view = new View(BILLS.loadOne(9001L));
        List<DynamicObject> picked = Arrays.asList(ORGS.loadOne(100101L), ORGS.loadOne(100104L));
        // Each node's change type names its source: info for the row just loaded, parent for
        // 100104.
        assertEquals(Arrays.asList("华东大区 info", "财务部 parent"), AdminOrgBatchChartBaseHelper.getOrgNodes(picked, view).stream()
                .map(node -> node.getText() + " " + node.getChangeType()).collect(Collectors.toList()));
        // 华东公司 is also in bill 9002, which is being approved
        assertEquals(Collections.singletonList("华东大区存在其他在途调整，不可操作“合并组织”。"), AdminOrgBatchChartBaseHelper.checkMergeOrg(
                view.getModel().getDataEntity(), new HashSet<>(Collections.singletonList(100101L)), 0L, 0L));
        // a to-delete marker beside the row to save
        AdminOrgBatchChartBaseHelper.addToDeleteData(9001L, 100101L);
        // The same message comes back after the marker is added, so a to-delete marker does not
        // lift the conflict with bill 9002.
        assertEquals(Collections.singletonList("华东大区存在其他在途调整，不可操作“合并组织”。"), AdminOrgBatchChartBaseHelper.checkMergeOrg(
                view.getModel().getDataEntity(), new HashSet<>(Collections.singletonList(100101L)), 0L, 0L));
    }

    @Test
    void buttonsOpenThePageOfTheGridThatHoldsTheOrgAndOnlyToViewOnADoneBill() {
        load("batch-base", "j12");
        View view = new View(BILLS.loadOne(9004L));
        // openAddOrgPage returns null here and removes lastTimeAddEntryId from the page cache.
        view.getPageCache().put("lastTimeAddEntryId", "9421");
        assertNull(AdminOrgBatchChartBaseHelper.openAddOrgPage(view, "plugin", new ClosedCallBackEvent("type", null), null));
        assertNull(view.getPageCache().get("lastTimeAddEntryId"));
        // showPageWithEntry opens the form of the grid whose row names the org: 100026 add row
        // 9421, 100113 info row 9402, 100104 parent row 9401, and 100128, with no row, a new info
        // page.
        assertEquals(Arrays.asList("homs_batchorgentityadd 9421 add_org", "homs_batchorgentityinfo 9402 add_orgInfo",
                "homs_batchorgentityparent 9401 entryentity_parent", "homs_batchorgentityinfo null add_orgInfo"), Stream.of(100026L, 100113L, 100104L, 100128L)
                .map(org -> AdminOrgBatchChartBaseHelper.showPageWithEntry(org, view, "plugin", null))
                .map(page -> page.getFormId() + " " + page.getPkId() + " " + page.getCloseCallBack().getActionId()).collect(Collectors.toList()));
        DynamicObject done = BILLS.loadOne(9004L);
        done.set("billstatus", "C");
        View doneView = new View(done);
        // Opens the split page of org 100124 on the open bill and on a copy set to billstatus C.
        for (View bill : new View[] {view, doneView}) {
            AdminOrgBatchChartBaseHelper.openSplit(null, 100124L, bill, new CloseCallBack("plugin", "org_split"));
        }
        // The open bill's page gets no status, while the bill in status C opens it only to view.
        assertNull(((FormShowParameter) view.getShown().get(0)).getStatus());
        assertEquals(OperationStatus.VIEW, ((FormShowParameter) doneView.getShown().get(0)).getStatus());
    }

    @Test
    void mergePageCubeSetsOrgsBeingDisabledApartFromThoseThatStay() {
        load("batch-base", "j12");
        Store.loadJson("{\"homs_batchorgentity\": [{\"billid\": 9004, \"adminorg\": 100122, \"changetype\": 1040, \"name\": \"测试二部\","
                + " \"mergesplitstatus\": \"0\"}]}");
        View page = new View().setParentView(new View(BILLS.loadOne(9004L))).addControl(new CustomControl("customcontrolap"));
        AdminOrgBatchChartBaseHelper.initOrgMerge(Arrays.asList(ORGS.loadOne(100121L), ORGS.loadOne(100122L)), ORGS.loadOne(100123L), page, "init");
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) page.getControl("customcontrolap").getRecorded().get("data")).get("data");
        for (String group : new String[] {"reservedAfterMerge", "disableAfterMerge"}) {
            @SuppressWarnings("unchecked")
            List<OrgCubeTreeNode> nodes = (List<OrgCubeTreeNode>) data.get(group);
            // 100121 stays with no change type, while 100122, which has the extra row loaded
            // above, is listed to be disabled with change type disable.
            assertEquals(group.startsWith("reserved") ? "测试一部" : "测试二部 disable", nodes.stream()
                    .map(node -> node.getText() + (node.getChangeType() == null ? "" : " " + node.getChangeType())).collect(Collectors.joining()));
        }
        assertEquals("测试部", ((OrgCubeTreeNode) data.get("targetOrg")).getText());
    }

    @Test
    void okPromotesTheStagedRowsAndDropsEveryRowOfTheOrgsMarkedToDelete() {
        load("batch-base", "j12");
        DynamicObject bill = BILLS.loadOne(9004L);
        stageDisable(bill, 100128L);
        AdminOrgBatchChartBaseHelper.addToDeleteData(9004L, 100121L);
        assertNotNull(AdminOrgBatchChartBaseHelper.getTeBeSaveDataByOrgId(9004L, 100128L, "id"));
        assertEquals(3, AdminOrgBatchChartBaseHelper.getEntryCol(9004L, null, "id", Arrays.asList("0", "1")).size());
        Set<Long> toSave = new HashSet<>();
        Set<Long> toDelete = new HashSet<>();
        // 100128 lands in both sets and ends with one "2" row; 100105 is also deleted though only
        // 100121 was marked here, and both lose every row.
        AdminOrgBatchChartBaseHelper.dealUnSaveAndDeleteData(9004L, toSave, toDelete);
        assertEquals(Collections.singleton(100128L), toSave);
        assertEquals(new HashSet<>(Arrays.asList(100128L, 100121L, 100105L)), toDelete);
        assertEquals(Collections.singletonList("2"), staged().get(100128L));
        assertFalse(staged().containsKey(100121L));
        assertFalse(staged().containsKey(100105L));
    }

    @Test
    void undoAndCancelDropOnlyTheStagedRowsOfTheirKind() {
        load("batch-base", "j12");
        DynamicObject bill = BILLS.loadOne(9004L);
        // existStopOrg is true for 100102 until addToDeleteDataList marks it with 100121.
        assertTrue(AdminOrgBatchChartBaseHelper.existStopOrg(bill, 100102L));
        AdminOrgBatchChartBaseHelper.addToDeleteDataList(9004L, Arrays.asList(100121L, 100102L));
        assertFalse(AdminOrgBatchChartBaseHelper.existStopOrg(bill, 100102L));
        stageDisable(bill, 100124L);
        // Both calls drop only rows not yet "2": 100124 keeps its two "2" rows and 100121 its one.
        AdminOrgBatchChartBaseHelper.deleteTobeAddEntity(9004L, Collections.singleton(100124L));
        AdminOrgBatchChartBaseHelper.deleteToDeleteEntity(9004L, 100121L);
        assertEquals(Arrays.asList("2", "2"), staged().get(100124L));
        assertEquals(Collections.singletonList("2"), staged().get(100121L));
        stageDisable(bill, 100124L);
        // The second staged row for 100124 goes too, and no "0" or "1" row is left in the bill.
        AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(9004L, Arrays.asList(100124L, 100105L, 100102L));
        assertEquals(Arrays.asList("2", "2"), staged().get(100124L));
        assertEquals(0, AdminOrgBatchChartBaseHelper.getEntryCol(9004L, null, "id", Arrays.asList("0", "1")).size());
    }
}
