/*
 * Checks the revise handlers that turn an edited org version into new result rows in an
 * `OrgReviseModel`. `run` wraps the edited version in a model and asks each handler in turn
 * whether it sees a change, running it only then, so handlers given later see the results of
 * earlier ones. Results are read from the model by table and id, and for the four-layer reviser
 * also as sets of date ranges with the enable flag.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.enums.AdminTypeChange;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;
import org.junit.jupiter.api.Test;

class OrgReviseHandlersTest {

    /** A model of the edited version after the handlers ran that report a change, in order. */
    private static OrgReviseModel run(DynamicObject edited, IOrgReviseHandler... handlers) {
        // One model is shared by every handler in the call, and each handler writes into it.
        OrgReviseModel model = new OrgReviseModel(edited);
        for (IOrgReviseHandler handler : handlers) {
            if (handler.isChanged(model)) {
                handler.execute(model);
            }
        }
        return model;
    }

    /**
     * Gives each row as "bsed~bsled enable", for example "2015-01-01~2023-12-31 1"; as a set, this
     * ignores row order and repeated rows.
     */
    private static Set<String> ranges(List<DynamicObject> rows) {
        return rows.stream().map(row -> HRDateTimeUtils.format(row.getDate("bsed"), "yyyy-MM-dd") + "~"
                + HRDateTimeUtils.format(row.getDate("bsled"), "yyyy-MM-dd") + " " + row.getString("enable")).collect(Collectors.toSet());
    }

    @Test
    void eachHandlerWritesItsChangeOntoTheNewVersion() {
        OrgReviseModel model = run(OrgReviseServiceTest.edited(100113L, "parentorg", 100001L, "name", "研发院", "tobedisableflag", true),
                new OrgParentReviseHandler(), new OrgOtherReviseHandler(), new OrgTobeDisableFlagReviseHandler());
        DynamicObject org = model.getResultDy("haos_adminorgdetail", 100113L);
        assertEquals(100001L, org.getLong("parentorg.id"));
        // The new parent is also written onto the team cooperation row 140003.
        assertEquals(100001L, model.getResultDy("haos_orgteamcooprel", 140003L).getLong("cooporgteam.id"));
        assertEquals("研发院", org.getString("name"));
        // Setting the to-be-disabled flag also fills in a disable date of 2024-01-01.
        assertEquals(Store.parseDate("2024-01-01"), org.getDate("tobedisabledate"));
        model = run(OrgReviseServiceTest.edited(100113L, "adminorgtype", 1020L), new OrgTypeReviseHandler());
        org = model.getResultDy("haos_adminorgdetail", 100113L);
        assertTrue(model.isOrgTypeStdChanged());
        // With the type changed to 1020, the org's company becomes 100003, the business object of
        // version 100113, and its department is cleared.
        assertEquals(100003L, org.getLong("belongcompany.id"));
        assertNull(org.get("belongdept"));
    }

    @Test
    void aNewParentRecomputesTheDescendantsLongNumbersLevelsAndCompanies() {
        OrgReviseModel model = run(OrgReviseServiceTest.edited(100113L, "parentorg", 100001L), new OrgSubReviseHandler());
        DynamicObject child = model.getSubResultMap().get("haos_adminorgstruct").stream()
                .filter(row -> row.getLong("id") == 120017L).findFirst().get();
        // The descendant's long number is rebuilt under 100001, and its level 4 equals the number
        // of segments.
        assertEquals("100000!100001!100003!100007", child.getString("structlongnumber"));
        assertEquals(4, child.getInt("level"));
        // The descendant 100117 also gets 100001 as its company.
        assertEquals(100001L, model.getSubResultMap().get("haos_adminorgdetail").stream()
                .filter(row -> row.getLong("id") == 100117L).findFirst().get().getLong("belongcompany.id"));
    }

    @Test
    void theFactoryPicksTheReviserOfTheTypeChangeAndNoneForAnUnlistedOne() {
        assertTrue(FourLayerReviseFactory.getFourLayerRevise(AdminTypeChange.DEPARTMENT_TO_COMPANY) instanceof DTCFourLayerRevise);
        // A null type change gives no reviser instead of an error.
        assertNull(FourLayerReviseFactory.getFourLayerRevise(null));
        OrgReviseModel model = run(OrgReviseServiceTest.edited(100113L, "adminorgtype", 1020L), new OrgTypeReviseHandler(), new OrgFourLayerReviseHandler());
        // The department rows are split at 2024-01-01: the slice before it stays enabled and the
        // slice from it on is disabled.
        assertEquals(Set.of("2015-01-01~2023-12-31 1", "2024-01-01~2999-12-31 0"), ranges(model.getResultMap().get("haos_adminorgdepartment")));
        DynamicObject company = model.getResultFirstMap().get("haos_adminorgcompany").get(0);
        // A single enabled company row starts on the same day and takes the org's name.
        assertEquals(Set.of("2024-01-01~2999-12-31 1"), ranges(List.of(company)));
        assertEquals("研发中心", company.getString("companyname"));
        model = run(OrgReviseServiceTest.edited(100113L, "adminorgtype", 1060L), new OrgTypeReviseHandler(), new OrgFourLayerReviseHandler());
        // For type 1060, no reviser adds rows, so only the detail table has results.
        assertEquals(Set.of("haos_adminorgdetail"), model.getResultMap().keySet());
    }

    @Test
    void aZoneBecomingADepartmentInTheMiddleOfItsDepartmentGivesThreeSlices() {
        // The returned version is not used; the call is there for the data it sets up before the
        // rows below are added.
        OrgReviseServiceTest.edited(100113L);
        Store.loadJson("{\"haos_adminorgtype\": [{\"id\": 1030, \"number\": \"ZONE\", \"name\": \"片区\", \"adminorgtypestd\": 1030}],"
                + "\"haos_adminorgdetail\": [{\"id\": 802, \"boid\": 800, \"number\": \"Z\", \"name\": \"片区\", \"adminorgtype\": 1030, \"parentorg\": 100000,"
                + " \"iscurrentversion\": false, \"datastatus\": \"1\", \"enable\": \"1\", \"bsed\": \"2022-01-01\", \"bsled\": \"2023-12-31\"}],"
                + "\"haos_adminorgdepartment\": [{\"id\": 811, \"boid\": 810, \"adminorg\": 800, \"enable\": \"0\", \"iscurrentversion\": false,"
                + " \"datastatus\": \"1\", \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"}]}");
        DynamicObject edited = new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("homs_adminorgdetailrevise").loadOne(802L);
        edited.set("adminorgtype", 1040L);
        OrgReviseModel model = run(edited, new OrgFourLayerReviseHandler());
        // Department 811 spans 2020 to 2999 and is disabled, while version 802 covers 2022 to
        // 2023, so the row is cut into a disabled slice before, an enabled slice for those years,
        // and a disabled slice after.
        assertEquals(Set.of("2020-01-01~2021-12-31 0", "2022-01-01~2023-12-31 1", "2024-01-01~2999-12-31 0"),
                ranges(model.getResultMap().get("haos_adminorgdepartment")));
    }
}
