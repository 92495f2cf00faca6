/*
 * Tests two batch-row checks, for cooperation cycles and for repeated cooperation types, against
 * row 9901 and a fixed effective date. JUnit creates a new instance for each test method by
 * default, so the field initializer runs loadRow once per test: the store is reset, three data
 * sets are loaded and the row is read fresh. cycles looks up the stored effective cooperation
 * records and passes them, with the row, to checkCollaborationCycle, returning how many cycles it
 * found.
 */
package kd.hr.homs.business.domain.batchbill.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import org.junit.jupiter.api.Test;

class OrgBatchValidateHelperTest {

    private static final Date EFFECT = Store.parseDate("2026-12-20");
    /**
     * Initialised per test instance, so the edits the last test makes to the row's cooperation
     * entries do not reach the other tests.
     */
    private final DynamicObject row = loadRow();

    private static DynamicObject loadRow() {
        Store.clear();
        Stream.of("batch-base", "j12", "j34").forEach(dataSet -> Store.load("example/data/" + dataSet + ".json"));
        return new HRBaseServiceHelper("homs_batchorgentity").loadOne(9901L);
    }

    private int cycles(boolean checkNew, List<Long> leaving) {
        // The stored cooperation records are queried for the single key 1L between the system
        // maximum date and EFFECT, and passed as the already-stored side of the check.
        DynamicObject[] stored = OrgBatchValidateHelper.queryEffectiveData(OrgBatchValidateHelper.ORGTEAMCOOPREL_HELPER,
                Collections.singletonList(1L), HRDateTimeUtils.getSysMaxDate(), EFFECT);
        // Only the row under test, the leaving org ids and the new-org flag vary; the other lists
        // and the map are empty.
        return OrgBatchValidateHelper.checkCollaborationCycle(Collections.singletonList(row), Collections.emptyList(), EFFECT, leaving, checkNew,
                stored, Collections.emptyList(), Collections.emptyMap()).size();
    }

    @Test
    void aCooperationBackToTheOrgIsACycleUnlessTheOrgIsNewOrTheOtherEndLeaves() {
        // 华东公司 cooperates with 上海分部, which already cooperates with 华东公司
        assertEquals(1, cycles(false, Collections.emptyList()));
        // The same cycle is not reported when the org is checked as new, or when the other end,
        // 100002, is among the leaving orgs.
        assertEquals(0, cycles(true, Collections.emptyList()));
        assertEquals(0, cycles(false, Collections.singletonList(100002L)));
    }

    @Test
    void aCycleThroughALaterCooperationOfTheOtherEndIsFound() {
        // 上海分部 cooperates with 集团 in the first half of 2027, and with 华东公司 only from 2028 on
        Store.remove("haos_orgteamcooprel", 120002L);
        Store.loadJson("{\"haos_orgteamcooprel\": ["
                + "{\"id\": 120001, \"org\": 100002, \"cooporgteam\": 100000, \"coopreltype\": 1, \"startdate\": \"2027-01-01\", \"enddate\": \"2027-06-30\"},"
                + "{\"id\": 120002, \"org\": 100002, \"cooporgteam\": 100001, \"coopreltype\": 1, \"startdate\": \"2028-01-01\", \"enddate\": \"2999-12-31\"}]}");
        assertEquals(1, cycles(false, Collections.emptyList()));
    }

    @Test
    void aRepeatedCooperationTypeIsRefused() {
        DynamicObjectCollection coops = row.getDynamicObjectCollection("cooprelentryentity");
        // The row already holds a type-1 entry. Adding another type 1 and one type 2 makes type 1
        // the only repeat, and it is reported once.
        coops.addNew().set("coopreltype", 1L);
        coops.addNew().set("coopreltype", 2L);
        assertEquals(Collections.singletonList(1L), OrgBatchValidateHelper.checkSameTypeCollaborationUnique(row).stream()
                .map(coop -> coop.getLong("coopreltype.id")).collect(Collectors.toList()));
        // Removing the entry at index 1 leaves no repeated type, so the check returns an empty
        // list.
        coops.remove(1);
        assertEquals(0, OrgBatchValidateHelper.checkSameTypeCollaborationUnique(row).size());
    }
}
