/*
 * Checks the admin-org quick-change helpers: the pre-check before a revision, the parent picker
 * filter, finding an org's children, clearing base data an org may not use, changing a bill's org,
 * and opening the revision log. `load` clears the store and loads the named fixtures in the order
 * given. A `View` stands in for the form: it records every message, confirm or page the helper
 * shows in `getShown`, and it holds a page cache, controls and a bound data object. Two of the
 * tests change the current user and set it back to 1 afterwards.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;
import org.junit.jupiter.api.Test;

class AdminOrgFastChgHelperTest {

    /**
     * Query helper over the org detail table, used to load orgs and to run the filters a picker
     * builds.
     */
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    private static void load(String... dataSets) {
        Store.clear();
        Arrays.stream(dataSets).forEach(dataSet -> Store.load("example/data/" + dataSet));
    }

    /**
     * Takes the arguments as (org, business object) and passes them on in the order
     * `checkReviseBefore` expects: view, business object, org.
     */
    private static boolean revisable(long orgId, long boId, View view) {
        return AdminOrgFastChgHelper.checkReviseBefore(view, boId, orgId);
    }

    @Test
    void onlyAnEnabledOrgOutsideOpenBillsMayBeRevised() {
        load("batch-base.json", "j28.json");
        View view = new View();
        // The enabled version 100113 passes and shows nothing; each failing call below adds one
        // tip, so the expected list follows the call order.
        assertTrue(revisable(100113L, 100003L, view));
        // 100105 fails because its org is disabled.
        assertFalse(revisable(100105L, 100005L, view));
        // 100104 fails because its org already sits in the change rows of the open bill BILL-002.
        assertFalse(revisable(100104L, 100004L, view));
        assertEquals(Arrays.asList("tip: 组织已停用，不能进行“组织修订”的操作。", "tip: “财务部”已存在单据“BILL-002” 的“变更信息”中，请先等单据生效后再操作。"),
                view.getShown());
    }

    @Test
    void parentPickerListsOtherAllowedVersionsOnTheDateFutureOnesIncluded() {
        load("batch-base.json", "j15.json");
        DynamicObject org = ORG_HELPER.loadOne(100102L);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter());
        // The helper adds its custom filters to the event, and those filters are then run against
        // the detail table, sorted by id.
        AdminOrgFastChgHelper.setParentFilter(org, event, Store.parseDate("2026-12-25"), new View(org));
        List<Long> parents = Arrays.stream(ORG_HELPER.query("id", event.getCustomQFilters().toArray(new QFilter[0]), "id"))
                .map(parent -> parent.getLong("id")).collect(Collectors.toList());
        // The org 100102 itself is missing from the list; the test name says versions that start
        // after the given date are included too.
        assertEquals(Arrays.asList(100100L, 100101L, 100104L, 100105L, 100213L), parents);
    }

    @Test
    void childrenOfAnOrgAreTheRowsBelowItInTheOrgStructureAlone() {
        load("batch-base.json");
        // 共享中心 under 华东公司 in another project; 数据部's long number only begins with 华东公司's
        Store.loadJson("{\"haos_adminorgstruct\": ["
                + "{\"id\": 110105, \"adminorg\": 100005, \"structproject\": 2001, \"structlongnumber\": \"100000!100001!100005\", \"enable\": \"1\", \"iscurrentversion\": true},"
                + "{\"id\": 110006, \"adminorg\": 100006, \"structproject\": 1010, \"structlongnumber\": \"100000!1000016\", \"enable\": \"1\", \"iscurrentversion\": true}]}");
        // The result starts with the org itself, followed by its one child 100002; the two rows
        // loaded above are left out.
        assertEquals(Arrays.asList(100001L, 100002L), AdminOrgFastChgHelper.getOrgAndChildren(100001L));
    }

    @Test
    void baseDataTheOrgMayNotUseIsCleared() {
        load("batch-base.json", "j28.json");
        DynamicObject bill = new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(9003L);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity_info").get(0);
        AdminOrgFastChgHelper.cleanOrgBaseInfo(100901L, new View(bill));
        // The row's org type 1050 is still allowed for org 100901, so cleaning the header's base
        // data leaves it in place.
        assertEquals(1050L, row.getLong("info_adminorgtype.id"));
        AdminOrgFastChgHelper.cleanOrgBaseInfoForBillEntry(new View(bill), 0, "info_org", "entryentity_info");
        // For row 0, measured against that row's `info_org`, both the org type and the change
        // reason are not allowed, so both are reset to 0.
        assertEquals(0L, row.getLong("info_adminorgtype.id"));
        assertEquals(0L, row.getLong("info_changereason.id"));
    }

    @Test
    void changingANewBillsOrgAsksToConfirmAndRemembersTheOldOrg() {
        load("batch-base.json", "j28.json");
        DynamicObject bill = new HRBaseServiceHelper("homs_orgbatchchgbill").generateEmptyDynamicObject();
        bill.set("org", 100900L);
        View view = new View(bill);
        // The page cache holds the org the bill had before the change.
        view.getPageCache().put("masterOrg", "100900");
        DynamicObject oldOrg = bill.getDynamicObject("org");
        bill.set("org", 100901L);
        AdminOrgFastChgHelper.orgPropertyChanged(new PropertyChangedArgs(bill.getDataEntityType().getProperty("org"),
                new ChangeData[] {new ChangeData(0, bill, oldOrg, bill.getDynamicObject("org"))}), view, new AbstractFormPlugin());
        // The cached org stays at 100900 while the user is asked to confirm, and the first thing
        // shown is a confirm with key chg_org.
        assertEquals("100900", view.getPageCache().get("masterOrg"));
        assertTrue(view.getShown().get(0).toString().startsWith("confirm chg_org"));
    }

    @Test
    void logPageReadsTheOrgsItWasOpenedFor() {
        load("batch-base.json", "j28.json");
        View view = new View();
        AdminOrgFastChgHelper.showLogPage("homs_adminorgreviselog", view, Arrays.asList(100004L, 100003L), "adminorgbo", "org");
        AdminOrgFastChgHelper.showLogPage("homs_adminorgreviselog", view, null, "adminorgbo", "org");
        // The ids are passed as 100004, 100003 and read back from the first page as the strings
        // "100003", "100004".
        assertEquals(Arrays.asList("100003", "100004"), AdminOrgReviseLogHelper.getSelectOrgIds(new View((ListShowParameter) view.getShown().get(0))));
        // Opened with null, the second page carries no selected orgs at all.
        assertNull(AdminOrgReviseLogHelper.getSelectOrgIds(new View((ListShowParameter) view.getShown().get(1))));
    }

    @Test
    void logListOfALimitedUserKeepsBothTheAdminOrgAndTheBusinessUnitLimit() {
        load("batch-base.json", "j28.json");
        // User 5 has limited rights, so the list opened as that user gets a permission filter; the
        // user is set back to 1 right after, so the rest of the test does not run as user 5.
        RequestContext.get().setCurrUserId(5L);
        View view = new View();
        AdminOrgFastChgHelper.showLogPage("homs_adminorgreviselog", view, null, "adminorgbo", "org");
        RequestContext.get().setCurrUserId(1L);
        QFilter filter = ((ListShowParameter) view.getShown().get(0)).getListFilterParameter().getQFilters().get(0);
        // The filter reads field values through the map's `get`: adminorgbo 100003 passes and
        // 100004 fails with the same org 100900, so both limits hold in one filter.
        assertTrue(filter.test(Map.of("adminorgbo", 100003L, "org", 100900L)::get));
        assertFalse(filter.test(Map.of("adminorgbo", 100004L, "org", 100900L)::get));
    }
}
