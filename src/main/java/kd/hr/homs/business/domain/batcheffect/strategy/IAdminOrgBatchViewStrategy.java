/*
 * Sets out the contract for one bill state of the admin org batch change form. handleViewElement
 * sets the bill and form status and shows or hides controls by the keys declared here. isEdit
 * decides whether that state may be edited. The implementations call isEdit inside
 * handleViewElement. When it is true they show the edit layout, which is the left entry toolbars
 * and the header operation columns. When it is false they show the read-only layout, which is the
 * operation detail buttons, and hide the batch buttons.
 */
package kd.hr.homs.business.domain.batcheffect.strategy;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public interface IAdminOrgBatchViewStrategy {

	/**
	 * Shared by the implementations. The auditing strategy logs its isEdit inputs through it.
	 */
	Log LOGGER = LogFactory.getLog(IAdminOrgBatchViewStrategy.class);
	static final String PARENT = "parent";
	static final String BAR_SAVE = "bar_save";
	static final String BAR_SUBMIT = "bar_submit";
	static final String BAR_SUBMIT_EFFECT = "bar_submiteffect";
	static final String BAR_UN_SUBMIT = "bar_unsubmit";
	static final String BAR_ITEMAP = "baritemap";
	static final String XK_BAR_MODIFY = "xkbar_modify";

	// 表头页签-工具栏
	static final String OPERATION_COLUMN_AP_ADD = "operationcolumnap_add";
	static final String OPERATION_COLUMN_AP_PARENT = "operationcolumnap_parent";
	static final String OPERATION_COLUMN_AP_INFO = "operationcolumnap_info";
	static final String OPERATION_COLUMN_AP_DISABLE = "operationcolumnap_disable";
	static final String OPERATION_COLUMN_AP_MERGE = "operationcolumnap_merge";
	static final String OPERATION_COLUMN_AP_SPLIT = "operationcolumnap_split";

	// 操作明细-详单-左侧-工具栏
	static final String ENTRY_ENTITY_BAR_FLEX = "entryentity_bar_flex";
	/**
	 * The left toolbars for the six kinds of change. They are always shown or hidden together as
	 * one array.
	 */
	static final String[] ENTRY_ENTITY_TOOL_BAR_AP =
			new String[] { "addtoolbarap", "parenttoolbarap", "infotoolbarap", "disabletoolbarap", "mergetoolbarap", "splittoolbarap", };

	// 操作明细-详单-右侧-工具栏
	static final String OPERATION_DETAIL_ADD = "operationdetail_add";
	static final String OPERATION_DETAIL_INFO = "operationdetail_info";
	static final String OPERATION_DETAIL_PARENT = "operationdetail_parent";
	static final String OPERATION_DETAIL_MERGE = "operationdetail_merge";
	static final String OPERATION_DETAIL_SPLIT = "operationdetail_split";

	static final String CREATE_MAGIC = "create_magic";

	/**
	 * The batch operation buttons, hidden together in read-only layouts. The trailing comma adds
	 * no element.
	 */
	static final String[] BATCH_OPERATE_BUTTON = { "org_add", "info_chg", "parent_chg", "org_disable", "toolbarap","del_row", "org_merge", "org_split", };

	// 编码按钮栏
	static final String FLEX_PANEL_AP4 = "flexpanelap4";
	// 标题栏
	static final String FLEX_TITLE_PANEL = "titlepanelflex";

	/**
	 * 单据界面
	 *
	 * @param formView 单据视图
	 */
	void handleViewElement(IFormView formView);

	/**
	 * Defaults to editable. Every strategy in this package overrides it.
	 */
	default Boolean isEdit(IFormView formView) {
		return true;
	}

	/**
	 * Builds a fresh map for each property with key "l" set to 0 and passes it to
	 * updateControlMetadata for that control. An empty array changes nothing.
	 */
	default void unLockField(IFormView view, String[] propNames) {
		for (String prop : propNames) {
			Map<String, Object> propMap = Maps.newHashMapWithExpectedSize(16);
			propMap.put("l", 0);
			view.updateControlMetadata(prop, propMap);
		}
	}
}
