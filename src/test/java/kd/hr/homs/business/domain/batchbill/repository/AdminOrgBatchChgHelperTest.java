/*
 * Tests the batch-bill helpers for org pickers, change rows, structure rows and saving against an
 * in-memory store. Before each test the store is reset from three data sets, and bill 9004 is
 * opened in a view as user 1. Each test then builds the events or child pages the form would
 * build, calls the helpers directly and reads back the filters, model values or page cache they
 * leave behind. The picker tests turn their filters into concrete id lists through listed, so each
 * expectation is a plain list of org ids.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminOrgBatchChgHelperTest {

    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("homs_batchorgentity");
    /**
     * Rebuilt before every test, so nothing a test does to the bill's model or page cache carries
     * into the next one.
     */
    private View bill;

    @BeforeEach
    void load() {
        // The store is emptied before loading, so records added by a test, such as the structure
        // entry loaded through loadJson, do not leak into later tests.
        Store.clear();
        for (String dataSet : new String[] {"batch-base", "j12", "bill-pages"}) {
            Store.load("example/data/" + dataSet + ".json");
        }
        // Resets the current user, which the picker test switches to user 3 partway through.
        RequestContext.get().setCurrUserId(1L);
        bill = new View(BILLS.loadOne(9004L));
        bill.getFormShowParameter().setCheckRightAppId("homs");
    }

    /**
     * Runs the collected filters against the entity and sorts the matches by id, so expected lists
     * are written in ascending id order.
     */
    private static List<Long> listed(String entity, List<QFilter> filters) {
        return Arrays.stream(new HRBaseServiceHelper(entity).query("id", filters.toArray(new QFilter[0]), "id"))
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Builds the F7 event for row 0 of the given field, carrying that row's current value. A fresh
     * ListShowParameter means the event starts with no custom filters, so any filter the event
     * holds was added by the helper.
     */
    private BeforeF7SelectEvent picker(String field) {
        return new BeforeF7SelectEvent(new ListShowParameter(), bill.getModel().getDataEntityType().findProperty(field), 0,
                bill.getModel().getValue(field, 0));
    }

    /** The page of a new row of the change type for the org, opened from the bill. */
    private View rowPage(long changeType, long orgId) {
        // The row is generated and never saved, so it has no id in the store; only its change type
        // and org are set.
        DynamicObject row = ROWS.generateEmptyDynamicObject();
        row.set("changetype", changeType);
        row.set("adminorg", orgId);
        // The bill is set as the parent view, and its page id goes in as the billPageId parameter,
        // so the child page is tied to the open bill.
        View page = new View(row).setParentView(bill);
        page.getFormShowParameter().setCustomParam("billPageId", bill.getPageId());
        // Edit status is the starting point; the structure test switches to view status before
        // calling delNoneStructParent.
        page.setStatus(OperationStatus.EDIT);
        return page;
    }

    /**
     * Renders each structure row as "project parent longName". A row with no parent org renders
     * its parent as 0 and its long name as empty, for example "2002 0 ".
     */
    private static List<String> structRows(View page) {
        return page.getModel().getEntryEntity("struct_project_entry").stream()
                .map(row -> row.getLong("struct_project.id") + " " + row.getLong("struct_parent_org.id") + " " + row.getString("struct_long_name"))
                .collect(Collectors.toList());
    }

    @Test
    void pickersLeaveOutTheBillsOrgsItsMergeAndSplitTargetsAndUnpermittedOrgs() {
        BeforeF7SelectEvent info = picker("info_adminorg");
        // setOrgAuth's result is passed straight in as the base filter, so the permission filter
        // and the bill's own exclusions are checked together.
        AdminOrgBatchChgHelper.filterF7Org(bill, info, AdminOrgBatchChgHelper.setOrgAuth(bill));
        // 100102, 100104 and 100113 are changed by the bill
        assertEquals(Arrays.asList(100100L, 100101L, 100121L, 100122L, 100123L, 100124L, 100125L, 100128L),
                listed("haos_adminorgdetail", info.getCustomQFilters()));
        // From here the user is 3, and the merge-target picker stacks three steps on one event: a
        // plain enabled-org filter, the merge/split filter built from two candidate ids, and then
        // the removal of the bill's own merge and split targets.
        RequestContext.get().setCurrUserId(3L);
        BeforeF7SelectEvent target = picker("merge_target_org");
        AdminOrgBatchChgHelper.filterF7Org(bill, target, new QFilter("enable", "=", "1"));
        AdminOrgBatchChgHelper.setMergeAndSplitOrgFilter(bill, target, new QFilter("id", "in", Arrays.asList(100026L, 100027L)));
        AdminOrgBatchChgHelper.excludeMergeSplitTargetOrg(bill, target.getCustomQFilters());
        // user 3 may use 华东公司, 测试一部 and 测试部, the bill's merge target
        assertEquals(Arrays.asList(100101L, 100121L), listed("haos_adminorgdetail", target.getCustomQFilters()));
        // Stored row 9402 is given company area 2, and the city picker for that area should list
        // only division 21.
        View row = new View(ROWS.loadOne(9402L));
        row.getModel().setValue("companyarea", 2L);
        BeforeF7SelectEvent city = new BeforeF7SelectEvent(new ListShowParameter());
        AdminOrgBatchChgHelper.setCityF7Filter(city, row.getModel(), "companyarea");
        assertEquals(Collections.singletonList(21L), listed("bd_admindivision", city.getCustomQFilters()));
    }

    @Test
    void rowPageTakesTheOnlySceneAndReasonAndBuildsStructureRowsWithParentsAndLongNames() {
        View page = rowPage(1030L, 100113L);
        // Change type 1030 has exactly one scene and one reason, so both are filled in and read
        // back as "1030 2001".
        AdminOrgBatchChartBaseHelper.initChangeSceneAndReason(page, 1030L, 100900L);
        DynamicObject taken = page.getModel().getDataEntity();
        assertEquals("1030 2001", taken.getLong("changescene.id") + " " + taken.getLong("changereason.id"));
        // For a disabling row, type 1040, the scene stays empty and the reason control is switched
        // off, as recorded by the view.
        View disable = rowPage(1040L, 100105L);
        AdminOrgBatchChartBaseHelper.initChangeSceneAndReason(disable, 1040L, 100900L);
        assertNull(disable.getModel().getValue("changescene"));
        assertEquals(false, disable.getControl("changereason").getRecorded().get("enable"));
        // Builds two structure rows: project 2002 with no parent, and project 2001 under org
        // 100004 with the long name 集团_财务部.
        AdminOrgBatchChgHelper.setStructProjectEntry(page, false, true);
        assertEquals(Arrays.asList("2002 0 ", "2001 100004 集团_财务部"), structRows(page));
        // Adds a stored structure entry for project 2001 with a different long name, so the change
        // handler has a new path to build on.
        Store.loadJson("{\"homs_orgchgstructentry\": [{\"entryid\": 9401, \"struct_project\": 2001, \"struct_long_name\": \"集团_华东公司\"}]}");
        DynamicObject struct = page.getModel().getEntryEntity("struct_project_entry").get(1);
        IDataEntityProperty parent = page.getModel().getDataEntityType().findProperty("struct_parent_org");
        page.getModel().setValue("struct_parent_org", 100004L, 1);
        // The ChangeData carries row 1, a null old value and the row's current parent, as the form
        // would after the user picks the parent.
        AdminOrgBatchChgHelper.structProjectChg(page, new PropertyChangedArgs(parent, new ChangeData[] {new ChangeData(1, struct, null,
                struct.get("struct_parent_org"))}));
        // 财务部 is in the bill, under 华东公司 in this project
        assertEquals(Arrays.asList("2002 0 ", "2001 100004 集团_华东公司_财务部"), structRows(page));
        // In view status delNoneStructParent removes the row with no parent, so only the project
        // 2001 row is left.
        page.setStatus(OperationStatus.VIEW);
        AdminOrgBatchChgHelper.delNoneStructParent(page);
        assertEquals(1, page.getModel().getEntryEntity("struct_project_entry").size());
    }

    @Test
    void structureParentPickerLeavesOutTheOrgItselfAndOrgsTheBillDisables() {
        Store.load("example/data/j32-struct.json");
        View page = rowPage(1030L, 100113L);
        // Called with both flags set, unlike the earlier test; the picker event then targets
        // structure row 1 with no current value.
        AdminOrgBatchChgHelper.setStructProjectEntry(page, true, true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter(),
                page.getModel().getDataEntityType().findProperty("struct_parent_org"), 1, null);
        AdminOrgBatchChgHelper.showStructParentOrgF7(event, page);
        // 研发中心 is the org itself, 上海分部 is disabled in the bill
        assertEquals(Arrays.asList(100000L, 100004L), listed("haos_adminorgdetail", event.getCustomQFilters()));
    }

    @Test
    void disableRowsKeepTheValidatorKeysAndTheSaveListsTheBillsOrgsByBoidOnce() {
        // Adding disabled org 100028 writes two page-cache keys. The first is a JSON array of id
        // strings, and the second maps the org id to the change types recorded for it, here 1040.
        AdminOrgBatchChgHelper.addDisableOrgIdIntoPageCache(100028L, bill);
        assertEquals("[\"100028\"] {\"100028\":[1040]}", bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY") + " "
                + bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
        // Removal empties both lists but keeps 100028 as a key in the all-change map, which now
        // maps to an empty list.
        AdminOrgBatchChgHelper.removeDisableOrgIdIntoPageCache(100028L, bill);
        assertEquals("[] {\"100028\":[]}", bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY") + " "
                + bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
        // Saving twice checks that setAdminorgBoIdToEntryEntity does not append rows for orgs
        // already listed in entryentity_all.
        for (int save = 0; save < 2; save++) {
            AdminOrgBatchChgHelper.setAdminorgBoIdToEntryEntity(bill);
        }
        // the new orgs' parent, the changed orgs, then the merged and split orgs; the second save adds none
        assertEquals(Arrays.asList(100001L, 100004L, 100003L, 100002L, 100021L, 100022L, 100023L, 100024L, 100025L),
                bill.getModel().getEntryEntity("entryentity_all").stream()
                .map(row -> row.getLong("adminorgboid.id")).collect(Collectors.toList()));
        DynamicObject[] merged = AdminOrgBatchChgHelper.getOrgDyCollectionByIds(Collections.singletonList(100121L));
        DynamicObject[] rows = ROWS.loadDynamicObjectArray(new QFilter("adminorg", "=", 100121L).toArray());
        // The row's boid reference is cleared so that setAdminorgboid has to fill it in again from
        // the row's org, 100121.
        rows[0].set("adminorgboid", null);
        AdminOrgBatchChgHelper.setAdminorgboid(rows);
        assertEquals(merged[0].getLong("boid"), rows[0].getLong("adminorgboid.id"));
    }
}
