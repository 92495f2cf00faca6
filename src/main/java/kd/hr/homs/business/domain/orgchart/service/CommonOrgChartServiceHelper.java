/*
 * Shared helpers for the org chart pages. They handle filter-scheme events sent as JSON from a
 * custom control (set default, delete, save), check a scheme's name and its root org for the query
 * date, and push the refreshed scheme list back to the "customcontrolap1" and "customcontrolap"
 * controls. A scheme is tied to a structure project by a "homs_strprotofilter" row keyed by scheme
 * id, and the project id is read from the page cache key "STRUCT_PROJECT_KEY", so that entry
 * decides which schemes are bound and listed. The rest are query and utility helpers: IN-clause
 * SQL fragments backed by a primary-key temp table for large id lists, admin-org version and
 * structure lookups, a same-day check, export operation logs and localized tip texts.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DBRoute;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.archive.LogicArchiveRoute;
import kd.bos.db.pktemptable.service.AbstractPKTempTable;
import kd.bos.db.pktemptable.service.PKTempTableServiceFactory;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.list.query.SchemeQuery;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class CommonOrgChartServiceHelper{

    /**
     * One logger shared by all the static helpers below; the error paths log here before throwing.
     */
    private static final Log LOG = LogFactory.getLog(OrgChartServiceHelper.class);

    /**
     * eventArgs must be JSON with "schemeId" and "isDefault". The flag is set through the page's
     * filter container. The user's scheme list is then reloaded, filtered by the structure
     * project, and sent to "customcontrolap1" under the "setDefaultScheme" action, together with
     * the chosen scheme.
     */
    public static void setDefaultScheme(String eventArgs, IFormView view, String formId) {
        JSONObject jsonObject = (JSONObject) JSONObject.parseObject(eventArgs, JSONObject.class);
        String schemeId = jsonObject.getString("schemeId");
        Boolean isDefault = jsonObject.getBoolean("isDefault");
        FilterContainer filterContainer = OrgChartServiceHelper.getFilterContainer(view, formId);
        //设置为默认方案
        filterContainer.setDefaultScheme(schemeId, isDefault);
        //获取设置之后的方案列表
        Map<String, Object> result = new HashMap<>();
        // The project id comes from the page cache and may be null if the page never stored it. It
        // is passed on unchanged and decides which project's schemes are listed.
        String structProjectId = view.getPageCache().get("STRUCT_PROJECT_KEY");
        List<FilterScheme> schemes = OrgChartServiceHelper.getSchemeWithFilter(formId, RequestContext.get().getUserId(), true, structProjectId);
        result.put("schemes", schemes);
        // The scheme is read again after the default flag changes, so the front end receives it in
        // its updated state.
        result.put("showScheme", new SchemeQuery().getScheme(schemeId));
        CustomControl customcontrol = view.getControl("customcontrolap1");
        OrgChartServiceHelper.setSimpleDataForSearchCustomControl("setDefaultScheme", result, customcontrol);
    }

    /**
     * eventArgs must be JSON with "schemeId". The scheme is deleted only when SchemeQuery can load
     * it. In both cases the list is reloaded and sent under "deleteScheme", so the control always
     * shows the current schemes.
     */
    public static void deleteScheme(String eventArgs, IFormView view, String formId) {
        JSONObject jsonObject = (JSONObject) JSONObject.parseObject(eventArgs, JSONObject.class);
        String schemeId = jsonObject.getString("schemeId");
        FilterScheme filterScheme = new SchemeQuery().getScheme(schemeId);
        // A null from SchemeQuery is treated as no permission: an error is shown, nothing is
        // deleted, and the list below is still refreshed.
        if(filterScheme == null){
            view.showErrorNotification(ResManager.loadKDString("无方案权限，不允许操作。",
                    "CommonOrgChartServiceHelper_10", "odc-homs-business", new Object[0]));
        }else{
            FilterContainer filterContainer = OrgChartServiceHelper.getFilterContainer(view, formId);
            filterContainer.deleteScheme(schemeId);

            // Removes every binding row between this scheme and a structure project, so no binding
            // is left pointing at the deleted scheme.
            HRBaseServiceHelper structureSchemeHelper = new HRBaseServiceHelper("homs_strprotofilter");
            structureSchemeHelper.deleteByFilter(new QFilter[]{new QFilter("scheme", "=", schemeId)});
        }
        // This runs on both branches, including the permission-error one, so the front end never
        // keeps a stale list.
        HashMap<String, Object> result = new HashMap<>();
        String structProjectId = view.getPageCache().get("STRUCT_PROJECT_KEY");
        List<FilterScheme> schemes = OrgChartServiceHelper.getSchemeWithFilter(formId, RequestContext.get().getUserId(), true, structProjectId);

        result.put("schemes", schemes);
        CustomControl customcontrol = view.getControl("customcontrolap1");
        OrgChartServiceHelper.setSimpleDataForSearchCustomControl("deleteScheme", result, customcontrol);
    }

    /**
     * 在hr库路由上创建主键临时表：1-Long，2-String，其他-BigString
     */
    public static AbstractPKTempTable getPKTempTable(int classType) {
        // The temp table is always created on the "hr" route, whatever the caller's entity;
        // callers must query it on that route.
        DBRoute dbRoute = new DBRoute("hr");
        AbstractPKTempTable tempTable;
        if(1 == classType) {
            tempTable = PKTempTableServiceFactory.getService(dbRoute).createPKLong(true);
        }else if(2 == classType){
            tempTable = PKTempTableServiceFactory.getService(dbRoute).createPKString(true);
        }else {
            tempTable = PKTempTableServiceFactory.getService(dbRoute).createPKBigString(true);
        }
        return tempTable;
    }
    /**
     * 构建IN条件的临时表子查询或参数占位符字符串
     */
    public static String buildSourceSql(List<Long> sources,AbstractPKTempTable pkTempTable) {
        // The archive route worked out from the "hr" route is used only in the log line; the
        // returned SQL does not depend on it.
        DBRoute dbRoute = new DBRoute("hr");
        DBRoute ofRoute = DBRoute.of(LogicArchiveRoute.of(ArchiveRoute.getMapRoute(dbRoute.getRouteKey())).getRealArchiveKey());
        LOG.info("of db route :\t" + ofRoute.toString());
        StringBuilder sqlBuilder = new StringBuilder();
        // Lists longer than HugeInConfig.inThreshold() go into the temp table and a subquery over
        // its FID column is returned. Shorter lists get one "?" per id, joined by commas; for
        // example, 3 ids give "?,?,?", and the caller must bind the ids in the same order. An
        // empty list yields an empty string.
        if(sources.size() > HugeInConfig.inThreshold()) {
            //使用临时表
            pkTempTable.insert(sources);
            sqlBuilder.append(" SELECT FID FROM ").append(pkTempTable.getName());
        } else {
            for(int i=0;i<sources.size();i++) {
                sqlBuilder.append('?');
                if(i<sources.size()-1) {
                    sqlBuilder.append(",");
                }
            }
        }
        return sqlBuilder.toString();
    }

    /**
     * Finds the admin-org detail row for the given business object whose effective range
     * bsed..bsled contains queryDate, both ends inclusive. Only rows with iscurrentversion "0" are
     * searched, and only id and name are selected. orgTeamExist treats an empty result as meaning
     * the org did not exist on that date.
     */
    public static DynamicObject getHisOrgTeam(Date queryDate, Long orgTeamBoId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter boIdFilter = new QFilter("boid", "=", orgTeamBoId);
        QFilter endDateFilter = new QFilter("bsled", ">=", queryDate);
        QFilter beginDateFilter = new QFilter("bsed", "<=", queryDate);
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        return helper.queryOne("id,name", new QFilter[]{boIdFilter, endDateFilter, beginDateFilter, currentVersionFilter});
    }

    /**
     * Returns true when the name is invalid, after showing the error, and false when it passes.
     * The checks run in order: the reserved default-scheme name (compared after trimming), a
     * length over 100 (counted before trimming), then a case-insensitive duplicate among the
     * user's schemes. "schemeName" must be present, because toString is called on it.
     */
    public static boolean schemeCheck(Map<String, Object> filterSchemeMap, IFormView formView, String formId) {
        Object schemeNameObject = filterSchemeMap.get("schemeName");
        String defaultSchemeName = ResManager.loadKDString("常用条件过滤", "CommonOrgChartServiceHelper_1", "odc-homs-business", new Object[0]);
        if (HRStringUtils.equals(defaultSchemeName, schemeNameObject.toString().trim())) {
            formView.showErrorNotification(ResManager.loadKDString("方案名称不能为“常用条件过滤”，请修改。",
                    "CommonOrgChartServiceHelper_2", "odc-homs-business", new Object[0]));
            return true;
        }
        if (schemeNameObject.toString().length() > 100) {
            formView.showErrorNotification(ResManager.loadKDString("字段“方案名称”输入长度超出限定范围[0，100]",
                    "CommonOrgChartServiceHelper_3", "odc-homs-business", new Object[0]));
            return true;
        }
        // This list is not filtered by structure project, so names must be unique across all of
        // the user's schemes on this form.
        List<FilterScheme> schemes = OrgChartServiceHelper.getScheme(formId, RequestContext.get().getUserId(), true);
        for (FilterScheme scheme : schemes) {
            if (schemeNameObject.toString().equalsIgnoreCase(scheme.getSchemeName())) {
                // A name match is allowed only when the map's id equals the matching scheme's id,
                // which is the case of a scheme keeping its own name on update. For example, a new
                // scheme with no id named "X" fails if "x" already exists, while scheme A renamed
                // to "x" passes if "x" belongs to A itself.
                if (filterSchemeMap.get("id") == null || (filterSchemeMap.get("id") != null && !HRStringUtils.equals(filterSchemeMap.get("id").toString(), scheme.getId()))){
                    formView.showErrorNotification(ResManager.loadKDString("方案名称重复，请检查。",
                            "CommonOrgChartServiceHelper_4", "odc-homs-business", new Object[0]));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads "datefield" and "currentOrgChartRootNodeId" from the JSON's "scheme" map. It returns
     * false and shows a tip with the date as yyyy-MM-dd when no matching org row exists, and true
     * otherwise. A date that cannot be parsed is logged and rethrown as KDBizException.
     */
    public static boolean orgTeamExist(JSONObject jsonObject, IFormView formView) {
        Map scheme = (Map)jsonObject.get("scheme");
        String date = scheme.get("datefield").toString();
        // The current date is only an initial value; it is either replaced by the parsed date or
        // the method throws.
        Date dateField = new Date();
        try {
            dateField = HRDateTimeUtils.parseDate(date);
        } catch (ParseException exception) {
            LOG.error("adminOrgExist exception", exception);
            throw new KDBizException(new ErrorCode("orgTeamExist", exception.getMessage()), new Object[0]);
        }
        // The root node id must be a numeric string; otherwise Long.parseLong throws
        // NumberFormatException.
        Long orgTeamBoId = Long.parseLong(scheme.get("currentOrgChartRootNodeId").toString());
        DynamicObject dy = getHisOrgTeam(dateField, orgTeamBoId) ;
        if (HRObjectUtils.isEmpty(dy)) {
            String message = String.format(Locale.ROOT, ResManager.loadKDString("查询日期为“%s”时，对应的查询组织不存在，请重新选择。",
                    "CommonOrgChartServiceHelper_5", "odc-homs-business", new Object[0]),
                    new SimpleDateFormat("yyyy-MM-dd").format(dateField));
            formView.showTipNotification(message);
            return false;
        }
        return true;
    }

    /**
     * A true checkResult means the caller's earlier validation failed: both controls get a
     * "queryError" with code 500 and nothing is saved. Otherwise the root org is checked first,
     * then the scheme name, and only after both pass is the scheme saved, bound and the list
     * refreshed.
     */
    public static void checkSchemeAndSendMessage(JSONObject jsonObject, Map<String, Object> filterSchemeMap, boolean checkResult, IFormView formView, String formId) {
        FilterContainer filterContainer = OrgChartServiceHelper.getFilterContainer(formView, formId);
        CustomControl customcontrol1 = formView.getControl("customcontrolap1");
        CustomControl customcontrol = formView.getControl("customcontrolap");
        String structProjectId = formView.getPageCache().get("STRUCT_PROJECT_KEY");
        if (!checkResult) {
            boolean adminOrgExist = orgTeamExist(jsonObject, formView);
            if (adminOrgExist) {
                if (schemeCheck(filterSchemeMap, formView, formId)) {
                    // When the name is invalid, "customcontrolap1" receives error data and
                    // "customcontrolap" a 500, so both controls leave their loading state.
                    OrgChartServiceHelper.setErrorDataForSearchCustomControl("queryError", new HashMap<>(), customcontrol1, " " );
                    OrgChartServiceHelper.setSimpleDataForCustomControl("queryError", new HashMap(), customcontrol, "500", " " );
                    return;
                }
                // The binding below reads the map's "id" entry as it stands after saveScheme.
                filterContainer.saveScheme(filterSchemeMap);

                //与结构图方案建立绑定关系
                Object schemeId = filterSchemeMap.get("id");
                long userId = RequestContext.get().getCurrUserId();
                HRBaseServiceHelper structureSchemeHelper = new HRBaseServiceHelper("homs_strprotofilter");
                // A binding is made only when a structure project is cached. The isExists check
                // keeps repeated saves of the same scheme from creating duplicate binding rows.
                if(HRStringUtils.isNotEmpty(structProjectId)) {
                    //查询是否已与结构图方案建立绑定关系
                    boolean isExistsScheme = structureSchemeHelper.isExists(new QFilter("scheme", "=",schemeId));
                    if(!isExistsScheme) {
                        //与结构图方案建立绑定关系
                        DynamicObject structureScheme = structureSchemeHelper.generateEmptyDynamicObject();
                        structureScheme.set("scheme", schemeId);
                        // The cached project id must be a numeric string here, or parsing throws.
                        structureScheme.set("structproject", Long.valueOf(Long.parseLong(structProjectId)));
                        structureScheme.set("user", userId);
                        structureSchemeHelper.saveOne(structureScheme);
                    }
                }

                //获取保存之后的方案列表
                Map<String, Object> result = new HashMap<>();
                List<FilterScheme> schemes = OrgChartServiceHelper.getSchemeWithFilter(formId, RequestContext.get().getUserId(), true, structProjectId);

                result.put("schemes", schemes);
                FilterScheme scheme = null;
                // Takes the first saved scheme whose name matches "schemeName" exactly
                // (case-sensitive); showScheme stays null if none matches.
                for(FilterScheme filterScheme : schemes){
                    if(filterScheme.getSchemeName().equals(jsonObject.getString("schemeName"))){
                        scheme = filterScheme;
                        break;
                    }
                }
                result.put("showScheme", scheme);
                OrgChartServiceHelper.setSimpleDataForCustomControl("saveOrUpdateScheme", result, customcontrol1);
            } else {
                OrgChartServiceHelper.setSimpleDataForCustomControl("queryError", new HashMap(), customcontrol1, "500", " " );
                OrgChartServiceHelper.setSimpleDataForCustomControl("queryError", new HashMap(), customcontrol, "500", " " );
            }
        } else {
            OrgChartServiceHelper.setSimpleDataForCustomControl("queryError", new HashMap(), customcontrol1, "500", " " );
            OrgChartServiceHelper.setSimpleDataForCustomControl("queryError", new HashMap(), customcontrol, "500", " " );
        }
    }

    /**
     * 根据卡片维度ID获取已启用且已审核的结构图样式ID
     */
    public static Set<String> getChartStyleIdsByCardDimensionId(Long crtsStyDimensionId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_chartstyle");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter cardDimensionIdFilter = new QFilter("carddimensionid", "=", crtsStyDimensionId);
        // All three filters apply together: enabled "1", status "C", and the given card dimension
        // id. The set is empty when no style matches.
        DynamicObject[] chartStyles = serviceHelper.query(new QFilter[]{enableFilter, statusFilter, cardDimensionIdFilter});
        Set<String> chartStyleIds = new HashSet<>();
        Stream.of(chartStyles).forEach((dy) -> {
            chartStyleIds.add(dy.getString("id"));
        });

        return chartStyleIds;
    }

    /**
     * Selects current-version admin-org structure rows that are enabled, have datastatus "1" or
     * "2", and whose org team boid is in the list. It returns their distinct structure long
     * numbers; duplicates collapse in the set, and the set is empty when no rows match.
     */
    public static Set<String> getOrgTeamStructLongNumber(List<Long> orgTeamBoIds){
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2"));
        currentVersionFilter = currentVersionFilter.and(dataStatusFilter);
        QFilter enableFilter = new QFilter("enable", "=", '1');
        currentVersionFilter = currentVersionFilter.and(enableFilter);
        QFilter boIdFilter = new QFilter("orgteam.boid", "in", orgTeamBoIds);
        currentVersionFilter = currentVersionFilter.and(boIdFilter);
        String selectFields = "orgteam.boid,structlongnumber";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObjectCollection structOrgCollection = serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{currentVersionFilter});
        Set<String> structLongNumberList = new HashSet(16);
        // Both branches return the same set, which is empty when the query finds nothing.
        if (null != structOrgCollection && structOrgCollection.size() != 0) {
            structOrgCollection.forEach((dyn) -> {
                String structLongNumber = dyn.getString("structlongnumber");
                structLongNumberList.add(structLongNumber);
            });
        } else {
            return structLongNumberList;
        }
        return structLongNumberList;
    }

    /**
     * Compares the two values at day precision by formatting both as yyyy-MM-dd. date1 is parsed
     * and reformatted first, so its time part and padding do not matter. It returns false when
     * date2 is null; a date1 that cannot be parsed is logged and thrown as KDBizException.
     */
    public static boolean isSameDay(String date1, Date date2){
        String dateStr1 = "";
        try {
            Date queryDate = HRDateTimeUtils.parseDate(date1, "yyyy-MM-dd");
            dateStr1 = HRDateTimeUtils.format(queryDate, "yyyy-MM-dd");
        } catch (ParseException e) {
            LOG.error(MessageFormat.format("date:{0}", date1));
            throw new KDBizException(new ErrorCode("isSameDay", e.getMessage()), new Object[0]);
        }
        if(date1 != null && date2 != null){
            String dateStr2 = HRDateTimeUtils.format(date2, "yyyy-MM-dd");
            return dateStr1.equals(dateStr2);
        }else{
            return false;
        }
    }

    /**
     * 结构图-图片导出 日志记录
     */
    public static void addChartExportOperateLog(String formId, String operationKey) {
        // The log records the current user, the app that owns the form, and the form id as the
        // business object.
        String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
        ILogService service = (ILogService) ServiceFactory.getService(ILogService.class);
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formId);
        // Only the three known chart forms get a description: admin org chart, project team chart
        // and position relation chart. Any other form id is logged with no description.
        switch (formId) {
            case "homs_orgchart_new":
                appLogInfo.setOpDesc(new MultiLangEnumBridge("行政组织结构图", "CommonOrgChartServiceHelper_7", "odc-homs-business"));
                break;
            case "homs_projectchart":
                appLogInfo.setOpDesc(new MultiLangEnumBridge("项目团队结构图", "CommonOrgChartServiceHelper_8", "odc-homs-business"));
                break;
            case "homs_positionrelation":
                appLogInfo.setOpDesc(new MultiLangEnumBridge("岗位关系图", "CommonOrgChartServiceHelper_9", "odc-homs-business"));
                break;
            default:
                break;

        }
        // The operation name pairs the caller's operation key with the localized "export" label,
        // so every call records an export.
        appLogInfo.setOpName(operationKey,new MultiLangEnumBridge("导出", "CommonOrgChartServiceHelper_6", "odc-homs-business"));
        service.addLog(appLogInfo);
    }



    /**
     * Only when loadOrNot is exactly "1" (a null does not match) does this put a map of localized
     * labels and tips under "termRemain"; otherwise the params are left unchanged. The keys are
     * the page's field and tip names, and a later call replaces an earlier map.
     */
    public static void setTermRemaning( Map<String, Object> currentQueryShowParams,String loadOrNot){
        if ("1".equals(loadOrNot)) {
            Map<String, String> termRemain = new HashMap<>();
            termRemain.put("orgbu", ResManager.loadKDString("组织体系管理组织", "OrgChartServiceHelper_10", "odc-homs-business", new Object[0]));
            termRemain.put("queryDate", ResManager.loadKDString("查询日期", "OrgChartServiceHelper_12", "odc-homs-business", new Object[0]));
            termRemain.put("chartStyle", ResManager.loadKDString("结构图样式", "OrgChartServiceHelper_8", "odc-homs-business", new Object[0]));
            termRemain.put("customizeStyle", ResManager.loadKDString("个性化样式", "OrgChartServiceHelper_6", "odc-homs-business", new Object[0]));
            termRemain.put("customizeStyleName", ResManager.loadKDString("个性化样式名称", "OrgChartServiceHelper_16", "odc-homs-business", new Object[0]));
            termRemain.put("chartDirecttion", ResManager.loadKDString("结构图方向", "OrgChartServiceHelper_13", "odc-homs-business", new Object[0]));
            termRemain.put("showLevel", ResManager.loadKDString("显示层级", "OrgChartServiceHelper_14", "odc-homs-business", new Object[0]));
            termRemain.put("adminorgType", ResManager.loadKDString("行政组织类型", "OrgBaseDataCheck_1", "odc-homs-business", new Object[0]));//过滤条件参数-行政组织类型
            termRemain.put("collaboration", ResManager.loadKDString("汇报及协作关系", "OrgChartServiceHelper_11", "odc-homs-business", new Object[0]));//过滤条件参数
            termRemain.put("schemaName", ResManager.loadKDString("方案名称", "OrgChartServiceHelper_15", "odc-homs-business", new Object[0]));//过滤条件参数

            //双字段组织查询
            termRemain.put("queryNode", ResManager.loadKDString("查询组织", "OrgChartServiceHelper_9", "odc-homs-business", new Object[0]));
            //双查
            termRemain.put("queryPosition", ResManager.loadKDString("查询岗位", "OrgChartServiceHelper_21", "odc-homs-business", new Object[0]));
            termRemain.put("levelTips", ResManager.loadKDString("数据的层级小于显示层级时，将以实际数据的层级进行展示。", "OrgChartServiceHelper_17", "odc-homs-business", new Object[0]));
            termRemain.put("adminorgTypeTips", ResManager.loadKDString("仅过滤右侧结构图的数据", "OrgChartServiceHelper_18", "odc-homs-business", new Object[0]));
            termRemain.put("customizeButtonTips", ResManager.loadKDString("打开个性化开关", "OrgChartServiceHelper_19", "odc-homs-business", new Object[0]));
            termRemain.put("queryOrgTips", ResManager.loadKDString("查询组织由左树选定的组织带入。查看方案时，结构图的顶点为查询组织，如需修改方案的查询组织，可更换左树选定的组织后点击“保存”按钮。", "OrgChartServiceHelper_20", "odc-homs-business", new Object[0]));
            currentQueryShowParams.put("termRemain", termRemain);//界面提示双查 传递页面
        }
    }


}
