/*
 * Tests how an organisation batch change bill takes effect. bill(id) rebuilds the store from two
 * JSON data sets and wraps one bill in the array that batchEffect expects. The first test checks
 * the bill and org statuses, then the latest version of each changed org, and then, after
 * afterBatchEffect, the host_job row listing the four orgs. The second test checks that a bill
 * with no effective date fails and changes no record.
 */
package kd.hr.homs.business.service.batcheffect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import host.History;
import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.Test;

class OrgBillBatchEffectServiceTest {

    private static DynamicObject[] bill(long id) {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/batch-rows.json");
        return new DynamicObject[] {new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(id)};
    }

    private static Map<String, Object> lastVersion(long boid) {
        // History.versions sorts oldest first by bsed, so the reduce keeps the version that starts
        // latest, or null when there are none.
        return History.versions("haos_adminorgdetail", boid).stream().reduce((a, b) -> b).orElse(null);
    }

    @Test
    void billRowsBecomeNewVersionsAndTheFullNamesAreRefreshed() {
        DynamicObject[] bills = bill(9001L);
        OrgBillBatchEffectService service = new OrgBillBatchEffectService();
        service.batchEffect(bills);
        assertEquals("C", Store.get("homs_orgbatchchgbill", 9001L).get("billstatus"));
        assertEquals("C", Store.get("haos_adminorgdetail", 100006L).get("status"));
        assertEquals("数据部", lastVersion(100006L).get("name").toString());
        assertEquals("研发院", lastVersion(100003L).get("name").toString());
        assertEquals(100001L, lastVersion(100004L).get("parentorg"));
        assertEquals("0", lastVersion(100002L).get("enable"));
        // History sets datastatus "0" only on a version starting after today, so this disable
        // takes effect on a future date.
        assertEquals("0", lastVersion(100002L).get("datastatus"));
        service.afterBatchEffect(bills);
        assertEquals("[100002, 100003, 100004, 100006]", Query.flat("host_job", "orgs", null, null, -1).stream()
                .map(job -> job.getString("orgs")).reduce((a, b) -> b).orElse(""));
    }

    @Test
    void billWithoutEffectiveDateFailsBeforeAnythingIsWritten() {
        DynamicObject[] bills = bill(9002L);
        Object before = Store.snapshot();
        KDBizException error = assertThrows(KDBizException.class, () -> new OrgBillBatchEffectService().batchEffect(bills));
        assertEquals("生效日期不能为空", error.getMessage());
        // Comparing string forms of whole-store snapshots proves that the failure happened before
        // any record was written.
        assertEquals(before.toString(), Store.snapshot().toString());
    }
}
