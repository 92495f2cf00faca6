/*
 * Tests the batch bill form's services by playing back the form's own event sequence. Each test
 * resets the store from four data sets as user 1, then opens bill 9001 through open, which runs
 * before-bind and then after-bind. Field edits go through change, which sets the value and hands a
 * matching PropertyChangedArgs to the property-changed service. Message-box answers go through
 * answer, and closed child forms through the closed-callback service. Assertions read the grids
 * (entryentity_ plus a grid name), the stored rows and org versions, and the messages and forms
 * the view recorded as shown.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import host.Model;
import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminOrgBatchBillFormServicesTest {

    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("homs_batchorgentity");

    @BeforeEach
    void load() {
        Store.clear();
        for (String dataSet : new String[] {"batch-base", "batch-rows", "j12", "bill-form"}) {
            Store.load("example/data/" + dataSet + ".json");
        }
        RequestContext.get().setCurrUserId(1L);
    }

    private static View open(DynamicObject bill) {
        View view = new View(bill);
        // Before-bind runs before after-bind, matching the form's order; after-bind is what fills
        // the grids from the stored rows.
        new AdminOrgBatchBillBeforeBindDataService(view).beforeBindData(new EventObject(view));
        new AdminOrgBatchBillAfterBindDataService(view).afterBindData(new EventObject(view));
        return view;
    }

    private static DynamicObjectCollection rows(View view, String grid) {
        return view.getModel().getEntryEntity("entryentity_" + grid);
    }

    /**
     * Multi-select fields hold a collection per row, so they map to a list of the selected ids;
     * any other field maps to its long value.
     */
    private static List<Object> ids(DynamicObjectCollection rows, String field) {
        return rows.stream().map(row -> row.get(field) instanceof DynamicObjectCollection
                ? row.getDynamicObjectCollection(field).stream().map(org -> org.getLong("fbasedataid.id")).collect(Collectors.toList())
                : row.getLong(field)).collect(Collectors.toList());
    }

    /** The user sets a field of a grid row, and the form hands the change to the service. */
    private static void change(View view, String field, int row, Object value) {
        // The old value is read before setValue so the ChangeData carries both old and new values,
        // as the form's own event would.
        DynamicObject entry = ((Model) view.getModel()).entryOf(field).get(row);
        Object oldValue = entry.get(field);
        view.getModel().setValue(field, value, row);
        new AdminOrgBatchBillPropertyChangedService(view, new HashMap<>(), null).propertyChanged(new PropertyChangedArgs(
                view.getModel().getDataEntityType().findProperty(field), new ChangeData[] {new ChangeData(row, entry, oldValue, entry.get(field))}));
    }

    private static void answer(View view, String callBackId, MessageBoxResult result, String customValue) {
        // Stands in for closing a message box, with the callback id, the button pressed and any
        // custom value the box carried.
        new AdminOrgBatchBillConfirmCallBackService(view).confirmCallBack(new MessageBoxClosedEvent(callBackId, result, customValue));
    }

    @Test
    void openingRebuildsTheGridsFromTheStoredRowsWithMergeAndSplitGroups() {
        View view = open(BILLS.loadOne(9001L));
        // Rows 9101 and 9106 go to the add grid and rows 9103 and 9105 to the info grid.
        assertEquals(Arrays.asList(9101L, 9106L), ids(rows(view, "add"), "id"));
        assertEquals(Arrays.asList(9103L, 9105L), ids(rows(view, "info"), "id"));
        assertEquals("集团_华东大区", rows(view, "parent").get(0).getString("parent_parentorg_name"));
        // The merge and split grids each hold one group, with that group's orgs in one
        // multi-select field.
        assertEquals(Collections.singletonList(Arrays.asList(100121L, 100122L)), ids(rows(view, "merge"), "to_merge_org"));
        assertEquals(Collections.singletonList(Arrays.asList(100124L, 100125L)), ids(rows(view, "split"), "split_target_org"));
        // The info tab's caption shows its row count, 2, and the right-hand side of the split
        // container is hidden.
        assertEquals("变更信息(2)", view.getControl("tabpageap_info").getRecorded().get("text").toString());
        assertEquals(true, view.getControl("splitcontainerap").getRecorded().get("hide right"));
        // Filling the grids on open must not leave the model marked as changed.
        assertFalse(((Model) view.getModel()).isChanged());
    }

    /**
     * Builds an unsaved draft bill (status A) opened with the given fromList flag, business unit
     * and current user, runs only before-bind, and returns the org that before-bind set.
     */
    private static long orgOfNewBill(boolean fromList, Long businessUnit, long user) {
        DynamicObject bill = BILLS.generateEmptyDynamicObject();
        bill.set("billstatus", "A");
        bill.set("modifytime", new Date());
        View view = new View(bill);
        view.getFormShowParameter().setCustomParam("fromList", String.valueOf(fromList));
        view.getFormShowParameter().setCustomParam("businessUnit", businessUnit);
        RequestContext.get().setCurrUserId(user);
        new AdminOrgBatchBillBeforeBindDataService(view).beforeBindData(new EventObject(view));
        return bill.getLong("org.id");
    }

    @Test
    void aNewBillTakesTheListsBusinessUnitElseAPermittedOrgElseTheRoot() {
        // From the list with a business unit the bill takes that unit. From the list without one,
        // user 2 gets 100901 and user 1 gets the root 100000. Not from the list, the bill gets the
        // root even for user 2.
        assertEquals(100900L, orgOfNewBill(true, 100900L, 2L));
        assertEquals(100901L, orgOfNewBill(true, null, 2L));
        assertEquals(100000L, orgOfNewBill(true, null, 1L));
        assertEquals(100000L, orgOfNewBill(false, null, 2L));
    }

    @Test
    void aBillWhoseOrgChangedSinceItOpenedLosesItsStoredRowsAndAddedOrgs() {
        View view = open(BILLS.loadOne(9001L));
        // Changing the bill's org and binding again makes after-bind see the changed org. It
        // deletes the bill's stored rows and the org version it added, 100006, and empties the
        // info and merge grids.
        view.getModel().setValue("org", 100901L);
        new AdminOrgBatchBillAfterBindDataService(view).afterBindData(new EventObject(view));
        assertEquals(0, ROWS.query("id", new QFilter("billid", "=", 9001L).toArray()).length);
        assertNull(Store.get("haos_adminorgdetail", 100006L));
        assertEquals(0, rows(view, "info").size() + rows(view, "merge").size());
    }

    @Test
    void pickingAnOrgInANewInfoRowFillsItFromTheOrgWithTheOnlySceneAndReason() {
        View view = open(BILLS.loadOne(9001L));
        // The new info row is index 2 and carries only a change type; picking org 100122 must fill
        // its name, parent, original parent name, scene and reason.
        rows(view, "info").addNew().set("info_changetype", 1030L);
        change(view, "info_adminorg", 2, 100122L);
        DynamicObject row = rows(view, "info").get(2);
        assertEquals("测试二部", row.getString("info_name"));
        assertEquals(100113L, row.getLong("info_parentorg.id"));
        assertEquals("集团_研发院", row.getString("info_oriparentorg_name"));
        assertEquals(Arrays.asList(1030L, 2001L), Arrays.asList(row.getLong("info_changescene.id"), row.getLong("info_changereason.id")));
        // the scene picked again on a row that is not the focused one, in a bill with no org yet
        view.getModel().setValue("org", null);
        // With the bill org cleared and the scene set again on row 2, the reason is still filled
        // with the scene's only reason, 2001.
        change(view, "info_changescene", 2, 1030L);
        assertEquals(2001L, row.getLong("info_changereason.id"));
    }

    @Test
    void editsAskTheirConfirmsCheckTheParentAndResetTheReasonUnlessImporting() {
        View view = open(BILLS.loadOne(9001L));
        // The open already showed things; clearing them lets the indexes below count only what
        // these edits show.
        view.getShown().clear();
        change(view, "info_adminorg", 0, 100122L);
        change(view, "info_adminorgtype", 0, 1020L);
        assertEquals(Arrays.asList("select_org_info", "adminOrgType"), view.getShown().stream().map(shown -> ((View.Confirm) shown).callBackId)
                .collect(Collectors.toList()));
        // The type-change confirm carries 1040, 1020 and the grid name, joined by #.
        assertEquals("1040#1020#info", ((View.Confirm) view.getShown().get(1)).customValue);
        // 研发中心 is being disabled in bill BILL-005, which is under approval
        change(view, "parent_parentorg", 0, 100113L);
        assertTrue(view.getShown().get(2).toString().contains("BILL-005"));
        // Picking an org being disabled in another bill shows a message naming that bill and
        // clears the parent value.
        assertNull(rows(view, "parent").get(0).get("parent_parentorg"));
        // of the reasons of the scene, 2002 is for another business unit
        rows(view, "parent").get(0).set("parent_changereason", 2002L);
        // The reason 2002 belongs to another business unit, so changing the scene replaces it with
        // 2001.
        change(view, "parent_changescene", 0, 1020L);
        assertEquals(2001L, rows(view, "parent").get(0).getLong("parent_changereason.id"));
        ((Model) view.getModel()).putContextVariable("entryimport", "1");
        change(view, "info_adminorgtype", 1, 1040L);
        assertEquals(3, view.getShown().size());
    }

    @Test
    void answeringYesToReplacingAnOrgRefillsTheRowAndSetsTheScenesOnlyReason() {
        View view = open(BILLS.loadOne(9001L));
        change(view, "info_adminorg", 0, 100122L);
        answer(view, "select_org_info", MessageBoxResult.Yes, null);
        DynamicObject row = rows(view, "info").get(0);
        assertEquals("测试二部", row.getString("info_name"));
        assertEquals(2001L, row.getLong("info_changereason.id"));
        // Answering Yes also deletes the stored row 9103 that the replaced org had.
        assertNull(ROWS.loadOne(9103L));
    }

    @Test
    void deletingRowsDropsTheSelectedRowsButNotAnAddedOrgWithChildrenAndNoChangesNothing() {
        View view = open(BILLS.loadOne(9001L));
        ((EntryGrid) view.getControl("entryentity_info")).selectRows(0);
        ((Tab) view.getControl("tabapentry")).activeTab("tabpageap_info");
        // Rows are deleted from the selected rows of the active tab's grid, so the row and tab are
        // set before answering; Cancel leaves both info rows in place.
        answer(view, "del_rows", MessageBoxResult.Cancel, null);
        assertEquals(2, rows(view, "info").size());
        answer(view, "del_rows", MessageBoxResult.Yes, null);
        assertEquals(Collections.singletonList(9105L), ids(rows(view, "info"), "id"));
        // Yes removes row 9103 from the grid and the store, while unselected row 9105 stays
        // stored.
        assertNull(ROWS.loadOne(9103L));
        assertEquals(9105L, ROWS.loadOne(9105L).getLong("id"));
        // 数据一组 is under 数据部 in this bill
        ((EntryGrid) view.getControl("entryentity_add")).selectRows(0);
        ((Tab) view.getControl("tabapentry")).activeTab("tabpageap_add");
        // The selected add row has a child org in this bill, so it is kept and the last message
        // says so.
        answer(view, "del_rows", MessageBoxResult.Yes, null);
        assertEquals(Arrays.asList(9101L, 9106L), ids(rows(view, "add"), "id"));
        assertTrue(view.getShown().get(view.getShown().size() - 1).toString().contains("数据部在本单有下层组织"));
    }

    @Test
    void closingTheBillDeletesItsStoredRowsAndAddedOrgsThenClosesTheForm() {
        View view = open(BILLS.loadOne(9001L));
        // Yes to closing deletes the bill's stored rows and added org 100008 and empties the grids
        // before the form is closed, which is the last thing shown.
        answer(view, "close_bill", MessageBoxResult.Yes, null);
        assertEquals(0, ROWS.query("id", new QFilter("billid", "=", 9001L).toArray()).length);
        assertNull(Store.get("haos_adminorgdetail", 100008L));
        assertEquals(0, rows(view, "merge").size() + rows(view, "split").size());
        assertEquals("operation close", view.getShown().get(view.getShown().size() - 1));
    }

    @Test
    void theAddOrgFormReturningRebuildsTheAddGridAndNoReturnDataDoesNothing() {
        View view = open(BILLS.loadOne(9001L));
        Store.load("example/data/bill-form-child.json");
        AdminOrgBatchBillClosedCallBackService service = new AdminOrgBatchBillClosedCallBackService(view);
        // A null return value leaves the add grid at its two rows.
        service.closedCallBack(new ClosedCallBackEvent("add_org", null));
        assertEquals(2, rows(view, "add").size());
        // The returned id is a string; the new row 9107 is appended with its parent's long name
        // built through the bill's own added org.
        service.closedCallBack(new ClosedCallBackEvent("add_org", Collections.singletonMap("id", "9107")));
        assertEquals(Arrays.asList(9101L, 9106L, 9107L), ids(rows(view, "add"), "id"));
        assertEquals("集团_华东大区_数据部", rows(view, "add").get(2).getString("add_parentorg_name"));
    }

    @Test
    void aParentChangeReturnedGoesIntoTheParentGridAndItsCaption() {
        View view = open(BILLS.loadOne(9001L));
        Store.load("example/data/bill-form-child.json");
        // A returned row object, not an id, is appended to the parent grid, and the tab caption
        // count rises to 2.
        new AdminOrgBatchBillClosedCallBackService(view).closedCallBack(new ClosedCallBackEvent("entryentity_parent", ROWS.loadOne(9108L)));
        assertEquals(Arrays.asList(9102L, 9108L), ids(rows(view, "parent"), "id"));
        assertEquals("调整上级(2)", view.getControl("tabpageap_parent").getRecorded().get("text").toString());
    }
}
