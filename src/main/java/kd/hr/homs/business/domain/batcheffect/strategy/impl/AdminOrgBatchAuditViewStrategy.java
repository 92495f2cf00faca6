/*
 * Sets the form up for an audited batch bill. The bill and form are put into view status, the save
 * and submit buttons are hidden, and the item map and chg_info are shown. The right split panel is
 * revealed, and then the layout is chosen by isEdit. Because isEdit here always returns false,
 * handleViewElement always applies the read-only layout with the detail buttons.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.mvc.bill.BillView;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

public class AdminOrgBatchAuditViewStrategy implements IAdminOrgBatchViewStrategy {

	@Override
	public void handleViewElement(IFormView formView) {
		// The cast requires a BillView. Any other IFormView throws ClassCastException.
		BillView bView = (BillView) formView;
		bView.setBillStatus(BillOperationStatus.VIEW);
		// Sets both the bill status and the form status to VIEW.
		formView.setStatus(OperationStatus.VIEW);
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SAVE });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_UN_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT_EFFECT });
		formView.setVisible(Boolean.TRUE, new String[] { BAR_ITEMAP });
		formView.setVisible(Boolean.TRUE, new String[] { "chg_info" });
		formView.setVisible(Boolean.FALSE, new String[] { XK_BAR_MODIFY });
		SplitContainer splitcontainerap = (SplitContainer) formView.getControl("splitcontainerap");
		// Passes false for the right panel so it stays visible.
		splitcontainerap.hidePanel(SplitDirection.right, false);
		if(isEdit(formView)){
			formView.setVisible(Boolean.TRUE, ENTRY_ENTITY_TOOL_BAR_AP);
			formView.setVisible(Boolean.TRUE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});
			formView.setVisible(Boolean.FALSE, new String[] {
					OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
		}else{
			// Hides the batch buttons, the left toolbars, the flexpanelap4 coding bar and the
			// header operation columns, and shows the detail buttons instead.
			formView.setVisible(Boolean.FALSE, BATCH_OPERATE_BUTTON);
			formView.setVisible(Boolean.FALSE, ENTRY_ENTITY_TOOL_BAR_AP);
			formView.setVisible(Boolean.FALSE, new String[]{FLEX_PANEL_AP4});
			formView.setVisible(Boolean.FALSE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});
			formView.setVisible(Boolean.TRUE, new String[] {
					OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
		}

	}

	/**
	 * Returns a fixed false, so the read-only layout is always chosen.
	 */
	@Override
	public Boolean isEdit(IFormView formView) {
		return false;
	}
}
