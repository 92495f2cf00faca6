/*
 * Checks SynOrgUnitTask, which fills homs_orgdifftemp with org rows and homs_orgdiffstruct with
 * their structure. Each test starts from j2.json, sync() runs the task with beforeDays 3650, and
 * the helpers read the written rows back keyed by org id. The assertions compare structlongnumber
 * values, where each level adds a '!' and its own segment, to check where an org sits after a
 * first sync and after a second one over changed data.
 */
package kd.hr.homs.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SynOrgUnitTaskTest {

    @BeforeEach
    void load() {
        Store.clear();
        Store.load("example/data/j2.json");
    }

    private static void sync() {
        Map<String, Object> params = new HashMap<>();
        // The task reads beforeDays from the params; missingBeforeDaysFails shows that an empty
        // map ends in NullPointerException.
        params.put("beforeDays", 3650);
        new SynOrgUnitTask().execute(RequestContext.get(), params);
    }

    private static Map<Long, DynamicObject> rows(String entity, String select) {
        return Query.flat(entity, select, null, null, -1).stream().collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
    }

    private static Map<Long, DynamicObject> temps() {
        return rows("homs_orgdifftemp", "id,name,status,enable");
    }

    private static Map<Long, DynamicObject> structs() {
        // adminorg is selected under the alias id, so struct rows are keyed by org id rather than
        // by their own row id.
        return rows("homs_orgdiffstruct", "adminorg id,structlongnumber,level,isleaf");
    }

    @Test
    void firstSyncCopiesUnfrozenOrgsParentsFirst() {
        sync();
        Map<Long, DynamicObject> temps = temps();
        Map<Long, DynamicObject> structs = structs();
        assertEquals(5, temps.size());
        assertEquals("E", temps.get(100000L).getString("status"));
        assertEquals("0", temps.get(100001L).getString("enable"));
        String root = structs.get(100000L).getString("structlongnumber");
        String east = structs.get(100001L).getString("structlongnumber");
        String sales = structs.get(100003L).getString("structlongnumber");
        // East's long number must be root's long number plus '!' and east's own last segment, so
        // east sits directly under root.
        assertEquals(root + "!" + east.substring(east.lastIndexOf('!') + 1), east);
        assertEquals(east, sales.substring(0, sales.lastIndexOf('!')));
        assertEquals(sales, structs.get(100004L).getString("structlongnumber").substring(0, sales.length()));
    }

    @Test
    void incrementalSyncRenamesAndRebuildsMovedSubtree() {
        sync();
        String south = structs().get(100002L).getString("structlongnumber");
        // The changed data is loaded after the first sync, so the second run sees the rename and
        // the move.
        Store.load("example/data/j2-change.json");
        sync();
        Map<Long, DynamicObject> temps = temps();
        Map<Long, DynamicObject> structs = structs();
        assertEquals("华南大区", temps.get(100002L).getString("name"));
        assertEquals(6, temps.size());
        String sales = structs.get(100003L).getString("structlongnumber");
        // Sales now hangs under south, whose long number was read before the change, and 100004
        // follows it inside the sales subtree at level 4.
        assertEquals(south, sales.substring(0, sales.lastIndexOf('!')));
        assertEquals(sales, structs.get(100004L).getString("structlongnumber").substring(0, sales.length()));
        assertEquals(4, structs.get(100004L).getInt("level"));
        assertEquals(true, structs.get(100001L).getBoolean("isleaf"));
        assertEquals(false, structs.get(100002L).getBoolean("isleaf"));
    }

    @Test
    void missingBeforeDaysFails() {
        assertThrows(NullPointerException.class, () -> new SynOrgUnitTask().execute(RequestContext.get(), Collections.emptyMap()));
    }
}
