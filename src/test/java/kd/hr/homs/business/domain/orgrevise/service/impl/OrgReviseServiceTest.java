/*
 * Tests the organisation revise service against records loaded from JSON data sets. Each test
 * rebuilds the store, loads version 100113 through the revise entity, edits some of its fields,
 * and then runs revise followed by afterRevise. Record 100003 is the current data for that
 * business object, so its sourcevid shows which version is now in effect. The checks cover the new
 * and set-aside versions, the revise log, the host_job row that lists orgs for the full-name
 * refresh, what a registered extension plugin receives, and a date check that leaves the store
 * untouched.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.homs.formplugin.extpoint.IOrgReviseServiceExtPlugin;
import org.junit.jupiter.api.Test;

class OrgReviseServiceTest {

    /**
     * Versions and current records share this entity; a current record's id is its boid (100003
     * here), and each version has its own id.
     */
    private static final HRBaseServiceHelper ORG = new HRBaseServiceHelper("haos_adminorgdetail");

    /** The version as the revise form holds it, with the fields edited; the org data sets loaded. */
    static DynamicObject edited(long versionId, Object... fieldValues) {
        // Clearing the store and the plugin registry before loading stops records or plugins left
        // by an earlier test from leaking in; the registry clear also drops a plugin registered by
        // a previous test.
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/revise.json");
        PluginProxy.clear();
        DynamicObject edited = new HRBaseServiceHelper("homs_adminorgdetailrevise").loadOne(versionId);
        // The varargs are name/value pairs, so ("name", "研发院", "firstbsed", null) sets two fields;
        // an odd count fails on fieldValues[i + 1].
        for (int i = 0; i < fieldValues.length; i += 2) {
            edited.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return edited;
    }

    private static long revise(DynamicObject edited) {
        OrgReviseService service = new OrgReviseService(edited);
        OperateOption option = OperateOption.create();
        // revise must come first: it writes "newOrgIdStr" into the option, and parsing the ""
        // default throws if it was never set.
        service.revise(option);
        service.afterRevise();
        return Long.parseLong(option.getVariableValue("newOrgIdStr", ""));
    }

    @Test
    void revisingTheNameGivesANewVersionOneLogAndTheFullNameRefresh() {
        long newId = revise(edited(100113L, "name", "研发院"));
        assertEquals("研发院", ORG.loadOne(newId).getString("name"));
        // The edited version is set aside with datastatus "-2", and the current record now follows
        // the new version.
        assertEquals("-2", ORG.loadOne(100113L).getString("datastatus"));
        assertEquals(newId, ORG.loadOne(100003L).getLong("sourcevid"));
        DynamicObject[] logs = new HRBaseServiceHelper("homs_adminorgreviselog").loadDynamicObjectArray((QFilter[]) null);
        assertEquals(1, logs.length);
        DynamicObject entry = logs[0].getDynamicObjectCollection("entryentity").get(0);
        // Exactly one field entry, for "name", whose after value references the new version's id.
        assertEquals(Arrays.asList(1, "name", newId), Arrays.asList(logs[0].getDynamicObjectCollection("entryentity").size(),
                entry.getString("revisefieldname"), entry.getDynamicObjectCollection("reviseafter").get(0).getLong("fbasedataid")));
        assertEquals(1, logs[0].getDynamicObjectCollection("orgentryentity").size());
        assertEquals("[100003, 100007]", Store.records("host_job").iterator().next().get("orgs"));
    }

    @Test
    void anEmptyEarliestDateFailsAndWritesNothing() {
        DynamicObject edited = edited(100113L, "name", "研发院", "firstbsed", null);
        // Counting before the call lets the test prove that no version was added when revise
        // throws.
        int versions = Store.records("haos_adminorgdetail").size();
        KDBizException e = assertThrows(KDBizException.class, () -> new OrgReviseService(edited).revise(OperateOption.create()));
        assertEquals("请填写最早生效日期", e.getMessage());
        assertEquals(versions, Store.records("haos_adminorgdetail").size());
        assertEquals("1", ORG.loadOne(100113L).getString("datastatus"));
        assertEquals(0, Store.records("homs_adminorgreviselog").size());
    }

    @Test
    void aRegisteredPluginSeesTheOrgsToBeSavedTheirCompanyFollowingTheNewParent() {
        DynamicObject edited = edited(100113L, "parentorg", 100001L);
        List<DynamicObject> seen = new ArrayList<>();
        PluginProxy.register("kd.hr.homs.business.service.orgfast.revise.OrgReviseService.revise",
                (IOrgReviseServiceExtPlugin) args -> seen.addAll(args.getAdminOrgList()));
        revise(edited);
        Map<Long, Long> companies = seen.stream().collect(Collectors.toMap(org -> org.getLong("id"), org -> org.getLong("belongcompany.id")));
        // Both the edited org and 100117 carry the new parent's company, 100001, when the plugin
        // sees them.
        assertEquals(Map.of(100113L, 100001L, 100117L, 100001L), companies);
        assertEquals(100001L, ORG.loadOne(100003L).getLong("parentorg.id"));
    }

    @Test
    void changingTheEstablishmentDateRewritesTheOtherVersions() {
        revise(edited(100113L, "establishmentdate", Store.parseDate("2014-06-01")));
        // Only versions of 100003 that are in effect (datastatus "1") are checked; all three must
        // carry the new establishment date.
        DynamicObject[] versions = ORG.loadDynamicObjectArray(new QFilter[] {new QFilter("boid", "=", 100003L), new QFilter("datastatus", "=", "1")});
        assertEquals(3, versions.length);
        assertEquals(Set.of(Store.parseDate("2014-06-01")), Arrays.stream(versions).map(org -> org.getDate("establishmentdate")).collect(Collectors.toSet()));
    }
}
