/*
 * Static helpers behind the admin-org quick-change and batch-change forms: they query admin-org
 * detail versions by date overlap, parent, number or future status, load company, group and
 * department records keyed by org, walk the org structure, and guard the revise action. They also
 * set up the parent F7 filter, hover tips and the log list page, and clear basedata fields that a
 * newly chosen org is not allowed to use. The class holds no state, and every method builds its
 * own HRBaseServiceHelper per call. The clearing path always runs cleanOrgBaseInfo or
 * cleanOrgBaseInfoForBillEntry first, then cleanBastInfo, then checkAssign, which reads the
 * basedata use-registration table directly.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import com.alibaba.fastjson.JSON;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.infrastructure.client.perm.HRCSRPCServiceHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckConstants;
import kd.hr.homs.business.infrastructure.client.org.HOMSAdminOrgRepository;

public class AdminOrgFastChgHelper {

	/**
	 * Asks the hrcs permission service, through HRMServiceHelper, which admin orgs the current
	 * user is authorised for on haos_adminorgdetail under a fixed permission item, with results
	 * keyed by the "boid" field. showLogPage uses the result to build its list filter when no
	 * explicit org list is given.
	 */
	public static AuthorizedOrgResult getOrgAuth(IFormView iFormView) {
		Long userId = RequestContext.get().getCurrUserId();// 当前用户id
		String permItemId = "47150e89000000ac";// 组织快速变更用户权限ID固定

		// The app id comes from the form's own show parameter and may be null when the form
		// carries no app number; it is passed on as-is to the permission app lookup.
		final String appId = getAppIdWithDealThirdApp(iFormView.getFormShowParameter(), "haos_adminorgdetail");
		AuthorizedOrgResult permResult = (AuthorizedOrgResult)HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
				new Object[] { userId, appId, "haos_adminorgdetail", permItemId, "boid" });
		return permResult;
	}

	/**
	 * Two steps: turn the show parameter's app number into the app's internal id, then let
	 * AppIdServiceHelper map that id to the app whose permissions apply to the given entity.
	 */
	private static String getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber) {

		String entryAppId = getAppIdFromShowParam(showParameter);
		return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);

	}

	/**
	 * Returns null for an empty app number or one not found in AppMetadataCache; otherwise it
	 * returns the app's internal id, not the number it was given.
	 */
	public static String getAppIdFromShowParam(FormShowParameter showParameter) {
		String appNumber = showParameter.getAppId();
		if (HRStringUtils.isEmpty(appNumber)) {
			return null;
		}

		AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
		if (appInfo != null) {
			return appInfo.getId();
		}
		return null;
	}

	public static DynamicObject getOrgDyById(Long orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("id", QCP.equals, orgId);
		DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * 查询指定时间范围内有效的组织，且停用组织除外
	 *
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static DynamicObject[] getOverLapAdminArray(final Date startTime, final Date endTime) {
		// Two ranges overlap when this record starts on or before endTime and ends on or after
		// startTime, with both bounds inclusive. For example, a query for Jan 1 to Mar 31 matches
		// a record whose bsed is exactly Mar 31. Only enabled records whose datastatus is in the
		// effective set are returned.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("bsed", "<=", endTime);
		qFilter.and(new QFilter("bsled", ">=", startTime));
		qFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
		qFilter.and(new QFilter("enable", "=", "1"));

		DynamicObject[] dynamicObject = serviceHelper.query("id,boid,parentorg,adminorgtype,name,number,bsed,bsled",
				qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * 查询同一直属上级下的指定时间范围内有效的组织,且停用组织除外
	 *
	 * @param startTime
	 * @param endTime
	 * @param parentBoId
	 * @return
	 */
	public static DynamicObject[] getOverNameLapAdminArray(final Date startTime, final Date endTime, final Long parentBoId) {
		// Uses the same inclusive overlap and status rules as getOverLapAdminArray, narrowed to
		// orgs directly under parentBoId, and returns only name and date fields for comparing
		// names among siblings.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("bsed", "<=", endTime);
		qFilter.and(new QFilter("bsled", ">=", startTime));
		qFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
		qFilter.and(new QFilter("enable", "=", "1"));
		qFilter.and(new QFilter("parentorg", QCP.equals, parentBoId));

		DynamicObject[] dynamicObject = serviceHelper.query("id,boid,name,bsed,bsled", qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * Unlike the sibling queries, this one has no enable filter, so disabled orgs holding the same
	 * number in the range are also returned, read with queryOriginalArray.
	 */
	public static DynamicObject[] getOverNumberLapAdminArray(final Date startTime, final Date endTime, final String number) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("bsed", "<=", endTime);
		qFilter.and(new QFilter("bsled", ">=", startTime));
		qFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
		qFilter.and(new QFilter("number", QCP.equals, number));

		DynamicObject[] dynamicObject = serviceHelper.queryOriginalArray("id,boid,number,bsed,bsled",
				qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * 查询未来有效的组织编码为指定number的组织
	 *
	 * @param number
	 * @return
	 */
	public static DynamicObject[] getFutureOverNumberLapAdminArray(final String number) {
		// Has no date condition: it matches every record with this number whose datastatus is "0"
		// and whose iscurrentversion is "0", whatever its bsed and bsled.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("datastatus", QCP.equals, "0");
		qFilter.and(new QFilter("number", "=", number));
		qFilter.and(new QFilter("iscurrentversion", QCP.equals, "0"));
		DynamicObject[] dynamicObject = serviceHelper.queryOriginalArray("id,boid,number,bsed,bsled",
				qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * 获取未来存在数据的所有版本组织
	 *
	 * @return
	 */
	public static DynamicObject[] getFutureOverNameLapAdminArray(final Long parentBoId) {
		// Uses the same datastatus "0" and non-current-version filter as
		// getFutureOverNumberLapAdminArray, scoped to children of parentBoId instead of a number.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("datastatus", QCP.equals, "0");
		qFilter.and(new QFilter("parentorg", QCP.equals, parentBoId));
		qFilter.and(new QFilter("iscurrentversion", QCP.equals, "0"));

		DynamicObject[] dynamicObject = serviceHelper.query("id,boid,name,bsed,bsled", qFilter.toArray());
		return dynamicObject;
	}

	/**
	 * 查询同一直属上级下的指定时间范围内有效的组织类型重叠的时间段
	 *
	 * @param startTime
	 * @param endTime
	 * @param parentBoId
	 * @return
	 */
	public static DynamicObject[] getOverAdminOrgTypeLapAdminArray(final Date startTime, final Date endTime,
			final Long parentBoId) {
		// Uses the same overlap, status, enable and parent filters as getOverNameLapAdminArray,
		// but selects the standard org type id through the adminorgtype reference so callers can
		// compare type standards among siblings.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("bsed", "<=", endTime);
		qFilter.and(new QFilter("bsled", ">=", startTime));
		qFilter.and(new QFilter("datastatus", "in", OrgBatchCheckConstants.DATASTATUS_EFFECT_SET));
		qFilter.and(new QFilter("enable", "=", "1"));
		qFilter.and(new QFilter("parentorg", QCP.equals, parentBoId));

		DynamicObject[] dynamicObject = serviceHelper.queryOriginalArray("id,boid,adminorgtype.adminorgtypestd.id,bsed,bsled", qFilter.toArray());
		return dynamicObject;
	}
	/**
	 * Builds a map of current-version company records matching the given enable value, keyed by
	 * the adminorg they extend. Collectors.toMap throws IllegalStateException if two matching rows
	 * share one adminorg, so at most one current row per org is expected.
	 */
	public static Map<Long, DynamicObject> getCompanyMap(List<Long> orgIds ,String enable) {
		HRBaseServiceHelper companyServiceHelper = new HRBaseServiceHelper("haos_adminorgcompany");
		QFilter companyFilter = new QFilter("adminorg", QCP.in, orgIds)
				.and("iscurrentversion", QCP.equals, "1")
				.and("enable",QCP.equals,enable);
		DynamicObjectCollection companyDyCollection = companyServiceHelper
				.queryOriginalCollection("id,sourcevid,adminorg,industrytype", companyFilter.toArray());
		Map<Long, DynamicObject> companyMap = companyDyCollection.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("adminorg"), dy -> dy));

		return companyMap;
	}
	/**
	 * Follows the same pattern as getCompanyMap against haos_adminorggroup, without the
	 * industrytype field; a duplicate adminorg key also makes toMap throw.
	 */
	public static Map<Long, DynamicObject> getGroupMap(List<Long> orgIds ,String enable) {
		HRBaseServiceHelper groupServiceHelper = new HRBaseServiceHelper("haos_adminorggroup");

		QFilter groupFilter = new QFilter("adminorg", QCP.in, orgIds)
				.and("iscurrentversion", QCP.equals, "1")
				.and("enable",QCP.equals,enable);
		DynamicObjectCollection groupDyCollection = groupServiceHelper
				.queryOriginalCollection("id,sourcevid,adminorg", groupFilter.toArray());
		Map<Long, DynamicObject> groupMap = groupDyCollection.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("adminorg"), dy -> dy));

		return groupMap;
	}
	/**
	 * Follows the same pattern as getCompanyMap against haos_adminorgdepartment; a duplicate
	 * adminorg key also makes toMap throw.
	 */
	public static Map<Long, DynamicObject> getDepartmentMap(List<Long> orgIds ,String enable) {

		HRBaseServiceHelper departmentServiceHelper = new HRBaseServiceHelper("haos_adminorgdepartment");

		QFilter departmentFilter = new QFilter("adminorg", QCP.in, orgIds)
				.and("iscurrentversion", QCP.equals, "1")
				.and("enable",QCP.equals,enable);
		DynamicObjectCollection departmentDyCollection = departmentServiceHelper
				.queryOriginalCollection("id,sourcevid,adminorg", departmentFilter.toArray());
		Map<Long, DynamicObject> departmentMap = departmentDyCollection.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("adminorg"), dy -> dy));

		return departmentMap;
	}
	/**
	 * Finds the org's current structure row under the project filter, then collects the adminorg
	 * of every enabled current-version structure row in the project whose structlongnumber is that
	 * long number or starts with it followed by the ! separator, so the org itself is among them.
	 * Returns an empty list when the org has no matching structure row.
	 */
	public static List<Long> getOrgAndChildren(Long orgId) {
		List<Long> orgIds = new ArrayList<>();

		HRBaseServiceHelper departmentServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");

		QFilter departmentFilter = new QFilter("adminorg", QCP.equals, orgId)
				.and("iscurrentversion", QCP.equals, "1")
				.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
		DynamicObject dynamicObject = departmentServiceHelper
				.queryOne("id,adminorg,structlongnumber", departmentFilter.toArray());
		if(dynamicObject != null){
			String structLongNumber = dynamicObject.getString("structlongnumber");
			QFilter allFilter = new QFilter("iscurrentversion", QCP.equals, "1")
					.and("enable",QCP.equals,"1")
					.and(StructProjectConstants.ORG_STRUCT_FILTER.get())
					.and(new QFilter("structlongnumber", QCP.equals, structLongNumber)
							.or(new QFilter("structlongnumber", QCP.like, structLongNumber + "!%")));
			DynamicObjectCollection dynamicObjects = departmentServiceHelper
					.queryOriginalCollection("id,adminorg", allFilter.toArray());
			dynamicObjects.forEach(dy -> orgIds.add(dy.getLong("adminorg")));
		}
		return orgIds;
	}
	/**
	 * Resolves in two queries: first the given version id to its boid, then the current version of
	 * that boid with the full field set. orgId must exist, because the first result is
	 * dereferenced without a null check.
	 */
	public static DynamicObject getNowOrgDyById(Long orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter qFilter = new QFilter("id", QCP.equals, orgId);

		DynamicObject orgBoIdDy = serviceHelper.queryOne("id,boid", qFilter.toArray());

		// 以当前版本查询, 根据boid
		QFilter boIdQF = new QFilter("boid", QCP.equals, orgBoIdDy.getLong("boid"));
		boIdQF.and(new QFilter("iscurrentversion", QCP.equals, '1'));
		DynamicObject dynamicObject = serviceHelper.queryOne(
				"id,boid,adminorgtype.id,adminorgtype.adminorgtypestd,parentorg.id,name,simplename,number,"
						+ "establishmentdate,corporateorg,enable,adminorglayer,adminorgfunction,companyarea,city,detailaddress,"
						+ "index,description,positioning,mainduty,safelevel,safetype,safedescription,workplace,enable,belongcompany,sourcevid",
				boIdQF.toArray());
		return dynamicObject;
	}

	/**
	 * Runs its checks in a fixed order and stops at the first that fails, showing a tip and
	 * returning false; it returns true only when every check passes. The checks are: the given
	 * version is enabled, the business object's record is enabled, no pending bill exists, and the
	 * version's datastatus is not "-2".
	 */
	public static boolean checkReviseBefore(IFormView formView,Long orgBoId,Long orgId) {

		DynamicObject org = HOMSAdminOrgRepository.getInstance().getOrgDyById(orgId);
		if (HRStringUtils.equals(org.getString("enable"), "0")) {
			formView.showTipNotification(ResManager.loadKDString("组织已停用，不能进行“组织修订”的操作。", "AdminorgDetailListPlugin_39", "odc-homs-formplugin"));
			return false;
		}

		DynamicObject orgBoDy = HOMSAdminOrgRepository.getInstance().getOrgDyByBoId(orgBoId);
		if (HRStringUtils.equals(orgBoDy.getString("enable"), "0")) {
			formView.showTipNotification(ResManager.loadKDString("组织已停用，不能进行“组织修订”的操作。", "AdminorgDetailListPlugin_39", "odc-homs-formplugin"));
			return false;
		}

		// 非当前版本需要再次做查询
		DynamicObject orgNowDy = HOMSAdminOrgRepository.getInstance().getOrgDyByBoId(orgBoId);
		// The pending-bill check applies only when the given version is the one the current record
		// was sourced from, as recorded in sourcevid.
		if(orgId.equals(orgNowDy.getLong("sourcevid"))) {
			Map<String,String> billMap = HOMSAdminOrgRepository.getInstance().queryBillByOrgBoId(orgBoId);
			// A bill blocks revision only when a non-empty billno is present and a changetype key
			// exists; the tip names the org, the bill number and the change type.
			if (billMap.containsKey("billno") && !HRStringUtils.isEmpty(billMap.get("billno"))
					&& billMap.containsKey("changetype")) {
				formView.showTipNotification(
						String.format(
								ResManager.loadKDString("“%1$s”已存在单据“%2$s” 的“%3$s”中，请先等单据生效后再操作。","AdminorgDetailListPlugin_33",
										"odc-homs-formplugin"),
								billMap.get("adminorg"), billMap.get("billno"),
								billMap.get("changetype")));
				return false;
			}
		}
		// A version whose datastatus is "-2" is rejected with a prompt to refresh the list and
		// work from the org's latest data.
		if("-2".equals(org.getString("datastatus"))){
			formView.showTipNotification(String.format(Locale.ROOT,ResManager.loadKDString("“%s”已被更改，您需要重新刷新，基于该组织的最新信息进行操作。", "AdminorgDetailListPlugin_34", "odc-homs-formplugin"),org.getString("name")));
			return false;
		}

		return true;
	}

	/**
	 * Narrows the parent-org F7 list. The allowed parent type standards depend on the form's org
	 * type standard id: 1010 allows {1010, 1030}, 1020 adds 1020, and any other id adds 1040 as
	 * well. The type filter is skipped when no org type is chosen or its id is 0. The org being
	 * edited is excluded, and only versions valid on qureryDate remain.
	 */
	public static void setParentFilter(DynamicObject orgObject, BeforeF7SelectEvent event,Date qureryDate,IFormView iFormView) {
		DynamicObject orgtype = (DynamicObject)iFormView.getModel().getDataEntity().getDynamicObject("adminorgtype");
		if (orgtype != null && orgtype.getLong("id") != 0L) {
			List<Long> list = new ArrayList<>();
			Long orgtypeId = Long.valueOf(orgtype.getLong("adminorgtypestd.id"));
			if (orgtypeId.equals(1010L)) {
				list.add(1010L);
				list.add(1030L);
			} else if (orgtypeId.equals(1020L)) {
				list.add(1010L);
				list.add(1030L);
				list.add(1020L);
			} else {
				list.add(1010L);
				list.add(1030L);
				list.add(1020L);
				list.add(1040L);
			}
			if (list.size() > 0) {
				QFilter qFilter = new QFilter("adminorgtype.adminorgtypestd", QCP.in, list);
				event.getCustomQFilters().add(qFilter);
			}
		}
		if (null != orgObject) {
			event.getCustomQFilters().add(new QFilter("id", QCP.not_equals, Long.valueOf(orgObject.getLong("id"))));
		}
		ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
		formShowParameter.setShowApproved(false);
		// These conditions select non-current-version rows whose bsed to bsled range, inclusive,
		// contains the query date.
		event.getCustomQFilters().add(new QFilter("iscurrentversion", "=", "0"));
		event.getCustomQFilters().add(new QFilter("bsed", "<=", qureryDate));
		event.getCustomQFilters().add(new QFilter("bsled", ">=", qureryDate));
		event.getCustomQFilters().add(new QFilter("datastatus", "in",
				new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()}));
		// The search date and a marker are also passed as custom params of the list being opened,
		// so the list form receives the same date.
		formShowParameter.setCustomParam("custom_list_data_status_bsed_filter", "custom_list_data_status_bsed_filter");
		formShowParameter.setCustomParam("searchdate", qureryDate);
	}

	/**
	 * Shows the first prompt text configured for tipsName on the page as an icon tip on hover.
	 * Nothing is added when the prompt list is empty, its first entry is null, or the form has no
	 * control with that key.
	 */
	public static void setTips(String tipsName,IFormView iFormView, String pageName ) {
		Tips tips = new Tips();
		List<String> tipsStr =  HRCSRPCServiceHelper.queryPromptForString(iFormView, pageName, tipsName);
		if (!CollectionUtils.isEmpty(tipsStr) && tipsStr.get(0) != null) {
			tips.setContent(new LocaleString(tipsStr.get(0)));
			tips.setType("text");
			tips.setTriggerType("hover");
			tips.setIsConfirm(false);
			tips.setShowIcon(true);
			TipsSupport control = (TipsSupport) iFormView.getControl(tipsName);
			if (null != control) {
				control.addTips(tips);
			}
		}
	}
	/**
	 * Opens billFormId as a list in a new main tab. With an explicit org list, it looks up those
	 * orgs by boid and passes their boid set as the JSON custom param "adminOrgIds". Without one,
	 * it builds a list QFilter from the current user's org permissions, and adds no filter when
	 * the user holds all-org rights.
	 */
	public static void showLogPage(String billFormId, IFormView formView,List<Long> orgLists,String fieldKey ,String buFieldKey) {
		ListShowParameter formShowParameter = new ListShowParameter();
		formShowParameter.setBillFormId(billFormId);
		formShowParameter.setFormId("bos_list");
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		QFilter filter = null;
		if (!CollectionUtils.isEmpty(orgLists)) {
			DynamicObject[] adminOrgArr = AdOrgRepository.getInstance().queryOrgInfoByBoId("boid", orgLists);
			if (adminOrgArr != null && adminOrgArr.length > 0) {
				Set<Long> adminOrgIds = Arrays.stream(adminOrgArr).map(adminOrg -> adminOrg.getLong("boid"))
					.collect(Collectors.toSet());
				formShowParameter.setCustomParam("adminOrgIds", JSON.toJSONString(adminOrgIds));
			}
		} else {
			AuthorizedOrgResult orgAuth = getOrgAuth(formView);
			if (!orgAuth.isHasAllOrgPerm()) {
				filter = new QFilter(fieldKey, QCP.in, orgAuth.getHasPermOrgs());
			}
			HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
			if (!hrPermOrg.hasAllOrgPerm()) {
				QFilter buFilter = new QFilter(buFieldKey, QCP.in, hrPermOrg.getHasPermOrgs());
				filter = filter == null ? buFilter : filter.and(buFilter);
			}
		}
		if (filter != null) {
			formShowParameter.getListFilterParameter().getQFilters().add(filter);
		}
		formView.showForm(formShowParameter);

	}
	/**
	 * Reacts only to the first change in the set, and does nothing when the new value is null or
	 * when this bill's id already exists in homs_orgbatchchgbill. When the cached "masterOrg" is
	 * set and differs from the new org id, it writes the old org id back into the cache and shows
	 * an OK/Cancel confirm. That confirm routes back to formPlugin under the callback key
	 * "chg_org".
	 */
	public static void orgPropertyChanged(PropertyChangedArgs changedArgs,IFormView iFormView,IFormPlugin formPlugin) {
		ChangeData changeData = (ChangeData)changedArgs.getChangeSet()[0];
		DynamicObject newDy = (DynamicObject)changeData.getNewValue();
		DynamicObject oldDy = (DynamicObject)changeData.getOldValue();
		String masterOrg = (String)iFormView.getPageCache().get("masterOrg");
		if (changedArgs.getChangeSet()[0].getNewValue() == null) {
			return;
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
		boolean exists = hrBaseServiceHelper.isExists(iFormView.getModel().getDataEntity().getLong("id"));
		if (exists) {
			return;
		}
		Long orgIdNew = newDy.getLong("id");
		if (StringUtils.isNotEmpty(masterOrg) && !StringUtils.equals(masterOrg, String.valueOf(orgIdNew))) {
			// When the field had no previous value, 0 is cached as the old org id.
			Long orgIDOld = (oldDy == null) ? 0L : oldDy.getLong("id");
			iFormView.getPageCache().put("masterOrg", String.valueOf(orgIDOld));
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("chg_org", formPlugin);
			iFormView.showConfirm(ResManager.loadKDString("切换组织体系管理组织后，将清除该组织不可使用的基础资料信息，是否切换？",
					"AdminorgFastChgPlugin_40", "odc-homs-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
					confirmCallBackListener);
		}

	}
	/**
	 * Walks every field of the form's main entity type, keeping only basedata fields. A header
	 * field is cleared directly; a field on an entry is checked row by row. A value is set to null
	 * and the view refreshed only when cleanBastInfo reports that orgId may not use that basedata
	 * record.
	 */
	public static void cleanOrgBaseInfo(long orgId,IFormView iFormView) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(iFormView.getEntityId());
		IDataModel model = iFormView.getModel();
		for (IDataEntityProperty property : entityType.getAllFields().values()) {
			if (!(property instanceof BasedataProp)) {
				continue;
			}
			IDataEntityType parent = property.getParent();
			if (parent == null) {
				continue;
			}
			// A parent whose name differs from the form's entity id means the field belongs to an
			// entry. getDataEntity(true) is used so the entry rows are loaded before they are
			// read.
			if (!parent.getName().equals(iFormView.getEntityId())) {
				if (!model.getDataEntity().containsProperty(property.getParent().getName())) {
					continue;
				}
				DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection((property.getParent().getName()));
				if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
					continue;
				}
				for (int i = 0; i < dynamicObjectCollection.size(); i++) {
					DynamicObject entrtyDy = (DynamicObject) dynamicObjectCollection.get(i);
					DynamicObject baseDy = entrtyDy.getDynamicObject(property.getName());
					if (baseDy == null) {
						continue;
					}
					if (!cleanBastInfo(baseDy, property, iFormView, orgId)) {
						continue;
					}
					// Clearing uses the row index i so only that entry row changes; here the model
					// is not put into init mode, unlike cleanOrgBaseInfoForBillEntry.
					model.setValue(property.getName(), null, i);
					iFormView.updateView(property.getName(), i);
				}
				continue;
			}
			if (!model.getDataEntity().containsProperty(property.getName())) {
				continue;
			}
			DynamicObject baseDy =  model.getDataEntity().getDynamicObject(property.getName());
			if (baseDy == null) {
				continue;
			}
			if (!cleanBastInfo(baseDy, property, iFormView, orgId)) {
				continue;
			}
			model.setValue(property.getName(), null);
			iFormView.updateView(property.getName());
		}
	}
	/**
	 * For one entry row, takes the org in the fieldKey column and clears every other basedata
	 * column in that row that this org may not use. row must be a valid index. The org cell must
	 * be non-null whenever another basedata cell in the row holds a value, because its id is read
	 * without a check.
	 */
	public static void cleanOrgBaseInfoForBillEntry(IFormView iFormView ,int row,String fieldKey,String entryId) {

		IDataModel model = iFormView.getModel();
		DynamicObjectCollection collection = model.getDataEntity(true).getDynamicObjectCollection((entryId));
		if (collection == null || collection.size() == 0) {
			return;
		}
		DataEntityPropertyCollection properties = collection.getDynamicObjectType().getProperties();
		for (IDataEntityProperty entityProperty : properties) {
			if(entityProperty.getName().equals(fieldKey) || !(entityProperty instanceof BasedataProp)){
				continue;
			}
			DynamicObject entrtyDy = (DynamicObject) collection.get(row);
			DynamicObject orgDy = entrtyDy.getDynamicObject(fieldKey);
			DynamicObject baseDy = entrtyDy.getDynamicObject(entityProperty.getName());
			if(baseDy == null){
				continue;
			}
			if(!cleanBastInfo(baseDy,entityProperty,iFormView,orgDy.getLong("id") )){
				continue;
			}
			// The clear is made between beginInit and endInit, so it happens while the model is in
			// init mode.
			iFormView.getModel().beginInit();
			model.setValue(entityProperty.getName(),null,row);
			iFormView.updateView(entityProperty.getName(),row);
			iFormView.getModel().endInit();
		}

	}

	/**
	 * Returns true, meaning "clear it", only when three conditions all hold: the basedata entity
	 * is under basedata control, the record's ctrlstrategy is "2" or "7", and checkAssign finds no
	 * use registration for orgId. For example, ctrlstrategy "2" with no registration row gives
	 * true, while ctrlstrategy "2" with a row, or any other strategy, gives false.
	 */
	private static boolean cleanBastInfo(DynamicObject baseDy,IDataEntityProperty property,IFormView iFormView ,long orgId){

		Boolean baseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(((BasedataProp) property).getBaseEntityId());
		if(baseDataCtrl){
			HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(((BasedataProp) property).getBaseEntityId());
			DynamicObject baseInfoDy = baseServiceHelper.queryOne("id,ctrlstrategy",baseDy.get("id"));
			String ctrlstrategy = baseInfoDy.getString("ctrlstrategy");
			if ((HRStringUtils.equals(ctrlstrategy, "2")
					|| HRStringUtils.equals(ctrlstrategy, "7"))) {
				if (!checkAssign(iFormView, property, baseDy,orgId)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Queries the basedata's use-registration table, named from the entity's table alias plus
	 * "UseReg" (alias T gives TUseReg), on the entity's own DB route. It returns true when at
	 * least one row has this record's id as FDataID and orgId as fuseorgid. The ids are bound as
	 * parameters; only the table name is built into the SQL.
	 */
	private static boolean checkAssign(IFormView iFormView ,  IDataEntityProperty property ,DynamicObject baseDy ,long orgId ) {
		IDataEntityType dataEntityType = baseDy.getDataEntityType();

		String baseDataTableName = dataEntityType.getAlias();
		String dbRouteKey = dataEntityType.getDBRouteKey();
		DBRoute dbRoute = DBRoute.of(dbRouteKey);
		String bsaeDataUseRegTableName = baseDataTableName + "UseReg";
		String countUseRegSql = "select FDataID from " + bsaeDataUseRegTableName + " where FDataID = ? and fuseorgid = ? " ;
		Object[] params = new Object[]{baseDy.get("id"),orgId};
		Boolean assign = (Boolean) DB.query(dbRoute, countUseRegSql,params,(ResultSet resultSet)->{
			if(resultSet.next()) {
				return true;
			}
			return false;
		});
		return assign;

	}

}
