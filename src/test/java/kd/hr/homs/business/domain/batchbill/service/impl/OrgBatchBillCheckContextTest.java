/*
 * Tests the bill check context, which runs the check set named by a check type and returns the
 * faults it finds. check builds a cache model for bill 9001 with the bill's effective date. Chart
 * check types are also processed through OrgBatchBillConverter and run against a bill rebuilt from
 * the stored rows. The result is the list of calibrator keys in the order handle returns them, so
 * tests compare both which faults were found and their order.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.common.model.CalibratorBean;
import org.junit.jupiter.api.Test;

class OrgBatchBillCheckContextTest {

    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("homs_orgbatchchgbill");

    private static List<String> check(String checkType) {
        DynamicObject bill = BILL_HELPER.loadOne(9001L);
        OrgBatchCheckCacheModel cacheModel = new OrgBatchCheckCacheModel();
        cacheModel.setCurrentBillId(9001L);
        cacheModel.setEffectDate(bill.getDate("effdt"));
        DynamicObject target = bill;
        // Only check types starting with "billChart" take this path; any other type checks the
        // loaded bill as it is.
        if (checkType.startsWith("billChart")) {
            // the chart pages get the cache the bill's chart helper builds, and check the bill's stored rows
            cacheModel.setOperateType(2);
            OrgBatchBillConverter.processDynamicObject(bill, cacheModel);
            // The rebuilt bill copies only the id and org, then fills each entry key with the
            // stored rows of that entry's change type, so the chart checks see exactly what is in
            // the store.
            target = BILL_HELPER.generateEmptyDynamicObject();
            target.set("id", 9001L);
            target.set("org", bill.get("org"));
            for (EntryEntityEnum entry : EntryEntityEnum.values()) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                rows.addAll(Arrays.asList(new HRBaseServiceHelper("homs_batchorgentity").loadDynamicObjectArray(new QFilter[] {
                        new QFilter("billid", "=", 9001L), new QFilter("changetype", "=", entry.getChangeTypeId())})));
                target.set(entry.getEntryKey(), rows);
            }
        }
        cacheModel.setCheckType(checkType);
        return new OrgBatchBillCheckContext(target, cacheModel).handle().stream().map(CalibratorBean::getKey).collect(Collectors.toList());
    }

    @Test
    void batchCheckPassesAGoodBillAndReportsEachFault() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        // With only the base data loaded, the batch check finds nothing.
        assertTrue(check("billBatch").isEmpty());
        // the root org under "adjust parent", a running task on an org and below the root, an outdated version
        Store.load("example/data/j13-bad.json");
        // After the faulty data set is loaded, four faults are reported in this order, one key
        // each.
        assertEquals(Arrays.asList("FastOrgOperateTaskCheckServiceImpl_2", "FastOrgOperateTaskCheckServiceImpl_0",
                "OrgChgFeasibleCheckServiceImpl_6", "OrgBatchChgFeasibleCheckServiceImpl_11"), check("billBatch"));
    }

    @Test
    void chartChecksReportBaseDataOutsideTheBillsOrgAndDisabledCooperationOrgs() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/batch-rows.json");
        // The parent check reports the same base-data key twice, once per offending value, and the
        // disable check reports two different keys.
        assertEquals(Arrays.asList("BaseDataWithBusinessUnitCheck_1", "BaseDataWithBusinessUnitCheck_1"), check("billChartParent"));
        assertEquals(Arrays.asList("OrgBatchDisableCheckServiceImpl_2", "OrgBatchDisableCheckServiceImpl_1"), check("billChartDisable"));
        // An unknown check type runs no checks and returns an empty list.
        assertTrue(check("noSuchType").isEmpty());
    }
}
