/*
 * Checks that `AdminOrgReviseService` lists an org's history versions, newest first, and turns
 * them into the rows it sends to the custom control. Each row marks whether it is the selected
 * version, shows its end date, and lists configured field labels with their values.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import org.junit.jupiter.api.Test;

class AdminOrgReviseServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    void versionsBecomeRowsWithRangeSelectionAndConfiguredFields() {
        Store.clear();
        Store.load("example/data/j7.json");
        AdminOrgReviseService service = new AdminOrgReviseService();
        DynamicObject[] versions = service.getHisVersions(500L);
        // Versions of business object 500 come back with the newest first.
        assertEquals(Arrays.asList(503L, 502L, 501L), Arrays.stream(versions).map(v -> v.getLong("id")).collect(Collectors.toList()));
        View view = new View().addControl(new CustomControl("customcontrolap"));
        service.customControlData(versions, "502", view, "init", "success");
        Map<String, Object> sent = (Map<String, Object>) view.getControl("customcontrolap").getRecorded().get("data");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) sent.get("data");
        // The newest row's open end is shown as "至今" rather than as a date.
        assertEquals("至今", rows.get(0).get("bsled"));
        // Only the version whose id matches "502" is marked as selected.
        assertEquals(Arrays.asList(0, 1, 0), rows.stream().map(row -> row.get("isselect")).collect(Collectors.toList()));
        assertEquals("[{fieldkey=名称, fieldvalue=华东分公司}, {fieldkey=上级行政组织, fieldvalue=总部}, {fieldkey=组织类型, fieldvalue=公司}, "
                + "{fieldkey=成立日期, fieldvalue=2021-01-01}, {fieldkey=使用状态, fieldvalue=可用}]", rows.get(1).get("filedData").toString());
        // The newest version shows a different parent name than 502 does, so the field values are
        // read per version.
        assertEquals("集团总部", ((List<Map<String, Object>>) rows.get(0).get("filedData")).get(1).get("fieldvalue"));
    }
}
