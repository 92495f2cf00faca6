/*
 * Defines the contract for revisers that apply a model's edits to one history layer, and shares
 * field-name constants with them. getClosureType classifies how an edited date range [dStart,
 * dEnd] sits inside an existing range [oStart, oEnd]. queryHisData builds a disabled record that
 * covers the gap from the establishment date up to the earliest stored history.
 */
package kd.hr.homs.business.domain.orgrevise.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.service.impl.OtherRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;

/**
 * 四层历史版本修订接口
 *
 */
public interface IFourLayerRevise {

	String INDUSTRY_TYPE = "industrytype";
	String COMPANY_NAME = "companyname";
	String ADMIN_ORG = "adminorg";
	String E_DATE = "establishmentdate";
	long NOT_EXIST_ID = -1L;

	/**
	 * 应用修改组织的修改项到历史关系层
	 */
	void revise(OrgReviseModel model);

	// 区间重合类型结果
	String ALL_FULL = "0";
	String LEFT_FULL = "1";
	String RIGHT_FULL = "2";
	String ENCLOSURE = "3";
	String INVALID_FULL = "4";

	/**
	 * 获取重组类型
	 */
	default String getClosureType(Date dStart, Date dEnd, Date oStart, Date oEnd) {
		// Example: with o covering days 1 to 30, d covering days 1 to 30 gives ALL_FULL, days 1 to
		// 10 gives LEFT_FULL, days 5 to 10 gives ENCLOSURE and days 5 to 30 gives RIGHT_FULL. Any
		// d that starts before o or ends after it gives INVALID_FULL.
		if (dStart.compareTo(oStart) == 0 && dEnd.compareTo(oEnd) == 0) {
			return ALL_FULL;
		}
		if (dStart.compareTo(oStart) == 0 && dEnd.compareTo(oEnd) < 0) {
			return LEFT_FULL;
		}
		if (dStart.compareTo(oStart) > 0 && dEnd.compareTo(oEnd) < 0) {
			return ENCLOSURE;
		}
		if (dStart.compareTo(oStart) > 0 && dEnd.compareTo(oEnd) == 0) {
			return RIGHT_FULL;
		}
		return INVALID_FULL;
	}

	/**
	 * 复制最早的一条历史，生成从成立日期到最早历史前一天的数据；无历史时返回null
	 */
	default DynamicObject queryHisData(OrgReviseModel model, String entityName) {
		long orgBoId = model.getDy().getLong("boid");
		DynamicObject[] dynamicObjects = OtherRepository.getInstance().loadByAdminOrg(entityName, orgBoId);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return null;
		}
		// Sorts ascending by bsed, so element 0 is the earliest history.
		Arrays.sort(dynamicObjects, Comparator.comparing(dyn -> dyn.getDate("bsed")));
		DynamicObject dyn = dynamicObjects[0];
		DynamicObject newDyn = new DynamicObject(dyn.getDynamicObjectType());
		HRDynamicObjectUtils.copy(dyn, newDyn);
		// Example: if the earliest history starts on day 10, the copy runs from the establishment
		// date to day 9.
		newDyn.set("bsed", model.getDy().getDate("establishmentdate"));
		newDyn.set("bsled", HRDateTimeUtils.addDay(dyn.getDate("bsed"), -1));
		// The copy always gets enable set to "0", whatever the source record holds.
		newDyn.set("enable", "0");
		return newDyn;
	}
}
