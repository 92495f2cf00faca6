/*
 * Checks that platform orgs are synced into temporary diff rows and then turned into admin orgs.
 * `synTransfer` fills the temporary tables from the j2 fixture, `updateTmp` enables the chosen
 * rows, and `buildEntityAndInsertAdminOrg` returns the built orgs grouped by level, filling the
 * map of code rules as it goes.
 */
package kd.hr.homs.business.domain.orgdifftemp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import org.junit.jupiter.api.Test;

class SynPlatform2HrHelperTest {

    @Test
    void chosenTempOrgsEnabledUnlessDescribedAndBuiltLevelByLevel() {
        Store.clear();
        Store.load("example/data/j2.json");
        SynPlatform2HrHelper.synTransfer(3650);
        // A `TreeSet` passes the chosen ids in ascending order whatever order they are listed in.
        Set<Long> ids = new TreeSet<>(Arrays.asList(100004L, 100001L, 100003L));
        DynamicObject[] temps = SynPlatform2HrHelper.loadTempOrgById(ids);
        // A change description on 100004 is what keeps it disabled in `updateTmp`, while the other
        // chosen rows get enabled.
        Arrays.stream(temps).filter(temp -> temp.getLong("id") == 100004L).forEach(temp -> temp.set("changedescription", "待核对"));
        SynPlatform2HrHelper.updateTmp(ids, temps);
        // 100000 comes out enabled even though it was not among the chosen ids, while 100004 does
        // not.
        assertEquals(Arrays.asList(100000L, 100001L, 100003L), Query.ids("homs_orgdifftemp", new QFilter("enable", "=", "1").toArray()));
        assertEquals(4, Query.ids("homs_orgdiffstruct", new QFilter("enable", "=", "1").toArray()).size());
        Map<String, String> codeRules = new HashMap<>();
        List<List<DynamicObject>> levels = SynPlatform2HrHelper.buildEntityAndInsertAdminOrg(ids, temps, codeRules);
        // One level per depth, and one org on each: 华东公司, then 销售部, then 销售一组.
        assertEquals(Arrays.asList("[华东公司]", "[销售部]", "[销售一组]"), levels.stream()
                .map(level -> level.stream().map(org -> org.getString("name")).collect(Collectors.toList()).toString()).collect(Collectors.toList()));
        DynamicObject sales = levels.get(1).get(0);
        // The built org keeps the temp id as both id and boid, points at 100001 as its parent, and
        // gets classification 1010.
        assertEquals(Arrays.asList(100003L, 100003L, 100001L, 1010L), Arrays.asList(sales.getLong("id"), sales.getLong("boid"),
                sales.getLong("parentorg.id"), sales.getLong("otclassify.id")));
        assertTrue(HRDateTimeUtils.dayEquals(new Date(), sales.getDate("bsed")));
        // Three code rules are collected, one for each built org.
        assertEquals(3, codeRules.size());
    }
}
