/*
 * Sets up the batch-change bill form for the "A" audit status: isEdit decides the mode, then the
 * bill status and the form status are switched together, along with two control groups that are
 * always shown in opposite ways. In read mode the operationdetail_* controls are shown and the
 * operationcolumnap_* controls, save button and batch toolbars are hidden. In edit mode this is
 * reversed. Both branches end with the same submit toolbar layout.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.mvc.bill.BillView;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

/**
 * @Description 保存场景
 */
public class AdminOrgBatchSaveViewStrategy implements IAdminOrgBatchViewStrategy {

    /**
     * 处理界面控件显隐状态
     *
     * @param formView 当前界面
     *
     */
    @Override
    public void handleViewElement(IFormView formView){
        // xkbar_modify is hidden in both modes.
        formView.setVisible(Boolean.FALSE, "xkbar_modify");
        if(!this.isEdit(formView)){
            ((BillView) formView).setBillStatus(BillOperationStatus.VIEW);
            formView.setStatus(OperationStatus.VIEW);
            formView.setVisible(Boolean.FALSE,"bar_save");
            // The operationdetail_* and operationcolumnap_* groups are always toggled opposite to
            // each other, so a new operation type needs an entry in both groups.
            formView.setVisible(Boolean.TRUE,"operationdetail_add", "operationdetail_info", "operationdetail_parent",
                    "operationdetail_merge", "operationdetail_split");
            formView.setVisible(Boolean.FALSE,"operationcolumnap_add", "operationcolumnap_parent", "operationcolumnap_info",
                    "operationcolumnap_disable", "operationcolumnap_merge", "operationcolumnap_split");
            //隐藏按钮组和底部新增行
            formView.setVisible(Boolean.FALSE,BATCH_OPERATE_BUTTON);
            // flexpanelap4 is hidden only in read mode. The edit branch never shows it again.
            formView.setVisible(Boolean.FALSE,"flexpanelap4");
            formView.setVisible(Boolean.FALSE,ENTRY_ENTITY_TOOL_BAR_AP);
        }else{
            ((BillView) formView).setBillStatus(BillOperationStatus.EDIT);
            formView.setStatus(OperationStatus.EDIT);

            formView.setVisible(Boolean.TRUE,"bar_save");
            formView.setVisible(Boolean.FALSE,"operationdetail_add", "operationdetail_info", "operationdetail_parent",
                    "operationdetail_merge", "operationdetail_split");
            formView.setVisible(Boolean.TRUE,"operationcolumnap_add", "operationcolumnap_parent", "operationcolumnap_info",
                    "operationcolumnap_disable", "operationcolumnap_merge", "operationcolumnap_split");
            formView.setVisible(Boolean.TRUE,ENTRY_ENTITY_TOOL_BAR_AP);
            formView.setVisible(Boolean.TRUE,BATCH_OPERATE_BUTTON);
        }

        // Applied after either branch: submit and submit-effect are shown, and unsubmit and
        // baritemap are hidden.
        formView.setVisible(Boolean.TRUE, "chg_info");
        //提交
        formView.setVisible(Boolean.TRUE,"bar_submit");
        formView.setVisible(Boolean.FALSE,"bar_unsubmit");
        formView.setVisible(Boolean.TRUE,"bar_submiteffect");
        formView.setVisible(Boolean.FALSE,"baritemap");
    }

    @Override
    public Boolean isEdit(IFormView formView){
        long id = formView.getModel().getDataEntity().getLong("id");
        boolean isExist = AdminOrgBatchChgHelper.dataExistFromDB(id, "homs_orgbatchchgbill");
        boolean isHasModifyPerm = AdminOrgBatchChgHelper.getIsHasModifyPerm("homs_orgbatchchgbill", formView.getFormShowParameter().getCheckRightAppId());
        OperationStatus status = formView.getFormShowParameter().getStatus();
        // The bill is editable when it is not yet stored or the user has modify permission, and
        // the form was not opened in VIEW. For example, a stored bill with no permission gives
        // false, while a new bill opened in EDIT gives true.
        return (!isExist || isHasModifyPerm) && status != OperationStatus.VIEW;
    }

}
