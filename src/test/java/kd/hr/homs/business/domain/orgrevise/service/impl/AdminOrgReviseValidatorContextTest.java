/*
 * Checks `AdminOrgReviseValidatorContext`, which receives an edited org version, the stored
 * version with the same id, the names of the changed fields and a flag saying whether the version
 * is current. `check` returns findings, and only their keys are compared here. The helpers build
 * the edited version with `OrgReviseServiceTest.edited`; `checkWithBill` then adds the open
 * revision bill, and `findings` runs the checks. Some cases load more data or replace rows between
 * building the version and checking it.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import host.History;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.model.CalibratorBean;
import org.junit.jupiter.api.Test;

class AdminOrgReviseValidatorContextTest {

    /** The keys of what the checks find for the edited fields of the version, on the org data sets. */
    private static List<String> check(long versionId, Object... fieldValues) {
        DynamicObject edited = OrgReviseServiceTest.edited(versionId, fieldValues);
        return findings(edited, fieldValues);
    }

    private static List<String> checkWithBill(long versionId, Object... fieldValues) {
        // The bill fixture is loaded only after `edited` returns, so its rows are added on top of
        // the data set that the edited version was built on.
        DynamicObject edited = OrgReviseServiceTest.edited(versionId, fieldValues);
        Store.load("example/data/revise-bill.json");
        return findings(edited, fieldValues);
    }

    private static List<String> findings(DynamicObject edited, Object... fieldValues) {
        HRBaseServiceHelper org = new HRBaseServiceHelper("haos_adminorgdetail");
        List<String> changed = new ArrayList<>();
        // The arguments come as alternating name and value, so only the even positions are field
        // names: ("name", "研发院") gives ["name"].
        for (int i = 0; i < fieldValues.length; i += 2) {
            changed.add((String) fieldValues[i]);
        }
        // The version counts as current when its business object's `sourcevid` points at it.
        boolean isCurrent = org.loadOne(edited.getLong("boid")).getLong("sourcevid") == edited.getLong("id");
        return new AdminOrgReviseValidatorContext(edited, org.loadOne(edited.getLong("id")), changed, isCurrent).check()
                .stream().map(CalibratorBean::getKey).collect(Collectors.toList());
    }

    @Test
    void aNameNoOtherOrgHoldsPassesEveryCheck() {
        assertEquals(Collections.emptyList(), check(100113L, "name", "研发院"));
    }

    @Test
    void eachCheckReportsItsFinding() {
        // Every other case below changes one field of a valid version and expects exactly the one
        // finding that matches it.
        assertEquals(List.of("NumberReviseValidator_0"), check(100113L, "number", "RD!1"));
        assertEquals(List.of("NameReviseValidator_0"), check(100113L, "name", "财务部"));
        // Moving under 100001 as well makes the name 上海分部 clash there, so the name check also
        // looks at the new parent.
        assertEquals(List.of("NameReviseValidator_0"), check(100113L, "name", "上海分部", "parentorg", 100001L));
        assertEquals(List.of("ReviseDateReviseValidator_0"), check(100103L, "parentorg", 100007L));
        assertEquals(List.of("EnableReviseValidator_0"), check(100105L, "name", "共享服务中心"));
        assertEquals(List.of("InBillNameReviseValidator_1"), check(100113L, "name", "研发_中心"));
        assertEquals(List.of("UpFourLayerReviseValidator_0"), check(100102L, "adminorgtype", 1010L));
        assertEquals(List.of("DownFourLayerReviseValidator_0"), check(100100L, "adminorgtype", 1040L));
        // The version is built before its parent 100001 is flagged, so the flag is set only in the
        // stored data the checks read.
        DynamicObject underFlagged = OrgReviseServiceTest.edited(100102L, "tobedisableflag", true);
        History.replace("haos_adminorgdetail", Store.get("haos_adminorgdetail", 100001L), "tobedisableflag", true);
        assertEquals(List.of("TobeDisabledReviseValidator_0"), findings(underFlagged, "tobedisableflag", true));
        // No field is changed; the only finding comes from 100104 sitting in the open bill of the
        // j28 fixture.
        DynamicObject inOpenBill = OrgReviseServiceTest.edited(100104L);
        Store.load("example/data/j28.json");
        assertEquals(List.of("InBillChangeReviseValidator_0"), findings(inOpenBill));
    }

    @Test
    void theRowsOfOpenBillsAreCheckedToo() {
        // Two findings come back, and the second has a null key.
        assertEquals(Arrays.asList("InBillNumberReviseValidator_0", null), checkWithBill(100113L, "number", "FIN"));
        // a later row of the bill gives FIN to another version of 研发中心 too
        DynamicObject renumbered = OrgReviseServiceTest.edited(100113L, "number", "FIN");
        Store.load("example/data/revise-bill.json");
        Store.loadJson("{\"homs_batchorgentity\": [{\"id\": 9203, \"billid\": 9020, \"adminorg\": 100103, \"changetype\": 1030, \"number\": \"FIN\","
                + " \"name\": \"研发部\", \"adminorgtype\": 1040, \"parentorg\": 100000, \"org\": 100900, \"mergesplitstatus\": \"2\"}]}");
        assertEquals(Arrays.asList("InBillNumberReviseValidator_0", null), findings(renumbered, "number", "FIN"));
        assertEquals(List.of("InBillNameReviseValidator_0"), checkWithBill(100117L, "name", "财务部"));
        assertEquals(List.of("InBillParentCyclicReviseValidator_0"), checkWithBill(100113L, "parentorg", 100004L));
        // When both apply, the in-bill finding comes before the plain one.
        assertEquals(List.of("InBillUpFourLayerReviseValidator_0", "UpFourLayerReviseValidator_0"), checkWithBill(100102L, "adminorgtype", 1010L));
        assertEquals(List.of("InBillDownFourLayerReviseValidator_0", "DownFourLayerReviseValidator_0"), checkWithBill(100100L, "adminorgtype", 1040L));
        assertEquals(List.of("InBillTobeDisabledReviseValidator_0"), checkWithBill(100117L, "parentorg", 100104L, "tobedisableflag", true));
    }

    @Test
    void aParentBelowTheOrgOnSomeDaysMakesACycle() {
        // A cycle is not reported as a finding; it throws at once with this message.
        KDBizException e = assertThrows(KDBizException.class, () -> check(100104L, "parentorg", 100007L));
        assertEquals("不能选择自己或自己的下级行政组织为上级行政组织，请修改。", e.getMessage());
        // 上海分部 lies under 华东公司 on all its days
        assertThrows(KDBizException.class, () -> check(100101L, "parentorg", 100002L));
    }
}
