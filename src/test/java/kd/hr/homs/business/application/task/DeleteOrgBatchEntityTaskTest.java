/*
 * Runs DeleteOrgBatchEntityTask on data loaded into the Store and checks which homs_batchorgentity
 * rows it removes, together with the admin org detail, struct and cooperation rows tied to them,
 * and which rows it keeps. The second test writes rows through the bill save, removes the bill,
 * then ages one row's modifytime to see when the task takes it.
 */
package kd.hr.homs.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillSaveHelper;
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
        // The org keeps its name, so the task neither deleted nor rewrote it.
        assertEquals("财务部", Store.get("haos_adminorgdetail", 100104L).get("name").toString());
    }

    @Test
    void aRowTheBillSaveWroteGoesOnceItsBillIsGoneAndItIsOlderThanThreeDays() {
        RequestContext.get().setCurrUserId(1L);
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j12.json");
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(9004L));
        // With the bill gone, the rows its save wrote are left without a bill.
        Store.remove("homs_orgbatchchgbill", 9004L);
        // The first run keeps row 9403 while its modifytime is still fresh.
        new DeleteOrgBatchEntityTask().execute(RequestContext.get(), new HashMap<>());
        Map<String, Object> row = Store.get("homs_batchorgentity", 9403L);
        assertNotNull(row);
        // Moving modifytime back four days (4 * 24 * 3600 * 1000 = 345,600,000 ms) makes the row
        // old enough for the second run to delete it.
        row.put("modifytime", new Date(((Date) row.get("modifytime")).getTime() - 4 * 24 * 3600 * 1000L));
        new DeleteOrgBatchEntityTask().execute(RequestContext.get(), new HashMap<>());
        assertNull(Store.get("homs_batchorgentity", 9403L));
    }
}
