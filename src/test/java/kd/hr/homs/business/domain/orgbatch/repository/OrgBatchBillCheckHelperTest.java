/*
 * Tests the org-batch check helper for structure cycles, name keys, disabled orgs and version
 * start dates. Each test resets the store from three data sets. move builds a planned parent move
 * that takes effect on EFFECT and runs to the system maximum date. The cycle test reads the stored
 * structure of three orgs, groups it by org and checks planned moves against that map. The second
 * test reads names, disabled orgs and start dates straight from the stored records.
 */
package kd.hr.homs.business.domain.orgbatch.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.models.StructCycleOrgBean;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OrgBatchBillCheckHelperTest {

    private static final Date EFFECT = Store.parseDate("2026-12-20");

    @BeforeEach
    void load() {
        Store.clear();
        for (String dataSet : new String[] {"batch-base", "j12", "j34"}) {
            Store.load("example/data/" + dataSet + ".json");
        }
    }

    /**
     * Every move shares one effective range, so the cycle results depend only on the org, the new
     * parent and the project.
     */
    private static StructCycleOrgBean move(long orgId, long parentId, long structProject) {
        StructCycleOrgBean move = new StructCycleOrgBean();
        move.setOrgId(orgId);
        move.setParentId(parentId);
        move.setStructproject(structProject);
        move.setBsed(EFFECT);
        move.setBsled(HRDateTimeUtils.getSysMaxDate());
        return move;
    }

    @Test
    void aNewParentBelowTheOrgClosesAStructureCycleInTheSameProjectOnly() {
        List<StructCycleOrgBean> stored = OrgBatchBillCheckHelper.queryStructAdminOrgColl(new HashSet<>(Arrays.asList(100001L, 100002L, 100004L)), EFFECT);
        // Groups the stored structure records by org so the cycle check can walk from a new parent
        // up through its parents.
        Map<Long, List<StructCycleOrgBean>> structure = stored.stream().collect(Collectors.groupingBy(StructCycleOrgBean::getOrgId));
        // The stored parents show 100001 under the root 100000, 100002 under 100001, and 100004
        // under 100000.
        assertEquals(Arrays.asList(100000L, 100001L, 100000L), Arrays.asList(structure.get(100001L).get(0).getParentId(),
                structure.get(100002L).get(0).getParentId(), structure.get(100004L).get(0).getParentId()));
        // 华东公司 moved under its own 上海分部
        assertNotNull(OrgBatchBillCheckHelper.containsStructCycle(move(100001L, 100002L, 1010L), structure, true));
        // Moving 100004 under 100001 makes no cycle, because 100001's chain leads to the root and
        // not back to 100004.
        assertNull(OrgBatchBillCheckHelper.containsStructCycle(move(100004L, 100001L, 1010L), structure, true));
        // The same move that closed a cycle in project 1010 finds none in project 2001, so only
        // structure records of the move's own project count.
        assertNull(OrgBatchBillCheckHelper.containsStructCycle(move(100001L, 100002L, 2001L), structure, true));
    }

    @Test
    void rowNamesAreKeyedByParentAndLanguageAndDisabledOrgsAndVersionStartsFound() {
        // Row 9902 gives one key per language in the form parent#language#name, here for parent
        // 100100.
        assertEquals(new HashSet<>(Arrays.asList("100100#zh_cn#综合部", "100100#en_us#General")),
                OrgBatchBillCheckHelper.assembleMultiNameComboKey(new HRBaseServiceHelper("homs_batchorgentity").loadOne(9902L)));
        // Of the two orgs asked about, only 100005 is currently disabled.
        assertEquals(Collections.singleton(100005L), OrgBatchBillCheckHelper.queryCurrentDisableOrgIdSet(new HashSet<>(Arrays.asList(100001L, 100005L))));
        // 共享中心 is disabled and 综合部 not in effect yet
        Map<Long, Date> starts = OrgBatchBillCheckHelper.getOrgIdBsedMapBasInfo(new HashSet<>(Arrays.asList(100101L, 100113L, 100105L, 100031L)));
        // Only two of the four ids get a start date, and 100113's version starts on 2024-01-01.
        assertEquals(new HashSet<>(Arrays.asList(100101L, 100113L)), starts.keySet());
        assertEquals(Store.parseDate("2024-01-01"), starts.get(100113L));
    }
}
