/*
 * Sets the form up for a bill that is under audit. It first hides the modify button and puts the
 * bill in view status with the save and submit buttons hidden. It then shows the right split panel
 * and chooses the layout by isEdit. isEdit allows editing only inside the workflow task center,
 * for a task that is still to be handled and was opened with isEdit "1". The open parameters and
 * the parent page's cache together decide whether an approver may change the entries.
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

public class AdminOrgBatchAuditingViewStrategy implements IAdminOrgBatchViewStrategy {

	@Override
	public void handleViewElement(IFormView formView) {
		// Hides the modify button no matter which layout follows.
		formView.setVisible(Boolean.FALSE, new String[]{XK_BAR_MODIFY});
		BillView bView = (BillView) formView;
		bView.setBillStatus(BillOperationStatus.VIEW);
		formView.setStatus(OperationStatus.VIEW);
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SAVE });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_UN_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT_EFFECT });
		formView.setVisible(Boolean.TRUE, new String[] { BAR_ITEMAP });
		formView.setVisible(Boolean.TRUE, new String[] { "chg_info" });
		SplitContainer splitcontainerap = (SplitContainer) formView.getControl("splitcontainerap");
		splitcontainerap.hidePanel(SplitDirection.right, false);
		// 审核步骤是否可编辑
		if(isEdit(formView)){
			// This is the edit layout: left toolbars and operation columns on, detail buttons off.
			formView.setVisible(Boolean.TRUE, ENTRY_ENTITY_TOOL_BAR_AP);
			formView.setVisible(Boolean.TRUE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});
			formView.setVisible(Boolean.FALSE, new String[] {
					OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
	    }else{
			formView.setVisible(Boolean.FALSE, BATCH_OPERATE_BUTTON);
			formView.setVisible(Boolean.FALSE, ENTRY_ENTITY_TOOL_BAR_AP);
			formView.setVisible(Boolean.FALSE, new String[]{FLEX_PANEL_AP4});
			formView.setVisible(Boolean.FALSE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});
			formView.setVisible(Boolean.TRUE, new String[] {
					OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
		}

	}

	@Override
	public Boolean isEdit(IFormView formView) {
		// 父页面ID
		String openStyle = formView.getFormShowParameter().getParentPageId();
		// With no parent page there is no task context to read, so the form stays read-only.
		if(HRStringUtils.isEmpty(openStyle)){
			return false;
		}
		// Reads tasktype from the parent page's cache through a view fetched without plugins.
		IFormView pageId = formView.getViewNoPlugin(openStyle);
		String taskType =(String) pageId.getPageCache().get("tasktype");
		Object isEduit = formView.getFormShowParameter().getCustomParams().get("isEdit");
		LOGGER.info("AdminOrgBatchAuditingViewStrategy taskType:{}, isEdit:{}", taskType, isEduit);
		// All four conditions must hold. For example, app "wftask", tasktype "toHandle" and isEdit
		// "1" give true. If isEdit is absent, or the tasktype is anything else, the result is
		// false.
		return HRStringUtils.equals(formView.getFormShowParameter().getAppId(), "wftask")
				&& "toHandle".equals(taskType)
				&& isEduit != null
				&& HRStringUtils.equals("1", (String) isEduit);
	}
}
