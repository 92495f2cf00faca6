/*
 * Sets up a bill that was rejected back to submit. isEdit decides editability from the modify
 * permission and the opening context. handleViewElement then applies either view status with the
 * read-only layout or edit status with the save button, the toolbars and the operation columns.
 * After either branch it shows submit and the item map and hides unsubmit and submit-effect, so
 * the bill can always be resubmitted. Outside the task center any user with modify permission may
 * edit. Inside it, editing needs a task still to be handled.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

public class AdminOrgBatchRejectToSubmitViewStrategy implements IAdminOrgBatchViewStrategy {
	/**
	 * This is a class-specific logger; it is used here instead of the interface's LOGGER.
	 */
	private static final Log LOG = LogFactory.getLog(AdminOrgBatchRejectToSubmitViewStrategy.class);

	@Override
	public void handleViewElement(IFormView formView) {
		LOG.info("AdminOrgBatchRejectToSubmitViewStrategy handleViewElement begin!");
		// The modify button is hidden in both branches.
		formView.setVisible(Boolean.FALSE, new String[] {XK_BAR_MODIFY});
		// isEdit is called once here, and every call runs a permission check.
		if(!isEdit(formView)){
			LOG.info("AdminOrgBatchRejectToSubmitViewStrategy view status");
			BillView bView = (BillView) formView;
			bView.setBillStatus(BillOperationStatus.VIEW);
			formView.setStatus(OperationStatus.VIEW);
			// 只读时保存按钮隐藏
			formView.setVisible(Boolean.FALSE, new String[] { BAR_SAVE });
			formView.setVisible(Boolean.TRUE, new String[] {
					OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT });
			formView.setVisible(Boolean.FALSE, new String[] {OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT});
			formView.setVisible(Boolean.FALSE, BATCH_OPERATE_BUTTON);
			formView.setVisible(Boolean.FALSE, ENTRY_ENTITY_TOOL_BAR_AP);
			formView.setVisible(Boolean.FALSE, new String[]{FLEX_PANEL_AP4});
		}else{
			LOG.info("AdminOrgBatchRejectToSubmitViewStrategy edit status");
			BillView bView = (BillView) formView;
			// Sets the bill and form to EDIT so the entries can be changed, and shows save
			// alongside.
			bView.setBillStatus(BillOperationStatus.EDIT);
			formView.setStatus(OperationStatus.EDIT);
			formView.setVisible(Boolean.TRUE, new String[] { BAR_SAVE });
			formView.setVisible(Boolean.FALSE, new String[] { OPERATION_DETAIL_ADD, OPERATION_DETAIL_INFO, OPERATION_DETAIL_PARENT, OPERATION_DETAIL_MERGE, OPERATION_DETAIL_SPLIT});
			formView.setVisible(Boolean.TRUE, new String[] { OPERATION_COLUMN_AP_ADD, OPERATION_COLUMN_AP_PARENT, OPERATION_COLUMN_AP_INFO, OPERATION_COLUMN_AP_DISABLE, OPERATION_COLUMN_AP_MERGE, OPERATION_COLUMN_AP_SPLIT });
			formView.setVisible(Boolean.TRUE, ENTRY_ENTITY_TOOL_BAR_AP);
		}
		// These run after either branch, so submit is visible even when the bill is read-only.
		formView.setVisible(Boolean.TRUE, new String[] { BAR_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_UN_SUBMIT });
		formView.setVisible(Boolean.FALSE, new String[] { BAR_SUBMIT_EFFECT });
		formView.setVisible(Boolean.TRUE, new String[] { BAR_ITEMAP });

	}

	@Override
	public Boolean isEdit(IFormView formView) {
		LOG.info("AdminOrgBatchRejectToSubmitViewStrategy isEdit begin!");
		String billName = "homs_orgbatchchgbill";
		// The permission check comes first. Without modify right on homs_orgbatchchgbill for the
		// check-right app, the result is false wherever the form is opened.
		if(!AdminOrgBatchChgHelper.getIsHasModifyPerm(billName, formView.getFormShowParameter().getCheckRightAppId())){
			return false;
		}
		// 非任务中心打开时可编辑
		if(!HRStringUtils.equals(formView.getFormShowParameter().getAppId(), "wftask")){
			// Opened outside the task center with permission, the bill is editable.
			return true;
		}
		// 父页面ID
		String openStyle = formView.getFormShowParameter().getParentPageId();
		if(HRStringUtils.isEmpty(openStyle)){
			// Inside the task center but with no parent page, the bill is read-only.
			return false;
		}
		IFormView pageId = formView.getViewNoPlugin(openStyle);
		String taskType = (String) pageId.getPageCache().get("tasktype");
		Object isEduit =  formView.getFormShowParameter().getCustomParams().get("isEdit");
		LOG.info("AdminOrgBatchRejectToSubmitViewStrategy isEdit:{}, taskType:{}", isEduit, taskType);
		// Unlike the auditing check, a missing isEdit counts as editable. For example, tasktype
		// "toHandle" with no isEdit gives true, "toHandle" with isEdit "0" gives false, and any
		// other tasktype gives false.
		return "toHandle".equals(taskType)
				&& (isEduit == null || HRStringUtils.equals("1", (String) isEduit));
	}
}
