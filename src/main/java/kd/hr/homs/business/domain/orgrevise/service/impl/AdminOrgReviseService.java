/*
 * Builds the data for a custom control that lists an organization's history versions. The
 * constructor reads the configured field numbers and keeps those found on the haos_adminorgdetail
 * metadata, then builds the select list that getHisVersions uses, so fields must be configured
 * before construction. customControlData loads every parent version in one query and turns each
 * version into a row with its range, selection flag and field label/value pairs. It then wraps the
 * rows in a fixed payload on the control "customcontrolap".
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgfast.repository.OrgReviseFieldConfigRepository;
import kd.hr.homs.business.infrastructure.client.org.HOMSAdminOrgRepository;

public class AdminOrgReviseService {

	private final static Log LOGGER = LogFactory.getLog(AdminOrgReviseService.class);

	/**
	 * A LinkedHashMap, so fields are shown in the order of the configuration records.
	 */
	private Map<String, EntityItem> fieldKeyNameMap;

	/**
	 * Comma-joined from a HashSet, so the order of the field names is not fixed.
	 */
	private String selectFields;

	public AdminOrgReviseService() {
		this.initFieldData();
	}

	/**
	 * @param orgId 组织ID
	 * @return 组织的修订历史信息
	 */
	public DynamicObject[] getHisVersions(Long orgId) {
		return HOMSAdminOrgRepository.getInstance().getDynamicObjectArrOrderDesc(orgId, selectFields);
	}

	/**
	 * 必填字段
	 */
	private List<String> getMustField() {
		List<String> fieldList = new ArrayList<>();
		fieldList.add("id");
		fieldList.add("bsed");
		fieldList.add("bsled");
		fieldList.add("datastatus");
		return fieldList;
	}

	/**
	 * 配置字段
	 */
	private List<String> getSettingField() {
		DynamicObject[] fieldSet = OrgReviseFieldConfigRepository.getInstance().queryAllField();
		// Each configuration record gives a field key through its "number" value.
		return Arrays.stream(fieldSet).map(o -> o.getString("number")).collect(Collectors.toList());
	}

	/**
	 * 组织历史，组装字段名称+字段值集合，用于自定义控件展示
	 *
	 * @param his             组织历史
	 * @param parentOrgHisMap 上级组织历史
	 * @return 待展示的行政组织历史对应字段名称+字段值集合
	 */
	private List<Map<String, Object>> getFieldShowList(DynamicObject his, Map<Long, List<DynamicObject>> parentOrgHisMap) {
		List<Map<String, Object>> fieldKeyValueList = Lists.newArrayListWithExpectedSize(8);
		for (Map.Entry<String, EntityItem> entry : fieldKeyNameMap.entrySet()) {
			Map<String, Object> fieldMap = new HashMap<>();
			String fieldKey = entry.getKey();
			EntityItem item = entry.getValue();
			fieldMap.put("fieldkey", item.getName().getLocaleValue());
			// The parent is shown by its name in the parent version valid on this version's bsed,
			// not by the name on the referenced object.
			if (fieldKey.equals("parentorg")) {
				fieldMap.put("fieldvalue", getParentHisName(parentOrgHisMap, his));
			} else {
				fieldMap.put("fieldvalue", getFieldValue(his, fieldKey, fieldKeyNameMap));
			}
			fieldKeyValueList.add(fieldMap);
		}
		return fieldKeyValueList;

	}

	private Map<Long, List<DynamicObject>> getParentOrgHis(DynamicObject[] orgHisArr) {
		Map<Long, List<DynamicObject>> parentMap = Maps.newHashMap();
		// The id of parentorg is used as the parent's boid. If no version has a parent, an empty
		// map is returned and no query is made.
		List<Long> parentBoIds = Arrays.asList(orgHisArr).stream()
				.filter(dynamicObject -> dynamicObject.getDynamicObject("parentorg") != null)
				.map(dynamicObject -> dynamicObject.getDynamicObject("parentorg").getLong("id"))
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(parentBoIds)) {
			return parentMap;
		}
		DynamicObject[] parentDyArr = HOMSAdminOrgRepository.getInstance().getDynamicObjectArrByBoIds(parentBoIds);
		// 历史版本数组➡boid分组➡boid为key，boid一样的历史分到一组，放到集合value里面
		for (DynamicObject parentDy : parentDyArr) {
			Long parentBoId = parentDy.getLong("boid");
			if (parentMap.containsKey(parentBoId)) {
				parentMap.get(parentBoId).add(parentDy);
			} else {
				List<DynamicObject> parentList = Lists.newArrayList();
				parentList.add(parentDy);
				parentMap.put(parentBoId, parentList);
			}
		}
		return parentMap;
	}

	/**
	 * parent org his
	 * <p>
	 * 1.如果his version parent is null return ""
	 * <p>
	 * 2.else
	 * <p>
	 * 获取此his boid，进行boid分组，取组内，根据生效起始日期<=his.bsed<=生效终止日期
	 * <if match>return his_parent变更为his_new_parent
	 * <else>return his_parent
	 */
	private String getParentHisName(Map<Long, List<DynamicObject>> parentMap, DynamicObject orgHisDy) {
		// 先给默认值当前版本父组织
		String parentName = orgHisDy.getDynamicObject("parentorg") != null ? orgHisDy.getDynamicObject("parentorg").getString("name") : "";
		if (orgHisDy.getDynamicObject("parentorg") != null) {
			Long parentBoId = orgHisDy.getDynamicObject("parentorg").getLong("id");
			Date bsed = orgHisDy.getDate("bsed");
			// 查找上级组织历史boid，用于获取上级组织boid
			if (parentMap.containsKey(parentBoId)) {
				List<DynamicObject> parentList = parentMap.get(parentBoId);
				for (DynamicObject parentDy : parentList) {
					// 获取上级组织历史版本
					Date parentBsed = parentDy.getDate("bsed");
					Date parentBsled = parentDy.getDate("bsled");
					// Both ends are inclusive, and if more than one version matches, the last one
					// in the list wins. Example: parent versions A for days 1–10 and B for days 11
					// onward with bsed on day 11 show B.
					if (parentBsed.compareTo(bsed) <= 0 && parentBsled.compareTo(bsed) >= 0) {
						parentName = parentDy.getString("name");
					}
				}
			}
		}
		return parentName;
	}

	/**
	 * get field  value
	 *
	 * @param his 组织历史
	 * @return 字段展示值
	 */
	private Object getFieldValue(DynamicObject his, String fieldKey, Map<String, EntityItem> fieldKeyNameMap) {
		EntityItem field = fieldKeyNameMap.get(fieldKey);
		// For a multi-basedata field, the display property of each entry's fbasedataid is joined
		// with a full-width semicolon.
		if (field instanceof MulBasedataField) {
			DynamicObjectCollection mulBasedata = his.getDynamicObjectCollection(field.getKey());
			List<String> values = new ArrayList<>();
			for (DynamicObject data : mulBasedata) {
				values.add(data.getDynamicObject("fbasedataid").getString(((MulBasedataField) field).getDisplayProp()));
			}
			return String.join("；", values);
		} else if (field instanceof DateTimeField) {
			// Dates are formatted using the entity type name and field key, so the format follows
			// that field's settings.
			return HRInteDateTimeUtil.formatDate(his.getDataEntityType().getName(), field.getKey(), his.getDate(field.getKey()));
		} else if (field instanceof BasedataField) {
			// For basedata, the value is read through the path "key.displayProp".
			return his.getString(field.getKey() + "." + ((BasedataField) field).getDisplayProp());
		} else if (field instanceof ComboField) {
			String hisValue = his.getString(field.getKey());
			// The stored combo value is mapped to its localized caption, and a value with no
			// matching item gives null.
			Map<String, String> valueToDisplayValueMap = ((ComboField) field).getItems().stream().collect(Collectors.toMap(ComboItem::getValue, o -> o.getCaption().getLocaleValue()));
			return valueToDisplayValueMap.get(hisValue);
		} else {
			return his.getString(field.getKey());
		}
	}

	/**
	 * 为自定义控件赋值
	 */
	public void customControlData(DynamicObject[] hisVersions, String selectId, IFormView view, String eventName, String eventStatus) {

		// 组装展示数据集合
		List<Map<String, Object>> initData = new ArrayList<>(hisVersions.length);
		// 上级组织历史变更
		Map<Long, List<DynamicObject>> parentOrgHisMap = this.getParentOrgHis(hisVersions);
		for (DynamicObject his : hisVersions) {
			Map<String, Object> dataMap = assembleCustomControData(his, selectId, parentOrgHisMap);
			initData.add(dataMap);
		}
		// custom control set data
		setDataToCustomControl(initData, eventStatus, eventName, view, selectId);
	}

	private void setDataToCustomControl(Object data, String eventStatus, String eventName, IFormView view, String selectId) {
		Map<String, Object> controlData = buildCustomControlData(data, eventStatus, eventName);
		// The view must contain a control with key "customcontrolap" that is a CustomControl, or
		// the cast fails.
		CustomControl customcontrol = (CustomControl) view.getControl("customcontrolap");
		customcontrol.setData(controlData);
	}

	private Map<String, Object> assembleCustomControData(DynamicObject his, String selectId, Map<Long, List<DynamicObject>> parentOrgHisMap) {
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("id", his.getString("id"));
		dataMap.put("bsed", HRInteDateTimeUtil.formatDate(his.getDataEntityType().getName(), "bsed", his.getDate("bsed")));
		Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
		// An end date at or after the system maximum date is shown as the localized resource text
		// instead of a date.
		if (his.getDate("bsled").compareTo(sysMaxDate) >= 0) {
			dataMap.put("bsled", ResManager.loadKDString("至今", "AdminorgRevisePlugin_1", "odc-homs-business"));
		} else {
			dataMap.put("bsled", HRInteDateTimeUtil.formatDate(his.getDataEntityType().getName(), "bsled", his.getDate("bsled")));
		}
		// isselect is 1 only for the row whose id string equals selectId, so a null or unknown
		// selectId selects no row.
		dataMap.put("isselect", HRStringUtils.equals(his.getString("id"), selectId) ? 1 : 0);
		dataMap.put("filedData", getFieldShowList(his, parentOrgHisMap));
		return dataMap;
	}

	private void initFieldData() {
		fieldKeyNameMap = new LinkedHashMap<>();
		List<String> settingFieldList = getSettingField();
		// Reads the runtime entity metadata of the form haos_adminorgdetail to get each field's
		// type and label.
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("haos_adminorgdetail", MetaCategory.Form), MetaCategory.Entity);
		for (String settingField : settingFieldList) {
			// Configured numbers with no matching metadata item are dropped, so they are neither
			// queried nor shown.
			for (EntityItem item : entityMetadata.getItems()) {
				if (HRStringUtils.equals(settingField, item.getKey())) {
					fieldKeyNameMap.put(item.getKey(), item);
				}
			}
		}
		Set<String> selectFieldSet = new HashSet<>();
		selectFieldSet.addAll(fieldKeyNameMap.keySet());
		// The mandatory fields are always queried, and the set removes any that are also
		// configured.
		selectFieldSet.addAll(getMustField());
		selectFields = String.join(",", selectFieldSet);
	}

	/**
	 * 自定义控件数据结构是固定的，但数据不固定
	 */
	private Map<String, Object> buildCustomControlData(Object data,
													   String eventStatus, String eventName) {
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("data", data);
		// The status values are fixed, and only data, the event fields and the millisecond time
		// change between calls.
		dataMap.put("code", "200");
		dataMap.put("errorMessage", "");
		dataMap.put("eventStatus", eventStatus);
		dataMap.put("eventName", eventName);
		dataMap.put("time", System.currentTimeMillis());
		return dataMap;
	}
}
