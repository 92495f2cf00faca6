/*
 * Sets up a discarded bill as fully read-only. It hides the modify, save, submit, unsubmit,
 * submit-effect and item map buttons and the left toolbars, puts the bill in view status, and
 * shows only the detail buttons. Unlike the audit strategies, it leaves the split panel and
 * chg_info alone.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.mvc.bill.BillView;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

public class AdminOrgBatchDiscardViewStrategy implements IAdminOrgBatchViewStrategy {

	@Override
	public void handleViewElement(IFormView formView) {
		formView.setVisible(Boolean.FALSE, new String[] {XK_BAR_MODIFY});
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SAVE });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_UN_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT_EFFECT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_ITEMAP });
		formView.setVisible(Boolean.FALSE, ENTRY_ENTITY_TOOL_BAR_AP);
		// The cast requires the view to be a BillView.
		BillView bView = (BillView) formView;
		bView.setBillStatus(BillOperationStatus.VIEW);
		formView.setStatus(OperationStatus.VIEW);

		// Only the detail buttons stay visible. The header operation columns are hidden.
		formView.setVisible(Boolean.TRUE, new String[] {
				OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
		formView.setVisible(Boolean.FALSE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});

	}

	/**
	 * Always false: a discarded bill is never editable.
	 */
	@Override
	public Boolean isEdit(IFormView formView) {
		return Boolean.FALSE;
	}
}
