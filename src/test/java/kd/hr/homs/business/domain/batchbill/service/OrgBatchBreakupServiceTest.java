/*
 * Tests splitting out a batch bill. validate runs the pre-operation check for "breakup" through a
 * plugin bound to a fresh view and returns that view, so a test can read what was shown. breakUp
 * runs doBreakUpBill with an option whose returnData is JSON holding the termination text. One
 * test splits out bill 9001, whose data set adds a workflow and future org versions. The other
 * splits out bill 9002, which changes no org versions, and checks an unknown bill id.
 */
package kd.hr.homs.business.domain.batchbill.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import com.alibaba.fastjson.JSON;

import host.Store;
import host.View;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import org.junit.jupiter.api.Test;

class OrgBatchBreakupServiceTest {

    private static View validate(long billId) {
        View view = new View();
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        // The operation key "breakup" is passed through the event; whatever the check shows lands
        // on the plugin's view, which the caller reads.
        OrgBatchBreakupService.callValidatorBeforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate("breakup", "拆分单据")), billId, plugin);
        return view;
    }

    private static void breakUp(long billId) {
        OperateOption option = OperateOption.create();
        // returnData is a JSON string, {"terminationdetail":"组织调整取消"}, standing for what the
        // split-out form returns.
        option.setVariableValue("returnData", JSON.toJSONString(Collections.singletonMap("terminationdetail", "组织调整取消")));
        OrgBatchBreakupService.doBreakUpBill(new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(billId), option);
    }

    @Test
    void splitOutBillEndsItsWorkflowAndRevokesItsFutureVersions() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j15.json");
        // When the check passes for bill 9001, the first thing shown is the homs_orgbatchbreakup
        // form.
        FormShowParameter shown = (FormShowParameter) validate(9001L).getShown().get(0);
        assertEquals("homs_orgbatchbreakup", shown.getFormId());
        breakUp(9001L);
        // After the split the bill's status is F and its termination text comes from returnData.
        assertEquals("F", Store.get("homs_orgbatchchgbill", 9001L).get("billstatus"));
        assertEquals("组织调整取消", Store.get("homs_orgbatchchgbill", 9001L).get("terminationdetail"));
        // The bill's workflow instance 9701 is abandoned, its future version 100213 is deleted,
        // and version 100113 gets the system maximum date back as its end date.
        assertEquals("abandoned", Store.get("wf_processinstance", 9701L).get("state"));
        assertNull(Store.get("haos_adminorgdetail", 100213L));
        assertEquals(HRDateTimeUtils.getSysMaxDate(), Store.get("haos_adminorgdetail", 100113L).get("bsled"));
    }

    @Test
    void neverEffectiveBillOnlyEndsAndUnknownBillFailsItsCheck() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        // Takes a string snapshot of every org version before the split, so any added, removed or
        // edited version would show up as a difference.
        Object versions = Store.records("haos_adminorgdetail").toString();
        breakUp(9002L);
        assertEquals("F", Store.get("homs_orgbatchchgbill", 9002L).get("billstatus"));
        assertEquals(versions, Store.records("haos_adminorgdetail").toString());
        // For a bill id with no record, the check shows a tip instead of the split-out form.
        assertTrue(validate(9999L).getShown().get(0).toString().startsWith("tip: "));
    }
}
