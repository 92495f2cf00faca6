/*
 * Checks how `AdminOrgChgBillSaveService` finds the versions that orgs 700 and 701 had before a
 * change and writes them onto batch bill entry 740. Per org, a map from table name to version id
 * is read first, and then the before ids and the after ids are set on the entries.
 */
package kd.hr.homs.business.domain.orgfast.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.Test;

class AdminOrgChgBillSaveServiceTest {

    @Test
    void currentVersionsGoOntoBillEntries() {
        Store.clear();
        Store.load("example/data/j24.json");
        List<Long> orgIds = Arrays.asList(700L, 701L);
        AdminOrgChgBillSaveService service = AdminOrgChgBillSaveService.getInstance();
        Map<Long, DynamicObject> basicInfo = service.getOrgBeforeChangeVersionBasicInfo(orgIds);
        // Each org maps table names to the id of that table's version before the change.
        Map<Long, Map<String, Long>> before = service.getOrgRelateVersion(orgIds);
        assertEquals(7101L, before.get(700L).get("haos_adminorgstruct"));
        assertEquals(7201L, before.get(700L).get("haos_adminorgcompany"));
        assertEquals(7301L, before.get(701L).get("haos_adminorgdepartment"));
        // A table with no row for the org has no key, so the lookup gives null.
        assertNull(before.get(701L).get("haos_adminorggroup"));
        DynamicObject[] entries = new HRBaseServiceHelper("homs_batchorgentity").loadDynamicObjectArray(
                new QFilter("id", "=", 740L).toArray());
        service.setBeforeBillEntryVersionId(entries, before, basicInfo);
        assertEquals(7101L, entries[0].getLong("beforestructid"));
        // Besides the structure version, the org's original parent 600 is copied from the basic
        // info.
        assertEquals(600L, entries[0].getLong("oriparentorg.id"));
        service.setBeforeAndAfterChgVersionId(entries, service.getOrgRelateVersionInfo(orgIds), before, basicInfo);
        // With the current version info added, the entry also gets the id of the base info after
        // the change and the org's name as it was before.
        assertEquals(7001L, entries[0].getLong("afterbaseinfoid"));
        assertEquals("华东公司", entries[0].getString("orgoriname"));
    }
}
