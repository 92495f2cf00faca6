/*
 * Sets up the form for the "B" audit status. Save, submit and submit-effect are hidden, unsubmit
 * and baritemap are shown, and the right panel of the split container is opened. Editing is
 * allowed only when the form was opened from a workflow task that is still to be handled. In that
 * case the bill switches to EDIT, the column-operation controls and toolbars appear, and selected
 * header fields are unlocked. Otherwise the form is read-only and shows the detail-operation
 * controls instead.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

/**
 * @Description 行政组织变更待审批
 */
public class AdminOrgBatchSubmitViewStrategy implements IAdminOrgBatchViewStrategy {

    /**
     * 处理界面控件显隐状态
     *
     * @param formView 当前界面
     */
    @Override
    public void handleViewElement(IFormView formView){
        // These toolbar settings are the same in both modes, so they run before the mode is
        // decided.
        formView.setVisible(false, "bar_save");
        formView.setVisible(false, "bar_submit");
        formView.setVisible(true, "bar_unsubmit");
        formView.setVisible(false, "bar_submiteffect");
        formView.setVisible(true,"baritemap");
        formView.setVisible(false,"xkbar_modify");
        ((SplitContainer) formView.getControl("splitcontainerap")).hidePanel(SplitDirection.right,false);
        if(this.isEdit(formView)){
            ((BillView) formView).setBillStatus(BillOperationStatus.EDIT);
            formView.setStatus(OperationStatus.EDIT);
            formView.setVisible(Boolean.FALSE,"operationdetail_add", "operationdetail_info", "operationdetail_parent",
                    "operationdetail_merge", "operationdetail_split");
            formView.setVisible(Boolean.TRUE,"operationcolumnap_add", "operationcolumnap_parent", "operationcolumnap_info",
                    "operationcolumnap_disable", "operationcolumnap_merge", "operationcolumnap_split");
            //显示按钮组和底部新增行
            formView.setVisible(Boolean.TRUE,BATCH_OPERATE_BUTTON);
            formView.setVisible(Boolean.TRUE,ENTRY_ENTITY_TOOL_BAR_AP);
            formView.setVisible(Boolean.TRUE,"parenttoolbarap");
            formView.setVisible(Boolean.FALSE,"titlepanelflex");
            formView.setVisible(Boolean.FALSE,"create_magic","toolbarap");
            // This flag is stored on the show parameter. AdminOrgBatchViewStrategyContext caches
            // the show parameter after this method returns, so the flag survives to later
            // requests.
            formView.getFormShowParameter().setCustomParam("istoapplyorapplyed", true);
            // unLockField makes these header fields editable for the task handler. The names must
            // be the form's field keys.
            String[] needUnlockFields = new String[]{"dispatchnumber", "dispatchname", "disorg", "effdt", "description"};
            this.unLockField(formView, needUnlockFields);
        }else{
            ((BillView) formView).setBillStatus(BillOperationStatus.VIEW);
            formView.setStatus(OperationStatus.VIEW);
            formView.setVisible(Boolean.TRUE,"operationdetail_add", "operationdetail_info", "operationdetail_parent",
                    "operationdetail_merge", "operationdetail_split");
            formView.setVisible(Boolean.FALSE,"operationcolumnap_add", "operationcolumnap_parent", "operationcolumnap_info",
                    "operationcolumnap_disable", "operationcolumnap_merge", "operationcolumnap_split");
            //隐藏按钮组和底部新增行
            formView.setVisible(Boolean.FALSE,BATCH_OPERATE_BUTTON);
            // flexpanelap4 is hidden only in read mode. The edit branch leaves it as it was.
            formView.setVisible(Boolean.FALSE,"flexpanelap4");
            formView.setVisible(Boolean.FALSE,ENTRY_ENTITY_TOOL_BAR_AP);
        }
        formView.setVisible(Boolean.TRUE, "chg_info");
    }

    @Override
    public Boolean isEdit(IFormView formView){
        String parentPageId = formView.getFormShowParameter().getParentPageId();
        // Without a parent page there is no task context, so the form is always read-only.
        if (HRStringUtils.isEmpty(parentPageId)) {
            return false;
        }
        IFormView parentView = formView.getViewNoPlugin(parentPageId);
        // This value is later cast to String, so a non-String custom param would throw a
        // ClassCastException.
        Object isEdit = formView.getFormShowParameter().getCustomParams().get("isEdit");
        String taskType = parentView.getPageCache().get("tasktype");
        String formId = formView.getFormShowParameter().getFormId();
        LOGGER.info("AdminOrgBatchSubmitViewStrategy formId:{}, isEdit:{}, taskType:{}",formId, isEdit, taskType);
        // The chart form needs isEdit set explicitly to "1", while other forms also treat a
        // missing isEdit as editable. For example, with appId wftask, taskType toHandle and no
        // isEdit, the chart form gets false and other forms get true.
        if ("homs_orgbatchchartbill".equals(formId)) {
            return HRStringUtils.equals(formView.getFormShowParameter().getAppId(), "wftask")
                    && "toHandle".equals(taskType) && isEdit != null && HRStringUtils.equals("1", (String) isEdit);
        }
        return HRStringUtils.equals(formView.getFormShowParameter().getAppId(), "wftask")
                && "toHandle".equals(taskType) && ( isEdit == null || HRStringUtils.equals("1", (String) isEdit));
    }
}
