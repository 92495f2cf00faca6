/*
 * Exercises the batch bill save helper against an in-memory Store that each test seeds with the
 * base data and a bill fixture. orgBatchBillSave runs on a loaded bill, and the test inspects
 * stored rows directly: untouched and split rows keep their identity, a new row copies cooperation
 * relations, merge rows are listed, and two rows are gone. A second save must leave the whole
 * snapshot unchanged. setOrgNumber is checked for code-rule numbering with a colliding number, and
 * both entry points are checked to write nothing on empty input.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OrgBatchBillSaveHelperTest {
    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ROWS = new HRBaseServiceHelper("homs_batchorgentity");

    @BeforeEach
    void load() {
        // The current user is set before the Store is reset, so every save in these tests runs as
        // user 1.
        RequestContext.get().setCurrUserId(1L);
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j12.json");
    }

    /**
     * Renders each row of one bill and change type, ordered by id, as
     * adminorg:beforemergeorgid>aftermergeorgid, so a whole merge can be compared as one list. For
     * example, 100123:0>100123 is a row whose before-merge org is 0.
     */
    private static List<String> rows(long billId, long changeType) {
        return Query.flat("homs_batchorgentity", "adminorg,beforemergeorgid,aftermergeorgid", new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("changetype", "=", changeType)}, "id", -1).stream()
                .map(row -> row.getLong("adminorg") + ":" + row.getLong("beforemergeorgid") + ">" + row.getLong("aftermergeorgid")).collect(Collectors.toList());
    }

    @Test
    void billRowsAreSavedOncePerOrgAndASecondSaveChangesNothing() {
        // Row maps are captured before saving, so assertSame can show that the save left these two
        // entries as the very same objects instead of writing new ones.
        Map<String, Object> unchanged = Store.get("homs_batchorgentity", 9401L);
        Map<String, Object> split = Store.get("homs_batchorgentity", 9406L);
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(BILLS.loadOne(9004L));
        assertSame(unchanged, Store.get("homs_batchorgentity", 9401L));
        assertSame(split, Store.get("homs_batchorgentity", 9406L));
        assertEquals("研发院", Store.get("homs_batchorgentity", 9402L).get("name").toString());
        // a new row copies its org's cooperation relations
        assertEquals(Collections.singletonList("100001 by 120002"), ROWS.loadOne(9403L).getDynamicObjectCollection("cooprelentryentity").stream()
                .map(coop -> coop.getLong("cooporgteam.id") + " by " + coop.getLong("cooprelid")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("100121:100121>100123", "100122:100122>100123", "100123:0>100123"), rows(9004L, 1050L));
        assertNull(Store.get("homs_batchorgentity", 9404L));
        assertNull(Store.get("homs_batchorgentity", 9409L));
        // The snapshot is turned into text, so the comparison after the second save covers every
        // stored value at once.
        Object saved = Store.snapshot().toString();
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(BILLS.loadOne(9004L));
        assertEquals(saved, Store.snapshot().toString());
    }

    @Test
    void addedOrgsGetCodeRuleNumbersAndACollidingOneIsRenumbered() {
        List<DynamicObject> added = Arrays.asList(ROWS.loadOne(9421L), ROWS.loadOne(9422L));
        // Each row's admin org object is passed next to the row, and the third list is left empty
        // here.
        OrgBatchBillSaveHelper.setOrgNumber(added, added.stream().map(AdminOrgBatchChgHelper::getAdminorgHrDy).collect(Collectors.toList()),
                Collections.emptyList());
        // ORG-1 is taken by 规划组, so the first org gets the next number after ORG-2
        assertEquals(Arrays.asList("ORG-3", "ORG-2"), added.stream().map(row -> row.getString("number")).collect(Collectors.toList()));
    }

    @Test
    void billWithoutRowsAndNoOrgsToNumberEndAtOnce() {
        Object before = Store.snapshot().toString();
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(BILLS.loadOne(9002L));
        // Empty lists must go through without error and without any write, just like the bill that
        // has no rows.
        OrgBatchBillSaveHelper.setOrgNumber(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        assertEquals(before, Store.snapshot().toString());
    }
}
