/*
 * Checks SyncRootOrgTask on j3.json: with no admin org present it writes a single root org into
 * haos_adminorgdetail, and in both tests it leaves the sch_schedule row the test finds by number
 * at status "0".
 */
package kd.hr.homs.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SyncRootOrgTaskTest {

    @BeforeEach
    void load() {
        Store.clear();
        Store.load("example/data/j3.json");
    }

    private static void run() {
        new SyncRootOrgTask().execute(RequestContext.get(), Collections.emptyMap());
    }

    private static String scheduleStatus() {
        return Query.flat("sch_schedule", "status", new QFilter("number", "=", "5+9K8CSIW90N").toArray(), null, -1)
                .get(0).getString("status");
    }

    @Test
    void copiesPlatformRootThenDisablesItself() {
        run();
        assertEquals(Collections.singletonList(100000L), Query.ids("haos_adminorgdetail", null));
        // The written root carries the name 集团 from the loaded data.
        assertEquals("集团", Query.flat("haos_adminorgdetail", "name", null, null, -1).get(0).getString("name"));
        assertEquals("0", scheduleStatus());
    }

    @Test
    void existingRootOnlyDisablesSchedule() {
        // A current admin org version already exists here, so the run must add no other org.
        Store.loadJson("{\"haos_adminorgdetail\": [{\"id\": 7, \"boid\": 7, \"name\": \"HR\", \"iscurrentversion\": true}]}");
        run();
        assertEquals(Collections.singletonList(7L), Query.ids("haos_adminorgdetail", null));
        assertEquals("0", scheduleStatus());
    }
}
