package kd.hr.homs.business.domain.orgrevise.service;

import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;

/**
 * 组织历史修订逻辑实现接口
 */
public interface IOrgReviseHandler {

	/**
	 * 组织是否修改
	 */
	boolean isChanged(OrgReviseModel model);

	/**
	 * 执行修订逻辑
	 *
	 * @param model 数据背景
	 */
	void execute(OrgReviseModel model);
}
