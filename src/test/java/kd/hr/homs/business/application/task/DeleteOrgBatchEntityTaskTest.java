package kd.hr.homs.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import host.Store;
import kd.bos.context.RequestContext;
import org.junit.jupiter.api.Test;

class DeleteOrgBatchEntityTaskTest {

    @Test
    void oldRowsWithoutBillGoWithTheOrgsTheirAddRowsCreated() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j1.json");
        new DeleteOrgBatchEntityTask().execute(RequestContext.get(), new HashMap<>());
        assertNull(Store.get("homs_batchorgentity", 9501L));
        assertNull(Store.get("homs_batchorgentity", 9502L));
        assertNull(Store.get("haos_adminorgdetail", 100008L));
        assertNull(Store.get("haos_adminorgstruct", 110008L));
        assertNull(Store.get("haos_orgteamcooprel", 120008L));
        // a newer orphan row, a row of a bill that is still there, and the org a parent row named stay
        assertNotNull(Store.get("homs_batchorgentity", 9503L));
        assertNotNull(Store.get("homs_batchorgentity", 9504L));
        assertEquals("财务部", Store.get("haos_adminorgdetail", 100104L).get("name").toString());
    }
}
