/*
 * Splits an organization batch-change bill out of its batch. callValidatorBeforeDoOperation
 * cancels the form's own operation and reruns it on the server as a validate-only pass. On success
 * it opens the homs_orgbatchbreakup modal, whose close callback carries the operation key back to
 * the plugin, and on failure it shows the errors. doBreakUpBill then reloads the bill, stores the
 * terminationdetail, abandons the workflow, sets the status to F and saves it. Finally it revokes
 * the future admin-org versions that the effect log records for this bill.
 */
package kd.hr.homs.business.domain.batchbill.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Description: 单据拆分服务
 **/
public class OrgBatchBreakupService {

    /**
     * Log entries with data status "0" or "2" have their after-version revoked, and entries with
     * any other status are left as they are.
     */
    private static final List<String> toRevikeEffectStatus = Arrays.asList("0", "2");


    /**
     * 校验
     * @param e     入参
     * @param billId id
     */
    public static void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs e, Object billId, AbstractFormPlugin abstractFormPlugin) {
        FormOperate baseformOperate = (FormOperate)e.getSource();
        // Cancelling first stops the form from running the operation itself, so the operation is
        // executed here only as a validation of this one bill.
        e.setCancel(true);
        OperateOption operateOption = baseformOperate.getOption();
        Object[] ids = new Object[]{billId};
        operateOption.setVariableValue("onlyvalidate", Boolean.TRUE.toString());
        OperationResult preOpResult = OperationServiceHelper.executeOperate(baseformOperate.getOperateKey(), "homs_orgbatchchgbill", ids, operateOption);
        // A null result gives nothing to report, so no message is shown and no form is opened.
        if (preOpResult == null) {
            return;
        }
        IFormView formView = abstractFormPlugin.getView();
        if (preOpResult.isSuccess()) {
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setShowType(ShowType.Modal);
            formShowParameter.setFormId("homs_orgbatchbreakup");
            // The operation key becomes the callback's action id, which lets the plugin's close
            // handler tell which operation opened the dialog.
            formShowParameter.setCloseCallBack(new CloseCallBack(abstractFormPlugin, baseformOperate.getOperateKey()));
            formView.showForm(formShowParameter);

        } else {
            List<IOperateInfo> allErrorOrValidateInfo = preOpResult.getAllErrorOrValidateInfo();
            // Exactly one message is shown as a short tip, while zero messages or more than one
            // fall back to the full result view titled with the operation name.
            if (CollectionUtils.isEmpty(allErrorOrValidateInfo) ||  allErrorOrValidateInfo.size() > 1 ) {
                formView.showOperationResult(preOpResult, baseformOperate.getOperateName().getLocaleValue());
            } else {
                formView.showTipNotification(allErrorOrValidateInfo.get(0).getMessage());
            }
        }
    }

    /**
     *  拆分单据
     * @param bill 入参
     * @param option operateOption
     */
    public static void doBreakUpBill(DynamicObject bill, OperateOption option) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        long id = bill.getLong("id");
        DynamicObject billDB = hrBaseServiceHelper.loadOne(Long.valueOf(id));
        String returnData = option.getVariableValue("returnData", null);
        // returnData is a JSON map, and only its terminationdetail entry is copied; when the
        // option is absent or empty, the stored value is kept.
        if (HRStringUtils.isNotEmpty(returnData)) {
            Map<String, Object> returnDataMap = SerializationUtils.fromJsonString(returnData, Map.class);
            Object terminationdetail = returnDataMap.get("terminationdetail");
            billDB.set("terminationdetail", terminationdetail);

        }
        // Errors while abandoning the workflow are swallowed, so status F is still saved even if
        // the process instance remains.
        terminateWorkFlow(billDB);
        billDB.set("billstatus", "F");
        hrBaseServiceHelper.update(new DynamicObject[]{billDB});

        // 撤回与单据相关的特定记录
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("haos_orgchgeffectlog");
        DynamicObject adminorgLog = logHelper.queryOriginalOne("id", new QFilter("refbill", "=", Long.valueOf(id)));
        if (adminorgLog == null) {
            // 未生效的不处理
            return;
        }
        long logId = adminorgLog.getLong("id");
        QFilter qFilter = new QFilter("pid", "=", logId);
        HRBaseServiceHelper logEntryHelper = new HRBaseServiceHelper("haos_adminorglogentry");
        DynamicObject[] adminOrgLogEntry = logEntryHelper.queryOriginalArray("entrydatastatus, entryafterversion", new QFilter[]{qFilter});
        // For example, entries with statuses 0, 1 and 2 that point to versions 11, 12 and 13 give
        // {11, 13}.
        Set<Long> toRevokeVid = Arrays.stream(adminOrgLogEntry).filter(entry -> toRevikeEffectStatus.contains(entry.getString("entrydatastatus"))).map(entry -> entry.getLong("entryafterversion")).collect(Collectors.toSet());
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetailfuture");
        DynamicObject[] toRevokeAdminOrgs = adminOrgHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", toRevokeVid)});
        OperateOption optionRevoke = OperateOption.create();
        // Permission checks are skipped, so the revoke does not depend on the current user's
        // rights over these organizations.
        optionRevoke.setVariableValue("ishasright", Boolean.TRUE.toString());
        optionRevoke.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        optionRevoke.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        OperationServiceHelper.executeOperate("future_revoke", "haos_adminorgdetailfuture", toRevokeAdminOrgs, optionRevoke);
    }

    // 终止流程
    private static void terminateWorkFlow(DynamicObject bill) {
        String billId = bill.getString("id");
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        // An id of null or 0 means no process instance is bound to the bill, so there is nothing
        // to abandon.
        if (!Objects.isNull(instanceId) && !instanceId.equals(0L)) {
            try {
                WorkflowServiceHelper.abandon(instanceId);
            } catch (Exception ignored) {
                // do nothing
            }
        }
    }


}
