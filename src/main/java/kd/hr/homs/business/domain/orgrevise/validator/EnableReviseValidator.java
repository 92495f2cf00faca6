/*
 * Adds a message for each failed enable-state check of the organization under revision and its
 * parent, without stopping at the first. Parent checks run only when the version covers today and
 * the revision changes the parent compared with the stored version. The system parameter for the
 * organization's org.id decides whether the pending-disable checks apply.
 */
package kd.hr.homs.business.domain.orgrevise.validator;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.HOMSAdminOrgBillRepository;
import kd.hr.homs.business.domain.orgfast.models.ReviseValidateData;
import kd.hr.homs.business.domain.orgrevise.service.impl.ReviseValidator;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 1、 待修订组织已停用，则不能做修订操作
 * 2、 待修订组织的上级组织已停用或有在途停用单据，不能做修订操作
 * 3、 待修订组织的上级组织已待停用或有在途待停用单据，不能做修订操作
 */
public class EnableReviseValidator extends ReviseValidator {

	@Override
	public void valid(ReviseValidateData reviseValidateData) {
		// 1、查询所选组织是否停用
		DynamicObject needRevisedHisOrg = reviseValidateData.getNeedRevisedHisOrg();
		String orgName = needRevisedHisOrg.getString("name");
		// A disabled organization adds its message but does not return, so the parent checks below
		// can add more messages.
		if (!needRevisedHisOrg.getBoolean("enable")) {
			reviseValidateData.getCalibratorBeans()
					.add(new CalibratorBean(EnableReviseValidator.class.getSimpleName() + "_0",
							ResManager.loadKDString("%s已停用，不允许修订。",
									"EnableReviseValidator_0", "odc-homs-business", new Object[0]),
							new Object[]{orgName}));
		}
		DynamicObject parentDy = needRevisedHisOrg.getDynamicObject("parentorg");
		// An organization without a parent has nothing more to check.
		if (parentDy == null) {
			return;
		}
		Date startDate = needRevisedHisOrg.getDate("bsed");
		Date endDate = needRevisedHisOrg.getDate("bsled");
		// Both bounds are inclusive: a version with bsed or bsled equal to today counts as
		// current.
		Date nowDate = HRDateTimeUtils.getNowDate();
		// 2、查询上级行政组织是否有停用单据处于审核中
		if(startDate.compareTo(nowDate)<=0 && endDate.compareTo(nowDate)>=0) {
			//如果父级有修改
			DynamicObject hisDynamicObjectFromDb = reviseValidateData.getHisDynamicObjectFromDb();
			long dbParentBoId = hisDynamicObjectFromDb.getLong("parentorg.boid");
			long parentOrgBoId = parentDy.getLong("boid");
			// The parent checks run only when the new parent boid differs from the one in the
			// stored copy; keeping the same parent skips them.
			if(dbParentBoId!= parentOrgBoId) {
				// 查询上级行政组织是否停用
				DynamicObject[] dynamicObjects = AdOrgRepository.getInstance()
						.queryBaseFieldAdminOrgByIdList(Collections.singletonList(parentOrgBoId));
				// Only the first record returned is checked; an empty or null result adds no
				// message.
				if(dynamicObjects != null && dynamicObjects.length >0) {
					DynamicObject dynamicObject = dynamicObjects[0];
					if("0".equals(dynamicObject.getString("enable"))) {
						reviseValidateData.getCalibratorBeans()
								.add(new CalibratorBean(
										EnableReviseValidator.class.getSimpleName() + "_2",
										ResManager.loadKDString("上级行政组织已停用，请修改。",
												"EnableReviseValidator_2",
												"odc-homs-business",
												new Object[0]),
										new Object[0]));
					}
				}
				// This check runs regardless of whether the parent itself is disabled, so both
				// messages can appear together.
				DynamicObject billDy = HOMSAdminOrgBillRepository.getInstance().getOrgEnableBill(parentDy.getLong("boid"));
				if(billDy!=null) {
					reviseValidateData.getCalibratorBeans()
							.add(new CalibratorBean(
									EnableReviseValidator.class.getSimpleName() + "_1",
									ResManager.loadKDString("上级行政组织在在途单据（编号：%s）中做了“停用”操作，不能调整到该组织下，请修改。",
											"EnableReviseValidator_1",
											"odc-homs-business",
											new Object[0]),
									new Object[]{billDy.getString("billno")}));
				}

				//查询是否允许修改待停用下组织
				// 查询服务端参数
				if (!SystemParamHelper.getAllowTobeDisableChg(needRevisedHisOrg.getLong("org.id"))) {
					// 1、查询上级行政组织是否待停用中
					if (parentDy.getBoolean("tobedisableflag")) {
						// The tobedisableflag check applies whenever the parameter forbids
						// changes, even for a version that is not the current one.
						reviseValidateData.getCalibratorBeans()
								.add(new CalibratorBean(
										EnableReviseValidator.class.getSimpleName() + "_4",
										ResManager.loadKDString("上级行政组织已待停用，请修改。",
												"EnableReviseValidator_4",
												"odc-homs-business",
												new Object[0]),
										new Object[0]));
					}
					// 2、根据上级组织查询是否在途待停用中
					DynamicObject tobeDisableFlagDy = HOMSAdminOrgBillRepository.getInstance().getOrgWillEnableBill(parentDy.getLong("boid"));
					// 历史时间点修改不需要校验待停用
					if (reviseValidateData.isCurrentVersion() && tobeDisableFlagDy != null && !HRStringUtils.isEmpty(tobeDisableFlagDy.getString("billno"))) {
						// A pending-disable bill counts only for the current version and only when
						// it carries a non-empty bill number.
						reviseValidateData.getCalibratorBeans()
								.add(new CalibratorBean(
										EnableReviseValidator.class.getSimpleName() + "_3",
										ResManager.loadKDString("上级行政组在在途单据（编号：%s）中做了“待停用”操作，不能调整到该组织下，请修改。",
												"EnableReviseValidator_3",
												"odc-homs-business",
												new Object[0]),
										new Object[]{tobeDisableFlagDy.getString("billno")}));
					}
				}
			}
		}
	}
}
