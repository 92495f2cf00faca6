/*
 * Checks the chart-list helper of the org batch bill. setFieldEnable runs on a view over a loaded
 * chart parent list, and the test checks that the change-reason control records exactly one enable
 * call, set to false. For each row, the reason filter that the helper adds to the F7 picker is run
 * against the change-reason entity to list the reasons offered.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.Test;

class OrgBatchBillChartListHelperTest {

    /**
     * Builds a fresh F7 event and lets the helper add its custom filters for the given zero-based
     * row. It then queries haos_orgchangereason with those filters, ordered by id, and returns the
     * names, so the assertion sees what the picker would list.
     */
    private static List<String> reasonsOffered(View view, int row) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter());
        OrgBatchBillChartListHelper.setChangeReasonF7Filter(event, row, view);
        return Arrays.stream(new HRBaseServiceHelper("haos_orgchangereason").query("name", event.getCustomQFilters().toArray(new QFilter[0]), "id"))
                .map(reason -> reason.getString("name")).collect(Collectors.toList());
    }

    @Test
    void rowsWithoutSceneLockTheReasonAndThePickerOffersTheScenesReasonsTheRowsOrgMayUse() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j17.json");
        View view = new View(new HRBaseServiceHelper("homs_chartparentlist").loadOne(9601L));
        OrgBatchBillChartListHelper.setFieldEnable(view);
        assertEquals(Collections.singletonMap("enable row 1", false), view.getControl("changereason").getRecorded());
        // The first row is offered one reason, while the second and third rows are each offered
        // the same two, in id order.
        assertEquals(Collections.singletonList("业务调整"), reasonsOffered(view, 0));
        assertEquals(Arrays.asList("业务调整", "海外专项"), reasonsOffered(view, 1));
        assertEquals(Arrays.asList("业务调整", "海外专项"), reasonsOffered(view, 2));
    }
}
