/*
 * Static helpers behind the administrative organization batch change bill. They build F7 and list
 * filters that combine permission results, effective-date ranges, version and status checks, and
 * exclusion of organizations the bill already uses. They also open entry forms with validation
 * payloads, react to area, city, parent and structure-project changes, and compute organization
 * full names. Most methods read the bill's entry collections (entryentity_add, _parent, _info,
 * _disable, _merge, _split) from the view's model, or reach the bill through parent views or a
 * page id. Validation payloads are JSON strings built from the bill, passed as custom params or
 * kept in the page cache under OP_VALIDATOR_* keys, which add/removeDisableOrgIdIntoPageCache edit
 * in place. Full names are computed by merging stored homs_batchorgentity rows with copies of the
 * view's unsaved entries and rebuilding structure long numbers from parent links.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgBatchBillHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgFindBelongCompanyHelper;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.haos.business.infrastructure.client.perm.HRCSRPCServiceHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.model.adminorg.FindBelongCompanyModel;
import kd.hr.haos.common.util.DyCollectors;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedStructResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillSaveHelper;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 行政组织批量变更单辅助类
 */
public class AdminOrgBatchChgHelper implements HRBaseConstants {


    private static final Log log = LogFactory.getLog(AdminOrgBatchChgHelper.class);
    /**
     * Maps the operation keys that openViewForm receives to localized operation names for its
     * refusal message. The double-brace initializer fills an anonymous ConcurrentHashMap once
     * during class initialization, so the strings are resolved then. The unmodifiable wrapper
     * makes any later put throw UnsupportedOperationException. An operation key outside these four
     * yields null as the operation name passed to the message.
     */
    private static final Map<String, String> changeTypeToLocaleMap = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(16) {{
        put("add", ResManager.loadKDString("新增组织", "AdminOrgBatchChgHelper_1",
                "odc-homs-business", new Object[0]));
        put("parent", ResManager.loadKDString("调整上级", "AdminOrgBatchChgHelper_2",
                "odc-homs-business", new Object[0]));
        put("infochg", ResManager.loadKDString("变更信息", "AdminOrgBatchChgHelper_3",
                "odc-homs-business", new Object[0]));
        put("disable", ResManager.loadKDString("停用组织", "AdminOrgBatchChgHelper_4",
                "odc-homs-business", new Object[0]));
    }});

    /**
     * Comma-separated selection list of haos_adminorgdetail properties in the form that
     * query-style calls accept; dotted entries such as adminorgtype.id select the id of a
     * referenced base-data object.
     */
    private static final String ORG_DETAIL_PROPERTIES = "id,boid,adminorgtype.id,parentorg.id,name,simplename,number,establishmentdate,corporateorg,adminorgfunction,companyarea,city,detailaddress,index,description,positioning,mainduty,workplace,tobedisableflag,tobedisabledate,adminorglayer";

    /**
     * 合并-拆分-目标组织字段
     */
    public static Set<String> mergeAndSplitFields = Stream.of("merge_target_org", "to_split_org", "to_merge_org",
            "split_target_org").
            collect(Collectors.collectingAndThen(Collectors.toCollection(ConcurrentHashMap::newKeySet), Collections::unmodifiableSet));

    /**
     * 合并-拆分-目标组织字段需要排除的界面的字段
     */
    public static Map<String, String> mergeAndSplitFieldsExcludeMap = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {{
        // Each merge or split organization field points to the entry of the opposite operation:
        // both merge fields name entryentity_split and both split fields name entryentity_merge.
        put("merge_target_org", "entryentity_split");
        put("to_merge_org", "entryentity_split");
        put("to_split_org", "entryentity_merge");
        put("split_target_org", "entryentity_merge");

    }});

    /**
     * 合并-拆分-目标组织对应的分录名称
     */
    public static String[] entryEntityName = {"entryentity_merge", "entryentity_split"};

    /**
     * 根据单据状态获得单据状态名称
     *
     * @param auditStatus 单据状态
     */
    public static String getAuditstatusName(String auditStatus) {
        String statusName = "";
        // Translates a bill status code into its localized label. Any code outside the seven
        // cases, for example A, falls to default and returns the empty string. A null argument
        // throws NullPointerException, because switch on a String calls hashCode on it.
        switch (auditStatus) {
            case "B":
                statusName = ResManager.loadKDString("已提交", "BillAUDITSTATUS_1", "odc-homs-business",
                        new Object[0]);
                break;
            case "D":
                statusName = ResManager.loadKDString("审批中", "BillAUDITSTATUS_2", "odc-homs-business",
                        new Object[0]);
                break;
            case "C":
                statusName = ResManager.loadKDString("审批通过", "BillAUDITSTATUS_3", "odc-homs-business",
                        new Object[0]);
                break;
            case "E":
                statusName = ResManager.loadKDString("审批不通过", "BillAUDITSTATUS_4",
                        "odc-homs-business", new Object[0]);
                break;
            case "F":
                statusName = ResManager.loadKDString("已废弃", "BillAUDITSTATUS_5", "odc-homs-business",
                        new Object[0]);
                break;
            case "G":
                statusName = ResManager.loadKDString("待重新提交", "BillAUDITSTATUS_6",
                        "odc-homs-business", new Object[0]);
                break;
            case "LD":
                statusName = ResManager.loadKDString("已删除", "BillAUDITSTATUS_7",
                        "odc-homs-business", new Object[0]);
                break;
            default:
                break;
        }
        return statusName;
    }

    /**
     * 打开新增组织页面
     *
     * @param iFormView 变更信息页面的视图
     */
    public static void openViewForm(IFormView iFormView, String operation, String pluginName, QFilter filter) {
        // The organization system management org must be chosen first, because the add form
        // receives its id and the later filters depend on it; without it the user only sees a tip
        // and nothing opens.
        if (iFormView.getModel().getValue("org") == null) {
            iFormView.showTipNotification(ResManager.loadKDString("请先填写组织体系管理组织。", "MainDutyUnitTip",
                    "odc-homs-business", new Object[0]));
            return;
        }

        //校验单据状态是否允许操作
        HRBaseServiceHelper orgBatchChgBillHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        // Reads the bill as stored, not as shown. For a bill not yet stored nothing is found, the
        // status check is skipped, and every validation payload below is built from a null bill
        // and therefore becomes the empty string.
        QFilter idFilter = new QFilter("id", "=", iFormView.getModel().getDataEntity().getLong("id"));
        DynamicObject dynamicObject = orgBatchChgBillHelper.loadDynamicObject(idFilter);
        if (dynamicObject != null) {
            String billStatus = dynamicObject.getString("billstatus");
            // Allowed statuses are A, G and D, plus B only when the form was opened from the
            // wftask app. Any other stored status stops the operation: a bill in C refusing add
            // shows the message built from getAuditstatusName of C and the add entry of
            // changeTypeToLocaleMap.
            if (!(billStatus.equals("A") || billStatus.equals("G") || billStatus.equals("D") || (billStatus.equals("B") && HRStringUtils.equals(iFormView.getFormShowParameter().getAppId(), "wftask")))) {
                String operateLocaleName = changeTypeToLocaleMap.get(operation);
                String auditstatusName = getAuditstatusName(dynamicObject.getString("billstatus"));
                iFormView.showErrorNotification(
                        ResManager.loadKDString("“%1$s”的单据不能“%2$s”。",
                                "AdminorgBatchChgPlugin_1", "odc-homs-business", auditstatusName,
                                operateLocaleName));
                return;
            }
        }

        ListShowParameter listShowParameter = new ListShowParameter();
        if (filter != null) {
            listShowParameter.getListFilterParameter().getQFilters().add(filter);
        }

        switch (operation) {
            case "add":
                BillShowParameter formShowParameter = new BillShowParameter();
                // org_bsed carries the bill effective date in epoch milliseconds, falling back to
                // the current moment when effdt is empty, while billBsed below passes the same
                // field as a Date that may be null.
                formShowParameter.setCustomParam("org_bsed", iFormView.getModel().getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() : ((Date) iFormView.getModel().getValue("effdt")).getTime());
                formShowParameter.setFormId("homs_batchorgentityadd");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCustomParam("billid", iFormView.getModel().getDataEntity().getLong("id"));
                formShowParameter.setCustomParam("billBsed", iFormView.getModel().getDataEntity().getDate("effdt"));
                // When the add form closes, the callback reaches the plugin named by the caller
                // with the action key add_org.
                formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "add_org"));
                // The page cache flag isList holding the string 0 is the only case in which
                // parentId and adminOrgTypeStdId are forwarded, and they go on as the raw cached
                // strings.
                if (HRStringUtils.equals("0", iFormView.getPageCache().get("isList"))) {
                    formShowParameter.setCustomParam("parentId", iFormView.getPageCache().get("parentId"));
                    formShowParameter.setCustomParam("adminOrgTypeStdId", iFormView.getPageCache().get("adminOrgTypeStdId"));
                }
                if (HRStringUtils.equals(iFormView.getFormShowParameter().getAppId(), "wftask")) {
                    // Forms opened from the workflow task app mark the child form as already
                    // permitted.
                    formShowParameter.setHasRight(true);
                }
                formShowParameter.setCustomParam("org", iFormView.getModel().getDataEntity().getLong("org.id"));

                // The new entry gets the next sequence after the highest stored add entry of this
                // bill; see getEntrySeq for how unsaved rows are treated.
                int sequence = getEntrySeq(iFormView.getModel(), OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
                formShowParameter.setCustomParam("sequence", sequence);
                // The four validation payloads are JSON strings describing what this bill already
                // does to organizations. They are computed from the stored bill, so rows added in
                // the view but not yet saved are not part of them.
                formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", getThisBillAllValidateDataStr(dynamicObject));
                formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", getThisBillDisableOrgIdsStr(dynamicObject));
                formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", getThisBillToBeDisableOrgIdsStr(dynamicObject));
                formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", getThisBillOrgNumbersStr(dynamicObject));
                iFormView.showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前用户基础资料属性的数据权限过滤条件
     *
     * @param entity       实体标识
     * @param propKey      字段标识
     * @param permItem     表示权限项
     * @param curUserAppId 业务数据的APPId
     */
    private static QFilter getHomsCurUserPermFilter(String entity, String propKey, String permItem, String curUserAppId) {
        // Asks the HRCS data permission service for a QFilter on a base-data property for the
        // current user. The argument array order must match the remote method
        // getDataRuleForBdProp: user, app, entity, property, permission item and a trailing null.
        // The cast assumes the service returns a QFilter.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(),
                        curUserAppId, entity, propKey, permItem, null});
    }

    /**
     * 排除本单据中合并目标组织和拆分目标组织
     */
    public static void excludeMergeSplitTargetOrg(IFormView iFormView, List<QFilter> filters) {
        // Collects the organizations this bill uses as merge or split results and hides them from
        // a selection list. Merge targets contribute the id of merge_target_org on rows that have
        // one; split targets come from getSplitTargetOrgIdSet. The filter is appended only when at
        // least one id was found, so a bill without merge or split rows leaves the list untouched.
        DynamicObject dataEntity = iFormView.getModel().getDataEntity(true);
        DynamicObjectCollection merge = dataEntity.getDynamicObjectCollection("entryentity_merge");
        // 合并目标组织
        Set<Long> mergeSplitTargetOrgIdSet = merge.stream().filter(e -> e.getDynamicObject("merge_target_org") != null).map(e -> e.getDynamicObject("merge_target_org").getLong("id")).collect(Collectors.toSet());

        // 拆分目标组织
        mergeSplitTargetOrgIdSet.addAll(getSplitTargetOrgIdSet(dataEntity));

        if (!CollectionUtils.isEmpty(mergeSplitTargetOrgIdSet)) {
            filters.add(new QFilter("id", "not in", mergeSplitTargetOrgIdSet));
        }

    }

    /**
     * Gathers split result organization ids across all split rows, leaving out each row's own
     * source organization. For a row whose to_split_org id is 100 and whose split_target_org holds
     * 100, 201 and 202, the set gains 201 and 202 only. Rows without targets add nothing, and the
     * HashSet keeps each id once.
     */
    public static Set<Long> getSplitTargetOrgIdSet(DynamicObject dataEntity) {
        // 拆分目标组织，不含拆分来源组织本身
        final Set<Long> splitTargetOrgIdSet = new HashSet<>();
        DynamicObjectCollection split = dataEntity.getDynamicObjectCollection("entryentity_split");
        split.forEach(e -> {
            DynamicObjectCollection splitTargetOrg = e.getDynamicObjectCollection("split_target_org");

            long toSplitOrgId = e.getLong("to_split_org.id");
            if (splitTargetOrg != null) {
                splitTargetOrgIdSet.addAll(splitTargetOrg.stream().filter(f -> toSplitOrgId != f.getDynamicObject("fbasedataid").getLong("id")).map(f -> f.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet()));
            }
        });
        return splitTargetOrgIdSet;
    }

    /**
     * 新增组织打开组织树列表
     *
     * @param iFormView 新增组织分录所在视图
     */
    public static ListShowParameter getExchangeOrgList(IFormView iFormView) {
        // Builds a modal tree lookup over haos_adminorgtemptreef7 for picking organizations in the
        // add flow, sized 1000 by 580 pixels. The list is marked as already permitted, so the boid
        // filter added below is what limits the organizations offered.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setFormId("haos_adminorgtemptreef7");
        listShowParameter.setBillFormId("haos_adminorgbatch");
        listShowParameter.setCaption(ResManager.loadKDString("行政组织", "AdminorgFastChgPlugin_9",
                "odc-homs-formplugin", new Object[0]));
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("1000px");
        cssValue.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);

        //过滤构造
        listShowParameter.setHasRight(true);
        // This is the parameter's own filter list, so every add below changes what the lookup will
        // show.
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();

        //【基本过滤】：有效+当前组织体系+权限组织
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // The base filter requires enabled rows of the bill's organization system management org;
        // the return value of and() is not kept, so the condition is accumulated on enableFilter
        // itself.
        enableFilter.and(new QFilter("org", "=", iFormView.getModel().getDataEntity().getLong("org.id")));

        // 增加权限组织过滤
        AuthorizedOrgResult permResult = getOrgAuth(iFormView);
        // A null permission result or one with all-organization permission adds no boid
        // restriction; otherwise only organizations whose boid appears in getHasPermOrgs pass.
        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
            enableFilter.and(authFilter);
        }
        qFilters.add(enableFilter);

        // 版本和时间过滤
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "0");
        // The reference date is the bill effective date, or today truncated to midnight when it is
        // empty; a row is shown only when that date lies inside its bsed to bsled range, both ends
        // inclusive.
        Date effDate = HRObjectUtils.isEmpty(iFormView.getModel().getValue("effdt")) ?
                DateUtils.truncate(new Date(), Calendar.DATE) : (Date) iFormView.getModel().getValue("effdt");
        qFilters.add(new QFilter("bsed", "<=", effDate));
        qFilters.add(new QFilter("bsled", ">=", effDate));

        //在职/待生效过滤
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()));
        QFilter statusFilter = new QFilter("status", "=", "C");

        //对当前单据新增组织 过滤
        DynamicObjectCollection addCollection = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_add");
        // Organizations created in this bill may not yet meet the version, data status and audit
        // status conditions, so their ids are OR-ed into each of those three filters. With an add
        // entry whose add_adminorg is 5001, row 5001 passes all three even if it fails them; the
        // date and base filters still apply to it.
        if (!CollectionUtils.isEmpty(addCollection)) {
            Set<Long> longSet = addCollection.stream().map(s -> s.getLong("add_adminorg")).collect(Collectors.toSet());
            QFilter currentOrderFilter = new QFilter("id", "in", longSet);
            isCurrentVersion = isCurrentVersion.or(currentOrderFilter);
            dataStatusFilter = dataStatusFilter.or(currentOrderFilter);
            statusFilter = statusFilter.or(currentOrderFilter);
        }
        qFilters.add(isCurrentVersion);
        qFilters.add(dataStatusFilter);
        qFilters.add(statusFilter);

        // Display of approved items is switched off for this lookup.
        listShowParameter.setShowApproved(false);
        return listShowParameter;
    }

    /**
     * 过滤权限组织对应的行政组织
     */
    public static QFilter setOrgAuth(IFormView iFormView) {
        // Combines only an enabled check with the bill-usage exclusion from filterCurrentBillOrg;
        // no permission service is called here, so callers must add permission filters themselves.
        QFilter qFilter = new QFilter("enable", "=", "1");
        //过滤当前单据已使用的组织
        QFilter currentBillOrgFilter = filterCurrentBillOrg(iFormView);
        qFilter.and(currentBillOrgFilter);

        return qFilter;
    }

    /**
     * 获取参数F7，过滤本单据使用的所有组织之外的组织
     *
     * @param beforeF7SelectEvent F7选择事件
     * @param iFormView           页面视图
     * @param filter              用户过滤条件
     */
    public static void filterF7Org(IFormView iFormView, BeforeF7SelectEvent beforeF7SelectEvent, QFilter filter) {
        // Redirects the F7 to haos_orgbatchtreelistf7 before adding filters, so the filters below
        // apply to that form. The caller's filter is added as given, even when it is null.
        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setFormId("haos_orgbatchtreelistf7");
        log.info("[行政组织F7过滤条件]");
        beforeF7SelectEvent.getCustomQFilters().add(filter);

        //排除当前已选组织
        Object originalValue = beforeF7SelectEvent.getOriginalValue();
        // When the field already holds an organization, that record is excluded so the user cannot
        // pick the value the field already has.
        if (originalValue instanceof DynamicObject) {
            DynamicObject originalVal = (DynamicObject) originalValue;
            long currentOrgId = originalVal.getLong("id");
            QFilter orgIdFilter = new QFilter("id", "!=", currentOrgId);
            beforeF7SelectEvent.getCustomQFilters().add(orgIdFilter);
        }

        //合并拆分目标、拆分来源组织F7，不过滤当前单据使用组织
        if (!mergeAndSplitFields.contains(beforeF7SelectEvent.getProperty().getName())) {
            //基于当前单据要过滤使用的组织
            QFilter currentBillOrgFilter = filterCurrentBillOrg(iFormView);
            // Merge and split fields may point at organizations that other entries of this bill
            // already use, so the bill-usage exclusion is applied only to the remaining fields.
            beforeF7SelectEvent.getCustomQFilters().add(currentBillOrgFilter);
        }

        // Unlike the add-organization lookup, this one compares against today at midnight rather
        // than the bill effective date.
        Date date = DateUtils.truncate(new Date(), Calendar.DATE);
        //当前组织体系管理组织的基础资料过滤
        QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(((DynamicObject) iFormView.getModel().getValue("org")).getLong("id")));
        // 在职过滤
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // 启用时间和停用时间过滤
        QFilter dateFilter = new QFilter("bsed", "<=", date)
                .and("bsled", ">=", date);
        // Only rows with iscurrentversion 0 whose bsed to bsled range contains today are kept. The
        // org value must already be set, since its id is read without a null check to build the
        // base-data filter.
        dateFilter.and(new QFilter("iscurrentversion", "=", "0"));
        beforeF7SelectEvent.getCustomQFilters().add(dateFilter);
        beforeF7SelectEvent.getCustomQFilters().add(dataStatusFilter);
        beforeF7SelectEvent.getCustomQFilters().add(baseDataFilter);
        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("行政组织", "AdminorgFastChgPlugin_9",
                "odc-homs-formplugin", new Object[0]));
    }

    /**
     * 过滤本单据已使用的组织
     *
     * @param iFormView 页面视图
     */
    public static QFilter filterCurrentBillOrg(IFormView iFormView) {
        // Returns a filter that hides organizations already changed in this bill through its info,
        // parent or disable entries; add, merge and split entries are not considered. The entries
        // come from the view's own model for homs_orgbatchchgbill and from the parent view for
        // homs_chartparentlist; for any other entity id the collections stay empty.
        List<Long> list = new ArrayList<>();
        DynamicObjectCollection info = new DynamicObjectCollection();
        DynamicObjectCollection parent = new DynamicObjectCollection();
        DynamicObjectCollection disable = new DynamicObjectCollection();
        if (iFormView.getEntityId().equals("homs_orgbatchchgbill")) {
            info = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
            parent = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
            disable = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_disable");
        } else if (iFormView.getEntityId().equals("homs_chartparentlist")) {
            info = iFormView.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
            parent = iFormView.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
            disable = iFormView.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_disable");
        }


        if (info != null) {
            // Organizations are compared by boid rather than id. The list keeps duplicates when
            // the same boid appears in several entries.
            list.addAll((info.stream().map(o -> o.getLong("info_adminorg.boid")).collect(Collectors.toList())));
        }
        if (parent != null) {
            list.addAll((parent.stream().map(o -> o.getLong("parent_adminorg.boid")).collect(Collectors.toList())));
        }
        if (disable != null) {
            list.addAll((disable.stream().map(o -> o.getLong("disable_adminorg.boid")).collect(Collectors.toList())));
        }
        if (list.isEmpty()) {
            // With nothing to exclude, an inequality on id against a fixed constant is returned
            // instead, so callers always get a non-null filter they can combine with their own.
            return new QFilter("id", "!=", 20000L);
        } else {
            // Example: an info entry with boid 11 and a disable entry with boid 12 give boid not
            // in [11, 12].
            return new QFilter("boid", "not in", list);
        }
    }

    /**
     * 根据用户权限过滤行政组织
     *
     * @param iFormView 视图
     * @param structId  构造项目id
     */
    public static AuthorizedOrgResult getOrgAuth(IFormView iFormView, Long structId) {
        // Permission lookup scoped to one structure project: HAOSPermUtils builds the query rule
        // for property struct_parent_org and the given structId, and the remote call checks the
        // view's entity against a fixed permission item. The result may be null, and callers test
        // for that before reading it.
        Long userId = RequestContext.get().getCurrUserId();
        // 权限项id
        String permItemId = "47150e89000000ac";
        // 产品id
        String appId = iFormView.getFormShowParameter().getCheckRightAppId();
        String propKey = "struct_parent_org";
        // 查询维度
        Map<String, Object> queryRule = HAOSPermUtils.getStructProjectCustomInParam(propKey, structId);
        AuthorizedOrgResult permResult =
                (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getUserAdminOrgsF7",
                        new Object[]{userId, appId, iFormView.getEntityId(), permItemId, propKey, queryRule});
        return permResult;
    }

    /**
     * 根据用户权限过滤行政组织
     *
     * @param iFormView 视图
     */
    public static AuthorizedOrgResult getOrgAuth(IFormView iFormView) {
        // Same remote call as the structure variant, but always against entity
        // homs_orgbatchchgbill and property adminorgboid with an empty query rule, while the app
        // id still comes from the view's check-right app.
        Long userId = RequestContext.get().getCurrUserId();
        // 权限项id
        String permItemId = "47150e89000000ac";
        // 产品id
        String appId = iFormView.getFormShowParameter().getCheckRightAppId();
        AuthorizedOrgResult permResult =
                (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getUserAdminOrgsF7",
                        new Object[]{userId, appId, "homs_orgbatchchgbill", permItemId, "adminorgboid", Maps.newHashMapWithExpectedSize(0)});
        return permResult;
    }

    public static AuthorizedOrgResult getOrgAuthByPermItemId(String permItemId){
        // Variant taking the permission item from the caller; app homs, entity
        // homs_orgbatchchgbill and property adminorgboid are fixed, so it needs no view.
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult permResult =
                (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getUserAdminOrgsF7",
                        new Object[]{userId, "homs", "homs_orgbatchchgbill", permItemId, "adminorgboid", Maps.newHashMapWithExpectedSize(0)});
        return permResult;
    }


    /**
     * 根据用户权限过滤行政组织
     *
     * @param entityName 实体
     * @param propKey    属性
     */
    public static AuthorizedOrgResult getOrgAuth(String entityName, String propKey , String appId) {
        // Variant for callers without a view: entity, property and app come in as arguments, the
        // permission item is the same fixed one and the query rule is empty.
        Long userId = RequestContext.get().getCurrUserId();
        // 权限项id
        String permItemId = "47150e89000000ac";
        AuthorizedOrgResult permResult =
                (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getUserAdminOrgsF7",
                        new Object[]{userId, appId, entityName, permItemId, propKey, Maps.newHashMapWithExpectedSize(0)});
        return permResult;
    }

    /**
     * 根据 行政组织id 批量获取 组织动态对象
     *
     * @param ids 行政组织id
     * @return dys
     */
    public static DynamicObject[] getOrgDyCollectionByIds(List<Long> ids) {
        // Fully loads haos_adminorgdetail rows whose id is in the list; ids that match nothing
        // simply produce fewer elements.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        return dynamicObjects;
    }

    /**
     * 根据 行政组织id 批量获取 组织动态对象
     *
     * @param orgIdList 行政组织id
     * @return dys
     */
    public static Map<Long, DynamicObject> getOrgId2BasicInfoDynMapByIds(List<Long> orgIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", orgIdList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        // Keys each loaded row by its id; an id with no row is absent from the map, so callers
        // must handle a null lookup.
        Map<Long, DynamicObject> orgId2DynMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        return orgId2DynMap;
    }

    /**
     * 根据 行政组织id 获取 组织动态对象
     *
     * @param id 行政组织id
     * @return dy
     */
    public static DynamicObject getOrgDyById(Long id) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "=", id);
        // Loads at most one full row by id and returns null when none exists.
        DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter.toArray());
        return dynamicObject;
    }

    /**
     * 根据 行政组织id 获取 组织动态对象
     *
     * @param ids 行政组织id
     * @return dy
     */
    public static DynamicObject[] getOrgDyById(List<Long> ids) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", ids);
        // List variant of the same lookup; it loads full rows, like getOrgDyCollectionByIds.
        DynamicObject[] dynamicObject = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        return dynamicObject;
    }

    /**
     * 根据 行政组织id 获取 组织动态对象 --指定属性
     *
     * @param ids 行政组织id
     * @return dy
     */
    public static DynamicObject[] getOrgDyById(String selectProperties, List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", ids);
        // Uses query instead of load, so only the properties named in selectProperties are
        // populated on the returned objects.
        DynamicObject[] dynamicObject = serviceHelper.query(selectProperties, qFilter.toArray());
        return dynamicObject;
    }

    /**
     * 根据行政组织id获取“组织合作组织关系”数据
     *
     * @param orgId id
     * @return dys
     */
    public static DynamicObject[] getOldOrgCoopArr(Long orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter qFilter = new QFilter("org", "=", orgId);

        // Keeps only cooperation relations whose startdate to enddate range contains today.
        qFilter.and(createTimeLineNowQFilter());

        return serviceHelper.query("id,coopreltype,cooporgteam,cooporgteam.otclassify,bsed", new QFilter[]{qFilter});
    }

    /**
     * 根据行政组织id获取“组织合作组织关系”数据
     *
     * @param orgIdList 行政组织ids
     * @return orgId -> dys
     */
    public static Map<Long, List<DynamicObject>> getOrgId2CoopDynsMap(List<Long> orgIdList) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter qFilter = new QFilter("org", "in", orgIdList);
        // Relations of coopreltype 1010 are left out and the rest are grouped by org.id; an
        // organization without any remaining relation has no key in the result.
        qFilter.and("coopreltype", "!=", 1010L);

        qFilter.and(createTimeLineNowQFilter());

        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});

        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(d -> d.getLong("org.id")));
    }


    /**
     * 根据组织类型，显示对应的类似flex组件
     *
     * @param iFormView 对应的页面/div/flex
     */
    public static void setOrgInfoViewByType(Long adminOrgTypeId, IFormView iFormView) {
        // Shows all three groups first and then hides some per type, so a type outside the four
        // handled ids leaves every group visible. For 1020 the dept and group panels are hidden
        // and only company_flex remains; for 1030 all three are hidden. adminOrgTypeId must not be
        // null, since equals is called on it.
        iFormView.setVisible(Boolean.TRUE, new String[]{"group_flex", "company_flex", "dept_flex"});
        if (adminOrgTypeId.equals(1010L)) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"dept_flex"});
        } else if (adminOrgTypeId.equals(1020L)) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"dept_flex", "group_flex"});
        } else if (adminOrgTypeId.equals(1030L)) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"dept_flex", "group_flex", "company_flex"});
        } else if (adminOrgTypeId.equals(1040L)) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"group_flex", "company_flex"});
        }

    }

    /**
     * 获取组织及其所有下级组织
     *
     * @param orgId 上级id
     * @return orgIds
     */
    public static List<Long> getOrgAndChildren(Long orgId) {
        List<Long> orgIds = new ArrayList<>();
        HRBaseServiceHelper departmentServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter departmentFilter = new QFilter("adminorg", "=", orgId);
        departmentFilter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        // Finds the organization's structure row under ORG_STRUCT_FILTER; without one the result
        // is an empty list.
        DynamicObject dynamicObject = departmentServiceHelper.queryOne("id,adminorg,structlongnumber", departmentFilter.toArray());
        if (dynamicObject != null) {
            // The second query matches, under ORG_STRUCT_FILTER, the organization's own structure
            // row and every row whose structlongnumber starts with the organization's long number
            // followed by the ! separator. The adminorg of every matching row is returned in query
            // order without de-duplication.
            String structLongNumber = dynamicObject.getString("structlongnumber");
            QFilter allFilter = StructProjectConstants.ORG_STRUCT_FILTER.get().and(new QFilter("structlongnumber", "=", structLongNumber)
                    .or(new QFilter("structlongnumber", "like", structLongNumber + "!%")));
            DynamicObjectCollection orgAndChildStructs = departmentServiceHelper.queryOriginalCollection("id,adminorg", allFilter.toArray());
            orgAndChildStructs.forEach(dy -> {
                orgIds.add(dy.getLong("adminorg"));
            });
        }
        return orgIds;
    }



    /**
     * 根据单据类型创建锚点控件
     *
     * @param orgTypeId
     * @param iFormView
     */
    public static void anchorCtlByType(int orgTypeId, IFormView iFormView) {
        // Fills the anchor control with five anchors in a fixed order: management org panel,
        // change, basic info, status and duty. The status item is created before the duty caption
        // is loaded, but both are appended after the basic info anchor, so the display order stays
        // as listed.
        AnchorControl anchorCtl = iFormView.getControl("anchorcontrolap");
        List<AnchorItems> anchorItems = new ArrayList<>();
        //组织体系管理组织
        String org = ResManager.loadKDString("组织体系管理组织", "AdminOrgBatchChgHelper_5", "odc-homs-business");
        AnchorItems orgItem = new AnchorItems("flexpanelap", org, null);
        anchorItems.add(orgItem);
        //变动信息
        String changeCaption = ResManager.loadKDString("变动信息", "orgBatch_anchor_1", "odc-homs-business");
        AnchorItems changeItem = new AnchorItems("change_flex", changeCaption, null);
        anchorItems.add(changeItem);
        //基本信息
        String baseCaption = ResManager.loadKDString("基本信息", "orgBatch_anchor_12", "odc-homs-business");
        AnchorItems baseItem = new AnchorItems("info_flex", baseCaption, null);
        anchorItems.add(baseItem);
        //组织状态
        String orgStatusCaption = ResManager.loadKDString("组织状态", "orgBatch_anchor_8", "odc-homs-business");
        AnchorItems orgStatusItem = new AnchorItems("status_flex", orgStatusCaption, null);
        //组织职责
        String orgDutyCaption = ResManager.loadKDString("组织职责", "orgBatch_anchor_5", "odc-homs-business");
        AnchorItems orgDutyItem = new AnchorItems("duty_flex", orgDutyCaption, null);
        anchorItems.add(orgStatusItem);
        anchorItems.add(orgDutyItem);

        anchorCtl.addItems(anchorItems);
        anchorCtl.setHighlight(true);
    }

    /**
     * 变更事由字段过滤
     *
     * @param beforeF7SelectEvent F7
     * @param model               model
     * @param prefix              分录前缀
     * @param isEntry             是否在实体中
     */
    public static void setChangeReasonF7Filter(BeforeF7SelectEvent beforeF7SelectEvent, IDataModel model, String prefix, Boolean isEntry) {
        // 变更场景字段
        DynamicObject changeSceneDyn = null;
        if (isEntry) {
            // Inside an entry the scene is read from the row being edited, in the entry that
            // BillEntryHelperEnum maps to the prefix, from the field prefix_changescene; outside
            // an entry the header field changeScene is used.
            int row = beforeF7SelectEvent.getRow();
            String changeSceneFieldName = prefix + "_changescene";
            String entryName = BillEntryHelperEnum.getEntryNameByPrefix(prefix);
            DynamicObjectCollection entryEityColl = model.getDataEntity().getDynamicObjectCollection(entryName);
            changeSceneDyn = entryEityColl.get(row).getDynamicObject(changeSceneFieldName);
        } else {
            String changeSceneFieldName = "changeScene";
            changeSceneDyn = (DynamicObject) model.getValue(changeSceneFieldName);
        }
        // 过滤
        if (Objects.nonNull(changeSceneDyn)) {
            // 变更事由
            Set<Long> changeReasonSet = changeSceneDyn.getDynamicObjectCollection("changereason")
                    .stream()
                    .map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
            // Offers only the change reasons configured on the chosen scene. With no scene the F7
            // stays unfiltered; a scene with no reasons yields an empty id set.
            QFilter changeReasonFilter = new QFilter("id", "in", changeReasonSet);
            beforeF7SelectEvent.getCustomQFilters().add(changeReasonFilter);
        }
    }

    /**
     * 所在城市F7控件过滤. 由地区F7字段筛选
     *
     * @param beforeF7SelectEvent  F7
     * @param model                model
     * @param countryAreaFieldName 地区字段名
     */
    public static void setCityF7Filter(BeforeF7SelectEvent beforeF7SelectEvent, IDataModel model,
                                       String countryAreaFieldName) {
        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("所在城市",
                "AdminorgFastChgPlugin_10", "odc-homs-formplugin", new Object[0]));

        DynamicObject compantarea = model.getDataEntity().getDynamicObject(
                countryAreaFieldName);
        // The city list is narrowed to the chosen country only when the area field is set and its
        // id is not 0; otherwise every city is offered.
        if (compantarea != null && compantarea.getLong("id") != 0L) {
            QFilter countryFilter = new QFilter("country", "=",
                    compantarea.getLong("id"));
            beforeF7SelectEvent.getCustomQFilters().add(countryFilter);
        }
    }

    /**
     * 地区字段选择变化事件
     *
     * @param model     model
     * @param workplace 工作地
     * @param prefix    分录前缀
     */
    public static void propChgForCountryArea(PropertyChangedArgs propertyChangedArgs, IDataModel model, DynamicObject workplace, String prefix) {
        // Only the first change in the set is used, and its row index drives every entry write
        // below.
        int rowIndex = propertyChangedArgs.getChangeSet()[0].getRowIndex();
        // 重置城市字段
        if (Objects.nonNull(propertyChangedArgs.getChangeSet()[0].getOldValue())) {
            // The city is cleared only when the area had a previous value, so filling the area for
            // the first time keeps an existing city. Prefix entryentity targets the unprefixed
            // city field in that row, any other prefix targets prefix_city, and an empty prefix
            // clears the header field.
            if (HRStringUtils.isNotEmpty(prefix)) {
                String cityEntryfieldName = "";
                if (!"entryentity".equals(prefix)) {
                    cityEntryfieldName = prefix + "_" + "city";
                } else {
                    cityEntryfieldName = "city";
                }
                model.setValue(cityEntryfieldName, null, rowIndex);
            } else {
                model.setValue("city", null);
            }
        }
        // 重置工作地
        DynamicObject compantarea = (DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        // A default workplace is looked up only when the caller passes no current workplace and
        // the new area is not null; no city ids are passed, so the match uses the country alone.
        if (Objects.isNull(workplace) && Objects.nonNull(compantarea)) {
            setWorkplace(model, compantarea.getLong("id"), null, prefix, rowIndex);
        }
    }

    /**
     * 所在城市字段选择变化事件. 设置地区和工作地
     *
     * @param model     model
     * @param workplace 工作地
     * @param prefix    分录前缀
     */
    public static void propChgForCity(PropertyChangedArgs propertyChangedArgs, IDataModel model, DynamicObject workplace, String prefix) {
        // Clearing the city changes nothing else: neither area nor workplace is reset.
        DynamicObject city = (DynamicObject) propertyChangedArgs.getChangeSet()[0].getNewValue();
        if (Objects.isNull(city)) {
            return;
        }
        int rowIndex = propertyChangedArgs.getChangeSet()[0].getRowIndex();
        // 设置地区
        if (HRStringUtils.isNotEmpty(prefix)) {
            if ("entryentity".equals(prefix)) {
                // The area is set from the city's own country, as an id, following the same prefix
                // rules as the city field.
                model.setValue("companyarea", city.getLong("country.id"), rowIndex);
            } else {
                model.setValue(prefix + "_" + "companyarea", city.getLong("country.id"), rowIndex);
            }
        } else {
            model.setValue("companyarea", city.getLong("country.id"));
        }
        // 设置工作地
        if (Objects.isNull(workplace)) {
            // The workplace search covers the chosen city and the enabled divisions that
            // queryCityIdList matches to it, so a workplace recorded on one of those divisions
            // also qualifies.
            DynamicObject countryObj = city.getDynamicObject("country");
            List<Long> curCityAndChildCityIds = queryCityIdList(city.getLong("id"));
            setWorkplace(model, countryObj.getLong("id"), curCityAndChildCityIds, prefix, rowIndex);
        }
    }

    /**
     * 根据城市和地区id，代入工作地筛选条件，取单一值。设置默认工作地
     * @param countryId 地区id
     * @param cityIds 城市id
     * @param prefix 分录前缀
     * @param rowIndex 分录行
     */
    private static void setWorkplace(IDataModel model, long countryId, List<Long> cityIds , String prefix, int rowIndex) {
        // Looks for audited, enabled workplaces in the country and, when a non-empty city list is
        // given, in one of those cities.
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter countryFilter = new QFilter("country", "=", countryId);
        List<QFilter> list = new ArrayList<>();
        list.add(statusFilter);
        list.add(enableFilter);
        list.add(countryFilter);
        if(!CollectionUtils.isEmpty(cityIds)) {
            list.add(new QFilter("city", "in", cityIds));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_workplace");
        DynamicObjectCollection cityColl = helper.queryOriginalCollection("id",
                list.toArray(new QFilter[list.size()]));
        // A value is written only when exactly one workplace matches; with none or several the
        // field is left as it was. For example, a country and three city ids that match two
        // workplaces set nothing.
        if (!CollectionUtils.isEmpty(cityColl) && cityColl.size() == 1) {
            if (HRStringUtils.isEmpty(prefix)) {
                model.setValue("workplace", cityColl.get(0).get("id"));
            } else if ("entryentity".equals(prefix)) {
                model.setValue("workplace", cityColl.get(0).get("id"), rowIndex);
            } else {
                model.setValue(prefix + "_" + "workplace", cityColl.get(0).get("id"),
                        rowIndex);
            }
        }
    }

    private static List<Long> queryCityIdList(Long id) {
        HRBaseServiceHelper adminDivisionHelper = new HRBaseServiceHelper("bd_admindivision");
        QFilter idFilter = new QFilter("id", "=", id);
        // The division's long number is read first; the id must exist, since the result is used
        // without a null check.
        DynamicObject longnumberObj = adminDivisionHelper.queryOriginalOne("longnumber",
                idFilter);
        // Collects enabled divisions whose long number matches through ftlike and returns their
        // ids. If that yields nothing, a single-element list with the input id is returned, so the
        // caller still filters by that city.
        QFilter qFilter = new QFilter("longnumber",
                "ftlike",
                longnumberObj.getString("longnumber")).and(
                new QFilter("enable", "=", "1"));
        DynamicObjectCollection collection = adminDivisionHelper.queryOriginalCollection("id",
                new QFilter[]{qFilter});
        if (!CollectionUtils.isEmpty(collection)) {
            return collection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }
        return Lists.newArrayList(id);
    }

    /**
     * 上级组织属性过滤
     */
    public static void setParentFilter(IFormView view, DynamicObject orgObject, BeforeF7SelectEvent event) {
        // Narrows the parent organization F7 for entries of this bill. Organizations added in this
        // bill form currentOrderFilter, which is OR-ed into the permission, data status, audit
        // status and version conditions so that a newly added organization can be chosen as parent
        // before it is in force.
        DynamicObject dataEntityParent = view.getModel().getDataEntity(true);
        //+版本+时间+非虚拟组织+直接停用+在职待生效
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "0");
        DynamicObjectCollection addCollection = dataEntityParent.getDynamicObjectCollection("entryentity_add");
        // add_adminorg is read as a string and parsed with Long.valueOf, so every add entry must
        // hold a numeric value there.
        Set<String> adminOrgSet = addCollection.stream().map(s -> s.getString("add_adminorg")).collect(Collectors.toSet());
        Set<Long> addOrgIdSet = adminOrgSet.stream().map(Long::valueOf).collect(Collectors.toSet());
        DynamicObjectCollection disableObj = dataEntityParent.getDynamicObjectCollection("entryentity_disable");
        // Disabled organizations are tracked by version id (disable_adminorg.id) and compared
        // against the list's id column.
        Set<Long> disableOrgIdSet = disableObj.stream().map(obj -> obj.getLong("disable_adminorg.id")).collect(Collectors.toSet());
        //需要过滤的组织id
        setAddAndDisableOrgSet(dataEntityParent, addOrgIdSet,disableOrgIdSet) ;
        // Built after setAddAndDisableOrgSet has adjusted both sets in place, so rows that are
        // unsaved or pending deletion are already reflected.
        QFilter currentOrderFilter = new QFilter("id", "in", addOrgIdSet);

        // Organizations that this bill disables can never be chosen as parent; the filter is
        // skipped when there are none.
        if (!CollectionUtils.isEmpty(disableOrgIdSet)) {
            QFilter disableOrgFilter = new QFilter("id", "not in", disableOrgIdSet);
            event.getCustomQFilters().add(disableOrgFilter);
        }
        // 增加权限组织过滤
        AuthorizedOrgResult permResult = getOrgAuth(view);
        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            log.info("[非全功能用户过滤条件]");
            QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
            // Without full permission, a parent must either lie inside the permitted boids or be
            // an organization added in this bill.
            event.getCustomQFilters().add(authFilter.or(currentOrderFilter));
        }

        if (orgObject != null) {
            // The organization being edited cannot become its own parent.
            event.getCustomQFilters().add(new QFilter("id", "!=", orgObject.getLong("id")));
        }
        // The date range check uses the bill effective date, or today at midnight when it is
        // empty.
        Date effDate = HRObjectUtils.isEmpty(view.getModel().getValue("effdt")) ? DateUtils.truncate(new Date(), Calendar.DATE) : (Date) view.getModel().getValue("effdt");
        event.getCustomQFilters().add(new QFilter("bsed", "<=", effDate));
        event.getCustomQFilters().add(new QFilter("bsled", ">=", effDate));
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()));
        event.getCustomQFilters().add(dataStatusFilter.or(currentOrderFilter));
        QFilter statusFilter = new QFilter("status", "=", "C");
        event.getCustomQFilters().add(statusFilter.or(currentOrderFilter));

        event.getCustomQFilters().add(isCurrentVersion.or(currentOrderFilter));
        // Only non-virtual rows with otclassify 1010 are offered, and these two conditions are not
        // relaxed for organizations added in this bill.
        event.getCustomQFilters().add(new QFilter("isvirtualorg", "=", "0"));
        event.getCustomQFilters().add(new QFilter("otclassify", "=", 1010L));

        // The cast assumes the F7 opens a list; any other show parameter type would throw
        // ClassCastException here.
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setShowApproved(false);
    }

    /**
     * 设置合并拆分组织过滤
     *
     * @param view
     * @param event
     * @param currentOrderFilter
     */
    public static void setMergeAndSplitOrgFilter(IFormView view, BeforeF7SelectEvent event, QFilter currentOrderFilter) {

        // Merge and split pickers check a different permission item through
        // getOrgAuthByPermItemId. currentOrderFilter comes from the caller and must not be null,
        // because it is passed to or() on the permission, data status and status filters.
        AuthorizedOrgResult permResult = getOrgAuthByPermItemId("47156aff000000ac");
        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            log.info("[非全功能用户过滤条件]");
            QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
            event.getCustomQFilters().add(authFilter.or(currentOrderFilter));
        }
        Date effDate = HRObjectUtils.isEmpty(view.getModel().getValue("effdt")) ? DateUtils.truncate(new Date(), Calendar.DATE) : (Date) view.getModel().getValue("effdt");
        event.getCustomQFilters().add(new QFilter("bsed", "<=", effDate));
        event.getCustomQFilters().add(new QFilter("bsled", ">=", effDate));

        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()));
        event.getCustomQFilters().add(dataStatusFilter.or(currentOrderFilter));
        QFilter statusFilter = new QFilter("status", "=", "C");
        event.getCustomQFilters().add(statusFilter.or(currentOrderFilter));
        //基于HRPI+组织的人力资源数据权限过滤
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        // On top of the batch bill permission, the HR data permission from OrgPermHelper is
        // applied as a base-data filter when the user lacks all-organization HR permission.
        if (!hrPermOrg.hasAllOrgPerm()) {
            QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", hrPermOrg.getHasPermOrgs());
            event.getCustomQFilters().add(baseDataFilter);
        }

        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setShowApproved(false);

    }

    /**
     * 设置新增和停用组织
     *
     * @param dataEntityParent
     * @param addOrgIdSet
     * @param disableOrgIdSet
     */
    private static void setAddAndDisableOrgSet(DynamicObject dataEntityParent, Set<Long> addOrgIdSet, Set<Long> disableOrgIdSet) {

        //根据未保存和待删除的数据，按变更类型调整新增和停用的组织
        DynamicObject[] unSaveAndDeleteData = AdminOrgBatchChartBaseHelper.getUnSaveAndDeleteData(dataEntityParent.getLong("id"), "adminorg,changetype,mergesplitstatus");
        // Rows are grouped by mergesplitstatus: group 0 is treated as rows to save and group 1 as
        // rows to delete.
        Map<String, List<DynamicObject>> unSaveAndDeleteDataMap = Arrays.stream(unSaveAndDeleteData).collect(Collectors.groupingBy(data -> data.getString("mergesplitstatus"), Collectors.toList()));

        List<DynamicObject> toSaveOrgIdList = unSaveAndDeleteDataMap.get("0");
        // Each row of group 0 adjusts the sets by its change type: an add row puts the
        // organization into the add set, a disable row into the disable set, and any other change
        // type takes it out of the disable set. With disable set {7} and a group-0 parent change
        // for org 7, the set becomes empty.
        if (!CollectionUtils.isEmpty(toSaveOrgIdList)) {
            for (DynamicObject data : toSaveOrgIdList) {
                long changeTypeId = data.getLong("changetype.id");
                long orgId = data.getLong("adminorg.id");
                if (changeTypeId == ChangeTypeEnum.ADD.getId()) {
                    addOrgIdSet.add(orgId);
                } else if (changeTypeId == ChangeTypeEnum.DISABLE.getId()) {
                    disableOrgIdSet.add(orgId);
                } else {
                    disableOrgIdSet.remove(orgId);
                }
            }
        }

        //获得需要删除的目标组织和来源组织
        List<DynamicObject> toDeleteOrgIdList = unSaveAndDeleteDataMap.get("1");
        // Organizations of group 1 leave both sets; this runs after group 0 and so overrides it.
        // Both sets belong to the caller and are changed in place.
        if (!CollectionUtils.isEmpty(toDeleteOrgIdList)) {
            toDeleteOrgIdList.stream().map(data -> data.getLong("adminorg.id")).forEach(orgId -> {
                addOrgIdSet.remove(orgId);
                disableOrgIdSet.remove(orgId);
            });
        }
    }


    /**
     * 上级组织属性变化事件
     *
     * @param view
     * @param newValue
     * @param prefix
     * @param rowIndex
     */
    public static void propChgForParentOrg(IFormView view, DynamicObject newValue, String prefix, int rowIndex) {
        IDataModel model = view.getModel();
        if (newValue == null) {
            //上级组织清空了，清空对应上级组织名称
            String tag = HRStringUtils.isNotEmpty(prefix) && !"entryentity".equals(prefix) ? prefix + "_" : "";
            if (HRStringUtils.isNotEmpty(prefix)) {
                model.setValue(tag + "parentorg_name", null, rowIndex);
            } else {
                model.setValue(tag + "parentorg_name", null);
            }
            return;
        }

        //校验上级组织是否停用、待停用或在其他单据及本单据中不可用
        if (validateParentOrg(view, newValue)) {
            //选择了不应该选择的上级组织，清空值
            if (HRStringUtils.isNotEmpty(prefix) && "parent".equals(prefix)) {
                // A rejected parent is cleared at once: the parent prefix uses parent_parentorg,
                // every other caller the unprefixed parentorg field, both at rowIndex.
                model.setValue("parent_parentorg", null, rowIndex);
            } else {
                model.setValue("parentorg", null, rowIndex);
            }
            return;
        }

        //自动带出所属组织，组织类型编码等于部门时
        setCorporateOrg(model, newValue, prefix, rowIndex);

        // The full name is requested for the version id of the chosen parent.
        Long adminOrgId = newValue.getLong("id");
        //带出上级组织的完整名称，优先取当前单据中的组织版本
        // 获取单据
        IFormView billView = OrgChgUtil.getView(view);
        // The bill view comes from OrgChgUtil.getView, and its modify time is the date at which
        // structure and versions are resolved for the name.
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        String orgFullName = getThisBillOrgFullName(billId, adminOrgId, modifyTime, billView);
        // Prefix entryentity writes parentorg_name in the row, any other non-empty prefix writes
        // parent_parentorg_name whichever entry it names, and no prefix writes the header field.
        if (HRStringUtils.isNotEmpty(prefix)) {
            if ("entryentity".equals(prefix)) {
                model.setValue("parentorg_name", orgFullName, rowIndex);
            } else {
                model.setValue("parent_parentorg_name", orgFullName, rowIndex);
            }
        } else {
            model.setValue("parentorg_name", orgFullName);
        }
        // A new parent can change other entries' full names, so every entry of the bill is
        // recomputed after the edit.
        updateOrgEntityFullName(OrgChgUtil.getView(view));
    }

    /**
     * Returns true when the chosen parent must be rejected, after showing the reason; false means
     * it is acceptable. Checks run in order and the first hit wins: the iscurrentversion 1 row is
     * disabled; it is flagged to be disabled; an in-flight bill has a change of type 1040 for it;
     * another in-flight bill flags it to be disabled; finally, this bill's own entries flag it.
     */
    private static boolean validateParentOrg(IFormView view, DynamicObject newValue) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        long parentOrgBoid = newValue.getLong("boid");
        long parentOrgId = newValue.getLong("id");
        QFilter qFilter = new QFilter("boid", "=", parentOrgBoid);
        // The row is found by boid with iscurrentversion 1, so the enable and tobedisableflag
        // checks read that row rather than the version the user picked.
        qFilter.and("iscurrentversion", "=", '1');
        DynamicObject parent = orgHelper.loadDynamicObject(qFilter);
        boolean fromBill = "homs_orgbatchchgbill".equals(view.getEntityId());
        String entityId = view.getEntityId();
        long hrRootOrgId = OrgServiceUtil.getHRRootOrgId();
        // The management org of the form decides the system parameter; when that field is empty
        // the HR root org id is used instead.
        Long buOrgId = view.getModel().getValue("org") != null ? ((DynamicObject) view.getModel().getValue("org")).getLong("id") : hrRootOrgId;
        //是否为新增组织页面
        boolean isNewOrg = HRStringUtils.equals(entityId, "homs_batchorgentityadd");

        // A disabled parent is rejected in every form, and no system parameter can lift it.
        if (parent != null && HRStringUtils.equals(parent.getString("enable"), "0")) {
            //上级行政组织已停用，请修改。
            view.showTipNotification(ResManager.loadKDString("上级行政组织已停用，请修改。", "AdminorgBatchBillPlugin_20",
                    "odc-homs-formplugin", new Object[]{newValue.getString("name")}));
            return true;
        } else if (parent != null && parent.getBoolean("tobedisableflag")
                && !"homs_batchorgentityinfo".equals(view.getEntityId())
                && !SystemParamHelper.getAllowTobeDisableChg(buOrgId)
        ) {

            // 获取单据过滤提示信息
            String controlName = isNewOrg ? "promptadd" : "promptparent";
            // The flagged case is skipped for homs_batchorgentityinfo and when the system
            // parameter allows changes under flagged organizations. A configured HRCS prompt,
            // promptadd for the add form and promptparent otherwise, is used as a format with the
            // organization name; if none is configured the built-in message is shown.
            List<String> tipList = HRCSRPCServiceHelper.queryPromptForString(view, "haos_adminorgdetail",
                    controlName);
            if (!CollectionUtils.isEmpty(tipList) && tipList.get(0) != null) {
                view.showTipNotification(String.format(tipList.get(0), newValue.getString("name")));
                return true;
            } else {
                //上级行政组织是待停用组织，请修改。
                view.showTipNotification(ResManager.loadKDString("上级行政组织是待停用组织，请修改。", "AdminorgBatchBillPlugin_17",
                        "odc-homs-formplugin", new Object[]{newValue.getString("name")}));
                return true;
            }

        } else if (inBillStop(view, newValue, parentOrgBoid, isNewOrg)) {
            return true;
        } else if (inBillTobeDistable(view, newValue, parentOrgId, isNewOrg, buOrgId)) {
            return true;
        } else if ((view.getParentView() != null && !SystemParamHelper.getAllowTobeDisableChg(buOrgId)) && inThisBillCheck(view, newValue, parentOrgBoid, fromBill, isNewOrg)) {
            return true;
        }
        return false;
    }


    private static boolean inThisBillCheck(IFormView view, DynamicObject newValue, long parentOrgBoid, boolean fromBill, boolean isNewOrg) {
        IFormView billView;
        if (fromBill) {
            billView = view;
        } else {
            String entityId = view.getParentView().getEntityId();
            if (HRStringUtils.equals(entityId, "homs_batchorgentitymerge") || HRStringUtils.equals(entityId, "homs_batchorgentitysplit")) {
                billView = view.getParentView().getParentView();
            } else {
                billView = view.getParentView();
            }
        }

        //-- 本单据逻辑校验
        // 上级组织在本单据变更信息中已设置为待停用组织时，不能作为上级
        DynamicObjectCollection entryentityInfo;
        // Info entries are found by walking up the views: the view's own model when called from
        // the bill, the parent view when that is the bill, or the grandparent when that is the
        // bill; in any other layout no entry is checked.
        if (fromBill) {
            entryentityInfo = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
        } else if ("homs_orgbatchchgbill".equals(view.getParentView().getEntityId())) {
            // 如果是从页面新增按钮下发
            entryentityInfo = view.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
        } else if (view.getParentView().getParentView() != null
                && "homs_orgbatchchgbill".equals(view.getParentView().getParentView().getEntityId())) {
            //从分录新增按钮下发
            if (view.getParentView().getParentView() != null) {
                entryentityInfo = view.getParentView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
            } else {
                entryentityInfo = new DynamicObjectCollection();
            }
        } else {
            entryentityInfo = new DynamicObjectCollection();
        }
        for (DynamicObject dyn : entryentityInfo) {
            // A match needs the same boid and the row's info_tobedisableflag set; the message
            // differs only by whether a new organization is being added.
            if (dyn.getLong("info_adminorg.boid") == parentOrgBoid && dyn.getBoolean("info_tobedisableflag")) {
                if (isNewOrg) {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%s”在本单据中已设置为待停用组织，不能在该组织下新增组织。", "AdminorgBatchBillPlugin_31", "odc-homs-formplugin", new Object[0]), newValue.getString("name")));
                } else {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%s”在本单据中已设置为待停用组织，不能调整到该组织下。", "AdminorgBatchBillPlugin_32", "odc-homs-formplugin", new Object[0]), newValue.getString("name")));
                }
                return true;
            }
        }
        DynamicObjectCollection entryentityParent;
        if (fromBill) {
            entryentityParent = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
        } else if ("homs_orgbatchchgbill".equals(view.getParentView().getEntityId())) {
            entryentityParent = view.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
        } else if (view.getParentView().getParentView() != null
                && "homs_orgbatchchgbill".equals(view.getParentView().getParentView().getEntityId())) {
            if (view.getParentView().getParentView() != null) {
                entryentityParent = view.getParentView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
            } else {
                entryentityParent = new DynamicObjectCollection();
            }
        } else {
            entryentityParent = new DynamicObjectCollection();
        }
        // 上级组织在本单据调整上级中已设置为待停用组织时，不能作为上级
        for (DynamicObject dyn : entryentityParent) {
            // The same rule applies to parent change rows flagged with parent_tobedisableflag, so
            // either kind of entry can block the parent.
            if (dyn.getLong("parent_adminorg.boid") == parentOrgBoid && dyn.getBoolean("parent_tobedisableflag")) {
                if (isNewOrg) {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%s”在本单据中已设置为待停用组织，不能在该组织下新增组织。", "AdminorgBatchBillPlugin_31", "odc-homs-formplugin", new Object[0]), newValue.getString("name")));
                } else {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%s”在本单据中已设置为待停用组织，不能调整到该组织下。", "AdminorgBatchBillPlugin_32", "odc-homs-formplugin", new Object[0]), newValue.getString("name")));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 校验待停用
     *
     * @param view
     * @param newValue
     * @param parentOrgId
     * @param isNewOrg
     * @param buOrgId
     * @return
     */
    private static boolean inBillTobeDistable(IFormView view, DynamicObject newValue, long parentOrgId, boolean isNewOrg, Long buOrgId) {

        //上级组织在其他在途单据中已设置为待停用组织时，不允许作为上级
        List<OrgBatchCheckDto> orgBatchCheckDtos = OrgBatchBillCheckHelper.queryBillOrgList();

        // Every organization listed from in-flight bills is scanned and compared by version id.
        // The system parameter is evaluated on each iteration; when it allows the change, no row
        // can match. The message quotes the first matching bill's number.
        for (OrgBatchCheckDto dto : orgBatchCheckDtos) {
            if (!SystemParamHelper.getAllowTobeDisableChg(buOrgId) && dto.getOrgId() == parentOrgId && dto.isTobeDisableFlag()) {
                if (isNewOrg) {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%1$s”在在途单据（编号：%2$s）中已设置为待停用组织，不能在该组织下新增组织。",
                            "AdminorgBatchBillPlugin_29", "odc-homs-formplugin", new Object[0]), newValue.getString("name"), dto.getBillNo()));
                } else {
                    view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%1$s”在在途单据（编号：%2$s）中已设置为待停用组织，不能调整到该组织下。",
                            "AdminorgBatchBillPlugin_30", "odc-homs-formplugin", new Object[0]), newValue.getString("name"), dto.getBillNo()));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在其他单据被停用
     *
     * @param view
     * @param newValue
     * @param parentOrgBoid
     * @param isNewOrg
     * @return
     */
    private static boolean inBillStop(IFormView view, DynamicObject newValue, long parentOrgBoid, boolean isNewOrg) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        String[] auditStausArr = {"B", "D"};
        // Searches stored bills in status B or D with an entryentity_all row holding the parent's
        // boid and change type 1040; queryOne yields one such bill, whose billno is quoted.
        QFilter billQf = new QFilter("billstatus", "in", auditStausArr).and(new QFilter("entryentity_all.adminorgid.boid", "=", parentOrgBoid))
                .and(new QFilter("entryentity_all.changetype", "=", 1040L));
        DynamicObject billDy = billHelper.queryOne("id,billno", billQf.toArray());

        //上级组织在在途单据中被停用时，不允许在该组织下新增下级或调整到该组织下
        if (billDy != null) {
            if (isNewOrg) {
                view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织在在途单据（编号：%s）中做了“停用”操作，不能在该组织下新增组织，请修改。",
                        "AdminorgBatchBillPlugin_23", "odc-homs-formplugin", new Object[0]), billDy.getString("billno")));
            } else {
                view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织在在途单据（编号：%s）中做了“停用”操作，不能调整到该组织下，请修改。",
                        "AdminorgBatchBillPlugin_28", "odc-homs-formplugin", new Object[0]), billDy.getString("billno")));
            }
            return true;
        }
        return false;
    }

    /**
     * 根据父组织自动带出所属组织，组织类型编码等于部门时
     *
     * @param model     model
     * @param parentOrg 父组织
     * @param prefix    分录前缀
     */
    private static void setCorporateOrg(IDataModel model, DynamicObject parentOrg, String prefix, int rowIndex) {
        // 字段名
        String adminOrgTypeFieldName = "adminorgtype";
        // Field names start unprefixed and gain the prefix only for entries other than
        // entryentity, so the type lookup and the later write use the same naming.
        String corporateOrgFieldName = "corporateorg";
        // 组织类型对象
        DynamicObject adminOrgTypeDyn = null;
        // 取得组织类型
        if (HRStringUtils.isNotEmpty(prefix)) {
            if ("entryentity".equals(prefix)) {
                // For entryentity the type is read at rowIndex of the collection named by the
                // prefix itself.
                adminOrgTypeDyn = model.getDataEntity(true).getDynamicObjectCollection(prefix).get(rowIndex).getDynamicObject(adminOrgTypeFieldName);
            } else {
                adminOrgTypeFieldName = prefix + "_" + adminOrgTypeFieldName;
                corporateOrgFieldName = prefix + "_" + corporateOrgFieldName;
                String entryName = BillEntryHelperEnum.getEntryNameByPrefix(prefix);
                // Other entries resolve their collection through BillEntryHelperEnum and read the
                // prefixed type field.
                adminOrgTypeDyn = model.getDataEntity(true).getDynamicObjectCollection(entryName).get(rowIndex)
                        .getDynamicObject(adminOrgTypeFieldName);
            }
        } else {
            adminOrgTypeDyn = model.getDataEntity().getDynamicObject(adminOrgTypeFieldName);
        }

        if (adminOrgTypeDyn != null) {
            // Only department-type organizations get a corporate org filled in; for any other
            // standard type, or with no type, nothing is written.
            Long adminOrgTypeStdId = adminOrgTypeDyn.getLong("adminorgtypestd.id");
            // 部门的所属组织取上级组织架构中最下层有所属组织的组织（含上级组织本身）
            if (adminOrgTypeStdId.equals(OrgBatchChgBillConstants.ADMINORGORGTYPE_DEPARTMENT)) {
                // 组织long number
                if (parentOrg != null && parentOrg.getLong("id") != 0L) {
                    String selectLongStruct = "id,structlongnumber";
                    HRBaseServiceHelper structServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
                    // Looks up the parent's structure row by boid under ORG_STRUCT_FILTER; a
                    // parent without one leaves the field untouched.
                    QFilter structQFilter = new QFilter("adminorg", "=", parentOrg.getLong("boid")).
                            and(StructProjectConstants.ORG_STRUCT_FILTER.get());
                    DynamicObject longStructDy = structServiceHelper.queryOne(selectLongStruct, structQFilter);
                    if (Objects.isNull(longStructDy)) {
                        return;
                    }
                    String longStruct = longStructDy.getString("structlongnumber");
                    // 拆分结构长编码
                    String[] adminstructArr = longStruct.split("!");
                    // 组织数据
                    String selectAdminStruct = "id,name,corporateorg,structnumber";
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
                    // Loads the iscurrentversion 1 rows of every organization on the parent's path
                    // so their corporate orgs can be compared.
                    QFilter qFilter = new QFilter("structnumber", "in", adminstructArr)
                            .and("iscurrentversion", "=", "1");
                    DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection(
                            selectAdminStruct, qFilter.toArray());
                    Map<String, Long> map = dynamicObjects.stream().
                            collect(Collectors.toMap(org -> org.getString("structnumber"),
                                    org -> org.getLong("corporateorg")));
                    // 从下往上找对应的组织，对应组织的corporateorg不为空则设置并返回
                    for (int i = adminstructArr.length - 1; i >= 0; i--) {
                        // Walks the path from the parent upward and stops at the first
                        // organization with a non-zero corporate org. With path A!B!C where C is
                        // the parent, C holding 0 and B holding 88, the field becomes 88. If no
                        // level has one, the field keeps its previous value.
                        if (map.containsKey(adminstructArr[i])) {
                            Long corporateorg = map.get(adminstructArr[i]);
                            if (corporateorg != null && !corporateorg.equals(0L)) {
                                setValue(model, corporateOrgFieldName, corporateorg, prefix, rowIndex);
                                return;
                            }
                        }
                    }
                } else {
                    // Without a real parent the corporate org is set to 0.
                    setValue(model, corporateOrgFieldName, 0L, prefix, rowIndex);
                }
            }
        }
    }

    /**
     * 设置值
     *
     * @param model
     * @param corporateOrgFieldName
     * @param value
     * @param prefix
     * @param rowIndex
     */
    private static void setValue(IDataModel model, String corporateOrgFieldName, Long value, String prefix, int rowIndex) {
        // An empty prefix writes the header field; any prefix writes the field at rowIndex.
        if (HRStringUtils.isEmpty(prefix)) {
            model.setValue(corporateOrgFieldName, value);
        } else {
            model.setValue(corporateOrgFieldName, value, rowIndex);
        }
    }


    /**
     * 获取有效的批量变更场景
     *
     * @param prefix
     * @return
     */
    public static Long getChangeScene(String prefix) {
        // Returns 0 when no single scene qualifies.
        DynamicObject dynamicObject = getChangeSceneObj(prefix);
        if (dynamicObject != null) {
            return dynamicObject.getLong("id");
        }
        return 0L;
    }

    /**
     * 获取有效的批量变更场景
     *
     * @param prefix
     * @return
     */
    public static DynamicObject getChangeSceneObj(String prefix) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        Long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix);
        QFilter changeTyeFilter = new QFilter("orgchangetype.id", "=", changeTypeId);
        // A scene is returned only when exactly one audited, enabled scene exists for the change
        // type mapped from the prefix; none or several give null, so an ambiguous setup never
        // picks a scene.
        DynamicObject[] changeSceneDyns = serviceHelper.query(new QFilter[]{statusFilter, enableFilter, changeTyeFilter});
        if (changeSceneDyns.length == 1) {
            return changeSceneDyns[0];
        }
        return null;
    }

    /**
     * 单据的分录组织map
     *
     * @param iFormView
     * @return
     */
    public static Map<Long, DynamicObject> getEntryInfoMap(IFormView iFormView) {
        // Maps an organization key to the bill entry that handles it, reading the bill through
        // getOrgBatchBillDynamicObject. Add entries are keyed by the raw add_adminorg value, the
        // others by boid. Later collections overwrite earlier ones in the order add, parent, info,
        // disable: boid 9 in both a parent row and an info row maps to the info row.
        DynamicObject bill = getOrgBatchBillDynamicObject(iFormView);
        DynamicObjectCollection addDys = bill.getDynamicObjectCollection("entryentity_add");
        DynamicObjectCollection parentDys = bill.getDynamicObjectCollection("entryentity_parent");
        DynamicObjectCollection infoDys = bill.getDynamicObjectCollection("entryentity_info");
        DynamicObjectCollection disableDys = bill.getDynamicObjectCollection("entryentity_disable");
        Map<Long, DynamicObject> map = new HashMap<>(32);
        if (!CollectionUtils.isEmpty(addDys)) {
            addDys.stream().forEach(dynamicObject -> map.put(dynamicObject.getLong("add_adminorg"), dynamicObject));
        }
        if (!CollectionUtils.isEmpty(parentDys)) {
            parentDys.stream().forEach(dynamicObject -> map.put(dynamicObject.getLong("parent_adminorg.boid"), dynamicObject));

        }
        if (!CollectionUtils.isEmpty(infoDys)) {
            infoDys.stream().forEach(dynamicObject -> map.put(dynamicObject.getLong("info_adminorg.boid"), dynamicObject));

        }
        if (!CollectionUtils.isEmpty(disableDys)) {
            disableDys.stream().forEach(dynamicObject -> map.put(dynamicObject.getLong("disable_adminorg.boid"), dynamicObject));

        }
        String openType = (String) iFormView.getFormShowParameter().getCustomParam("openType");
        // Open type 4 adds one synthetic disable row built from a stored entry; the org ids come
        // from the selectOrg JSON array parsed into ChgOrgInfoDto.
        if (HRStringUtils.equals("4", openType)) {
            JSONArray orgJson = (JSONArray) iFormView.getFormShowParameter().getCustomParam("selectOrg");
            List<Long> orgIds = new ArrayList<>();
            if (orgJson != null) {
                List<ChgOrgInfoDto> orgList = JSON.parseArray(orgJson.toJSONString(), ChgOrgInfoDto.class);
                orgList.forEach(orgInfo -> {
                    orgIds.add(orgInfo.getOrgId());
                });
            }
            DynamicObject disabledynamicObject = new DynamicObject(disableDys.getDynamicObjectType());
            HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
            // loadDynamicObject returns one match for the whole id list, so one stored entry of
            // change type 1040 and one detail row are used however many organizations were
            // selected. The synthetic row copies scene, reason, description and org, and it is
            // keyed by that detail row's boid.
            QFilter disableFilter = (new QFilter("adminorg", "in", orgIds)).and(new QFilter("changetype.id", "=", 1040L));
            DynamicObject dynamicObject = entryHelper.loadDynamicObject(disableFilter);
            HRBaseServiceHelper adminorgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            DynamicObject admindynamicObject = adminorgHelper.loadDynamicObject(new QFilter("id", "in", orgIds));
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                disabledynamicObject.set("disable_changescene", dynamicObject.getDynamicObject("changescene"));
                disabledynamicObject.set("disable_changereason", dynamicObject.getDynamicObject("changereason"));
                disabledynamicObject.set("disable_changedescription", dynamicObject.getString("changedescription"));
                disabledynamicObject.set("disable_org", dynamicObject.getDynamicObject("org"));
                map.put(admindynamicObject.getLong("boid"), disabledynamicObject);
            }
        }
        return map;
    }


    /**
     * 单据的分录组织map
     *
     * @param iFormView
     * @return
     */
    public static Map<Long, DynamicObject> getEntryInfoMap(IFormView iFormView, String prefix) {
        // Only the parent and info prefixes are supported; any other prefix yields an empty map.
        // Unlike the other overload, keys here are entry row ids, not organization ids.
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        if (prefix.equals("parent")) {
            dynamicObjects = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
        } else if (prefix.equals("info")) {
            dynamicObjects = iFormView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
        }

        Map<Long, DynamicObject> map = new HashMap<>(32);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            dynamicObjects.stream().forEach(dynamicObject -> map.put(dynamicObject.getLong("id"), dynamicObject));
        }
        return map;
    }

    /**
     * 删除新建需要永久删除的数据
     *
     * @param orgIdList
     */
    public static void delAddMaster(List<Long> orgIdList) {
        // Permanently removes organizations created by the bill: detail rows by id, structure rows
        // whose adminorg is in the list, and cooperation relations whose org is in the list, each
        // as its own delete.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        detailHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", orgIdList)});
        QFilter companyQF = new QFilter("adminorg", "in", orgIdList);
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        structHelper.deleteByFilter(companyQF.toArray());
        HRBaseServiceHelper coopRelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter coopRel = new QFilter("org", "in", orgIdList);
        coopRelHelper.deleteByFilter(coopRel.toArray());
    }

    /**
     * 设置页签标题和是否显示
     *
     * @param opKeyPrefix
     * @param view
     */
    public static void setTabPageTextAndVisible(String opKeyPrefix, IFormView view) {
        // The caption format from BillEntryHelperEnum is filled with the entry's row count through
        // String.format in the ROOT locale, and the page named tabpageap_ plus the prefix is made
        // visible.
        String entryName = spliceTwoStringByUnderLine("entryentity", opKeyPrefix);
        DynamicObjectCollection org = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        String opKeyTabPageName = "tabpageap" + "_" + opKeyPrefix;
        TabPage tabPageInfo = view.getControl(opKeyTabPageName);
        tabPageInfo.setText(new LocaleString(String.format(Locale.ROOT, BillEntryHelperEnum.getOperateLocaleNameByPrefix(opKeyPrefix), org.size())));
        view.setVisible(Boolean.TRUE, new String[]{opKeyTabPageName});
        // Only the first call activates its tab. The page name is remembered in the page cache
        // under activePage, so later calls update captions without moving the user to another tab.
        String activePage = view.getPageCache().get("activePage");
        if (HRStringUtils.isEmpty(activePage)) {
            Tab tabAp = view.getControl("tabapentry");
            tabAp.activeTab(opKeyTabPageName);
            view.getPageCache().put("activePage", opKeyTabPageName);
        }
    }

    /**
     * 激活页签
     *
     * @param prefix 操作标识符
     * @param view
     */
    public static void activeTabByPrefix(String prefix, IFormView view) {
        // An empty prefix shows the no-data panel, and the activation below then targets
        // tabpageap_ with nothing after it.
        if (HRStringUtils.isEmpty(prefix)) {
            view.setVisible(Boolean.TRUE, new String[]{"noentrydata_flex"});
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"noentrydata_flex"});
        }
        Tab tabAp = view.getControl("tabapentry");
        // Views without the entry tab control are left alone.
        if (null != tabAp) {
            tabAp.activeTab("tabpageap" + "_" + prefix);
        }
    }

    /**
     * 分录删除后激活有数据分录
     *
     * @param postFix
     * @param view
     */
    public static void activeHasDataEntryAfterDelete(String postFix, IFormView view) {
        // 当前激活分录
        String currentEntryName = BillEntryHelperEnum.getEntryNameByPrefix(postFix);
        // When the entry just edited still has rows, its own tab stays active. Otherwise every
        // entry in enum order is checked without stopping, so the last non-empty one wins; with
        // add and info both filled, the later of the two in enum order is activated. If none has
        // rows, the empty prefix shows the no-data panel.
        DynamicObjectCollection currentEntryEntity = view.getModel().getEntryEntity(currentEntryName);
        if (CollectionUtils.isEmpty(currentEntryEntity)) {
            String hasDataEntryPrefix = "";
            // 遍历所有分录页签，设置有数据的分录标识符, 激活
            for (BillEntryHelperEnum billEnum : BillEntryHelperEnum.values()) {
                DynamicObjectCollection entryEntity = view.getModel().getEntryEntity(billEnum.getEntryName());
                if (!CollectionUtils.isEmpty(entryEntity)) {
                    hasDataEntryPrefix = billEnum.getOperateKey();
                }
            }
            activeTabByPrefix(hasDataEntryPrefix, view);
        } else {
            activeTabByPrefix(postFix, view);
        }
    }

    /**
     * 激活有数据的一个分录
     *
     * @param view
     */
    public static void activeHasDataEntry(IFormView view) {
        // Unlike the after-delete variant, this loop stops at the first entry with rows in enum
        // order.
        String hasDataEntryPrefix = "";
        // 遍历所有分录页签，设置有数据的分录标识符, 激活
        for (BillEntryHelperEnum billEnum : BillEntryHelperEnum.values()) {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity(billEnum.getEntryName());
            if (!CollectionUtils.isEmpty(entryEntity)) {
                hasDataEntryPrefix = billEnum.getOperateKey();
                break;
            }
        }
        activeTabByPrefix(hasDataEntryPrefix, view);
    }

    /**
     * 拼接组织变更单标识符
     *
     * @param oneString
     * @param otherString
     * @return
     */
    private static String spliceTwoStringByUnderLine(String oneString, String otherString) {
        return oneString + "_" + otherString;
    }

    /**
     * 取分录行，已保存的分录数据从库中删除
     *
     * @param prefix,row
     * @param view
     * @return
     */
    public static DynamicObject getFocusEntry(String prefix, IFormView view, int row) {
        // Besides returning the row, this deletes its stored homs_batchorgentity record when the
        // row id is not 0 and then sets the in-memory id to 0, so the row no longer points at a
        // stored record. A row of -1 means the grid's focus row.
        EntryGrid entryGrid = view.getControl("entryentity_" + prefix);
        if (row == -1) {//未指定行时取焦点行
            row = entryGrid.getEntryState().getFocusRow();
        }

        DynamicObject entryEntityDyn = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).get(row);
        long entityId = entryEntityDyn.getLong("id");
        if (entityId != 0) {//删除永久数据
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_batchorgentity");
            serviceHelper.deleteOne(entityId);
            entryEntityDyn.set("id", 0L);
        }
        return entryEntityDyn;
    }


    /**
     * 获取参照物id对应的时间轴id
     *
     * @param boId
     * @return
     */
    public static Long getHisId(Long boId) {
        // Falls back to the boid itself when no matching version exists.
        DynamicObject dynamicObject = getHisDynamicObject(boId);
        if (dynamicObject != null) {
            return dynamicObject.getLong("id");
        }
        return boId;
    }

    /**
     * 获取历史数据
     *
     * @param boId
     * @return
     */
    public static DynamicObject getHisDynamicObject(Long boId) {
        // Null or 0 returns null without a query.
        if (boId == null || boId == 0L) {
            return null;
        }
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("boid", "=", boId);
        //默认时间以当前时间为准，取最新历史
        Date effDate = HRDateTimeUtils.truncateDate(new Date());
        // Looks for a row with iscurrentversion 0 whose bsed to bsled range contains today and
        // returns only its id.
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0").and(new QFilter("bsed", "<=", effDate).and(new QFilter("bsled", ">=", effDate))).and(new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.EFFECTING.getStatus())));
        return adminOrgHelper.queryOne("id", new QFilter[]{idFilter, hisVersionFilter});
    }

    /**
     * 获取历史数据
     *
     * @param boId
     * @return
     */
    public static DynamicObject getHisDynamicObject(Long boId, Date effDate) {
        if (boId == null || boId == 0L) {
            return null;
        }

        // A null date means today; the date is truncated before comparison, and both in-force and
        // to-be-effective rows qualify here.
        if (effDate == null) {
            effDate = HRDateTimeUtils.truncateDate(new Date());
        }
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("boid", "=", boId);
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0")
                .and(new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(effDate)).and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(effDate)))).and(new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                        HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())));
        return adminOrgHelper.queryOne("id", new QFilter[]{idFilter, hisVersionFilter});
    }

    /**
     * 根据当前页面实体和产品id查询用户是否有修改权限
     *
     * @param entityName 当前实体
     * @param appId      当前产品id
     * @return true or false
     */
    public static boolean getIsHasModifyPerm(String entityName, String appId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Checks one fixed permission item for the current user on the given app and entity.
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, "4715a0df000000ac");
    }

    /**
     * 判断DB存不存在这条数据
     *
     * @param id
     * @return
     */
    public static boolean dataExistFromDB(Long id, String entityName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter idFilter = new QFilter("id", "=", id);
        return helper.isExists(idFilter);
    }

    /**
     * 该变更类型在单据内的顺序为当前最大顺序+1
     *
     * @param iDataModel
     * @param changeType
     * @return
     */
    public static int getEntrySeq(IDataModel iDataModel, Long changeType) {
        // Reads stored entries only, so rows present in the view but not saved do not count.
        // Stored sequences 1, 2 and 5 give 6; no stored row gives 1.
        Long billId = iDataModel.getDataEntity().getLong("id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter qFilter = new QFilter("billid", "=", billId);
        qFilter.and("changetype", "=", changeType);
        // 先取顺序最大的一条数据
        String order = "sequence" + " desc";
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("id,sequence", qFilter.toArray(), order);

        if (dynamicObject == null) {
            return 1;
        }
        return dynamicObject.getInt("sequence") + 1;

    }


    /**
     * 合作组织F7过滤
     *
     * @param beforeF7SelectEvent F7选择事件
     * @param iFormView           页面视图
     * @param metaData            元数据
     * @param filed               过滤字段名称
     */
    public static void setCoopOrgTeamFilter(BeforeF7SelectEvent beforeF7SelectEvent, IFormView iFormView, String metaData, String filed) {
        Object org = iFormView.getModel().getValue("org");
        // Without a management org no filter is added at all.
        if (Objects.isNull(org)) {
            return;
        }
        // 取当前版本的
        QFilter baseFilter = new QFilter("iscurrentversion", "=", "1");
        baseFilter.and(new QFilter("enable", "=", "1"));
        beforeF7SelectEvent.getCustomQFilters().add(baseFilter);
        // The org parameter from AdminOrgDetailHelper decides whether every organization may be
        // chosen. When it is false and the user lacks full permission, a struct long number filter
        // on boid restricts the list. The serialized permission result and the flag then travel to
        // the F7.
        boolean chooseAllOrg = new AdminOrgDetailHelper().getOrgParameter(((DynamicObject) org).getLong("id"));
        if (!chooseAllOrg) {
            AuthorizedOrgResultWithSub orgAuth = AdminOrgDetailHelper.getOrgAuthWithSub(iFormView);
            if (!orgAuth.isHasAllOrgPerm()) {
                QFilter dataPermFilter = TreeTemplateHelper.getPermStructLongNumberFilter(orgAuth, "boid");
                beforeF7SelectEvent.getCustomQFilters().add(dataPermFilter);
            }
            beforeF7SelectEvent.getFormShowParameter().getCustomParams().put("perm_org_result_withsub", SerializationUtils.toJsonString(orgAuth));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("chooseallorg", chooseAllOrg);
        }
        // Disabled data is hidden in the F7 in every case.
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("isShowDisableData", false);
    }

    /**
     * 判断创建的是不是有编码规则
     *
     * @param entityId
     * @param orgId
     * @param dynamicObject
     * @return
     */
    public static Boolean codeRuleExistFlag(String entityId, long orgId, DynamicObject dynamicObject) {
        // Asks the code rule service whether a rule exists for the entity and data object, passing
        // the org id as a string.
        boolean cudeRule = CodeRuleServiceHelper.isExist(entityId, dynamicObject, String.valueOf(orgId));
        return cudeRule;
    }

    public static void addOperateLog(String formId, String operationKey) {
        // Writes an operation log entry for the current user under the app that owns the form; the
        // operation name uses the given key with a fixed localized label, and the description is a
        // fixed localized text.
        String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
        ILogService service = (ILogService) ServiceFactory.getService(ILogService.class);
        //记录操作日志
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formId);
        appLogInfo.setOpName(operationKey, new MultiLangEnumBridge("废弃", "AdminOrgBatchChgHelper_6",
                "odc-homs-business"));

        appLogInfo.setOpDesc(new MultiLangEnumBridge("废弃失败", "AdminOrgBatchChgHelper_7",
                "odc-homs-business"));
        service.addLog(appLogInfo);
    }

    /**
     * 把本单据涉及的组织写入全部组织分录
     *
     * @param formView 视图
     */
    public static void setAdminorgBoIdToEntryEntity(IFormView formView) {
        // Adds one row to entryentity_all for each organization used by the bill that is not yet
        // listed there.
        IDataModel model = formView.getModel();
        DynamicObjectCollection addCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_add");
        DynamicObjectCollection parentCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_parent");
        DynamicObjectCollection infoCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_info");
        DynamicObjectCollection disableCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_disable");
        DynamicObjectCollection mergeCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_merge");
        DynamicObjectCollection splitCollection = model.getDataEntity().getDynamicObjectCollection("entryentity_split");
        List<Long> orgBoIds = new ArrayList<>(addCollection.size() + parentCollection.size() + infoCollection.size() + disableCollection.size());
        // Add rows contribute the boid of their parent organization; parent, info and disable rows
        // contribute the boid of the changed organization; merge and split rows contribute the boid
        // of each source and target organization.
        addCollection.stream().forEach(dynamicObject -> orgBoIds.add(dynamicObject.getLong("add_parentorg.boid")));
        parentCollection.stream().forEach(dynamicObject -> orgBoIds.add(dynamicObject.getLong("parent_adminorg.boid")));
        infoCollection.stream().forEach(dynamicObject -> orgBoIds.add(dynamicObject.getLong("info_adminorg.boid")));
        disableCollection.stream().forEach(dynamicObject -> orgBoIds.add(dynamicObject.getLong("disable_adminorg.boid")));
        mergeCollection.stream().forEach(dynamicObject -> {
            DynamicObjectCollection beforeMerges = dynamicObject.getDynamicObjectCollection("to_merge_org");
            DynamicObject afterMerge = dynamicObject.getDynamicObject("merge_target_org");
            beforeMerges.stream().forEach(beforeMerge -> orgBoIds.add(beforeMerge.getLong("fbasedataid.boid")));
            if (afterMerge != null) {
                orgBoIds.add(afterMerge.getLong("boid"));
            }
        });
        splitCollection.stream().forEach(dynamicObject -> {
            DynamicObjectCollection afterSplits = dynamicObject.getDynamicObjectCollection("split_target_org");
            DynamicObject beforeSplit = dynamicObject.getDynamicObject("to_split_org");
            afterSplits.stream().forEach(afterSplit -> orgBoIds.add(afterSplit.getLong("fbasedataid.boid")));
            if (beforeSplit != null) {
                orgBoIds.add(beforeSplit.getLong("boid"));
            }
        });
        DynamicObjectCollection allDyCollection = model.getEntryEntity("entryentity_all");
        // Existing rows are compared by the boid of adminorgboid, and each id added in this call
        // joins the set, so an id collected twice in this call is added once.
        Set<Long> allOrgIdSet = new HashSet<>(allDyCollection.size());
        allDyCollection.stream().forEach(dy -> {
            DynamicObject adminBoIdDy = dy.getDynamicObject("adminorgboid");
            if (adminBoIdDy != null) {
                allOrgIdSet.add(adminBoIdDy.getLong("boid"));
            }
        });
        if (!CollectionUtils.isEmpty(orgBoIds)) {
            AbstractFormDataModel createAllModel = (AbstractFormDataModel) formView.getModel();
            // Rows are created in one batch between beginInit and endInit, and the grid is then
            // refreshed explicitly with updateView.
            createAllModel.beginInit();
            TableValueSetter vs = new TableValueSetter(new String[0]);
            vs.addField("adminorgboid", new Object[0]);
            for (Long orgBoId : orgBoIds) {
                if (allOrgIdSet.add(orgBoId)) {
                    vs.addRow(new Object[]{orgBoId});
                }
            }
            createAllModel.batchCreateNewEntryRow("entryentity_all", vs);
            createAllModel.endInit();
            formView.updateView("entryentity_all");
        }
    }

    /**
     * 由分录数据构造行政组织数据包
     *
     * @param addDy
     * @return
     */
    public static DynamicObject getAdminorgHrDy(DynamicObject addDy) {
        // Copies the entry into a new haos_adminorgdetail object with HRDynamicObjectUtils.copy.
        // It then sets id, parentorg and adminorgtype explicitly, and belongcompany only when the
        // source type has that property.
        DynamicObject adminorgHrDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
        HRDynamicObjectUtils.copy(addDy, adminorgHrDy);
        adminorgHrDy.set("id", addDy.getLong("id"));
        adminorgHrDy.set("parentorg", addDy.get("parentorg"));
        adminorgHrDy.set("adminorgtype", addDy.get("adminorgtype"));
        if (addDy.containsProperty("belongcompany")) {
            adminorgHrDy.set("belongcompany", addDy.get("belongcompany"));
        }
        return adminorgHrDy;
    }

    /**
     * 由分录数据构造行政组织数据包
     *
     * @param addDy
     * @return
     */
    public static DynamicObject getAdminorgDetailDy(DynamicObject addDy) {
        // Builds the object the same way as getAdminorgHrDy.
        DynamicObject adminorgHrDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
        HRDynamicObjectUtils.copy(addDy, adminorgHrDy);
        adminorgHrDy.set("id", addDy.getLong("id"));
        adminorgHrDy.set("parentorg", addDy.get("parentorg"));
        adminorgHrDy.set("adminorgtype", addDy.get("adminorgtype"));
        if (addDy.containsProperty("belongcompany")) {
            adminorgHrDy.set("belongcompany", addDy.get("belongcompany"));
        }
        return adminorgHrDy;
    }

    /**
     * 结构项目分录显示与否及数据处理
     *
     * @param iFormView
     * @param orgChg
     * @param isBatchChg 用于区别是否来自分录列表批量变更
     */

    public static void setStructProjectEntry(IFormView iFormView, boolean orgChg,boolean isBatchChg) {

        // 查看态不进入该设置
        if (OperationStatus.VIEW.equals(iFormView.getFormShowParameter().getStatus())) {
            return;
        }

        if(isBatchChg) {
            // For batch changes, the structure entry is kept when the bill entry is already stored
            // and orgChg is false. An empty structure entry then hides structproject_flex and
            // records false under visibleStruct in the page cache.
            long billEntryId = iFormView.getModel().getDataEntity().getLong("id");
            HRBaseServiceHelper billEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
            boolean exists = billEntryHelper.isExists(Long.valueOf(billEntryId));
            if (!orgChg && exists) {
                // 分录已存在时不重新生成结构项目分录，无数据则隐藏
                DynamicObjectCollection structEntry = iFormView.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("struct_project_entry");
                if (structEntry.isEmpty()) {

                    iFormView.setVisible(false, new String[] { "structproject_flex"});

                    iFormView.getPageCache().put("visibleStruct", "false");
                }
                return;
            }
        }

        setStructView(iFormView);
    }

    /**
     * 创建默认数据
     * @param iFormView
     */
    public static void setStructView(IFormView iFormView) {
        // 选择变更类型判断是否已选组织
        DynamicObject changeTypeDy = iFormView.getModel().getDataEntity().getDynamicObject("changetype");
        // Nothing is built before a change type is chosen.
        if (changeTypeDy == null) {
            return;
        }
        // 根据权限过滤构造项目信息
        Long userId = RequestContext.get().getCurrUserId();
        // 产品id
        String appId = iFormView.getFormShowParameter().getCheckRightAppId();
        // Asks HRCS which structure projects the user may see for property struct_parent_org;
        // permResult is read without a null check.
        AuthorizedStructResult permResult = (AuthorizedStructResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserStructProjectsF7",new Object[] { userId,appId, iFormView.getEntityId(),"47150e89000000ac","struct_parent_org", null });
        log.info("setStructView_permResult_{}", permResult);
        // 未同步组织的构造不显示
        DynamicObject[] structProjectArr;
        // All synced structure projects are taken when the user has full access, otherwise only
        // the authorized ones with a reduced field list.
        if (permResult.isHasAllStruct() ) {
            structProjectArr = StructProjectRepository.getInstance().queryAllStructArrBySyncorg();
        } else {
            structProjectArr = StructProjectRepository.getInstance().queryAllStructArrBySyncorg(permResult.getAuthorizedStructs(), "id,parentorg.id,parentorg.structnumber,parentorg.sourcevid");
        }
        // 设定各种参数
        if (structProjectArr.length > 0) {
            Map<Long, DynamicObject> orgStructMap = Maps.newHashMap();
            Set<String> orgStructNumberSet = Sets.newHashSet();
            long changeTypeId = changeTypeDy.getLong("id");
            // For change types other than 1010, the organization's structure rows as of today are
            // loaded and keyed by structure project, and every number on their long numbers is
            // collected for naming. For 1010 no organization is read and both collections stay
            // empty.
            if (changeTypeId != 1010L) {
                DynamicObject adminOrgDy = iFormView.getModel().getDataEntity().getDynamicObject("adminorg");
                long orgBoId = adminOrgDy.getLong("boid");
                DynamicObject[] orgStructDyArr = OrgStructRepository.getInstance().queryOriginalOrgHisDateStructDys(null, HRDateTimeUtils.truncateDate(new Date()), orgBoId);
                for (DynamicObject orgStructDy : orgStructDyArr) {
                    orgStructMap.put(orgStructDy.getLong("structproject.id"), orgStructDy);
                    String structLongNumber = orgStructDy.getString("structlongnumber");
                    if (HRStringUtils.isNotEmpty(structLongNumber)) {
                        String[] structNumberArr = structLongNumber.split("!");
                        orgStructNumberSet.addAll(Arrays.asList(structNumberArr));
                    }
                }
            }
            String selectField = "id, name, number, boid, enable, structnumber,isvirtualorg";
            // Organization rows for all collected struct numbers are mapped by structnumber so
            // getStructLongNameByStruct can look names up.
            DynamicObject[] adminOrgInfoArr = AdOrgRepository.getInstance().queryOriginalByStructNumber(selectField, orgStructNumberSet);
            Map<String, DynamicObject> adminOrgDynMap = Arrays.stream(adminOrgInfoArr).collect(Collectors.toMap(adminOrgInfo -> adminOrgInfo.getString("structnumber"), adminOrgInfo -> adminOrgInfo));
            AbstractFormDataModel model = (AbstractFormDataModel)iFormView.getModel();
            model.beginInit();
            TableValueSetter vs = new TableValueSetter(new String[0]);
            // One id is generated per structure project and used by index, so projects skipped
            // below leave their ids unused.
            long[] entryIds = ORM.create().genLongIds("homs_orgchgstructentry", structProjectArr.length);
            vs.addField("id", new Object[0]);
            vs.addField("struct_project", new Object[0]);
            vs.addField("struct_parent_org", new Object[0]);
            vs.addField("struct_long_name", new Object[0]);
            // 查看态和新增时设置
            boolean isView = OperationStatus.VIEW.equals(iFormView.getFormShowParameter().getStatus());
            log.info("setStructView_structProjectDy_size_{}", structProjectArr.length);
            for (int i=0; i<structProjectArr.length; i++) {
                DynamicObject structProjectDy = structProjectArr[i];
                long structProjectId = structProjectDy.getLong("id");
                Long parentId = getParentIdByStruct(structProjectId, orgStructMap);
                // In view status, projects where the organization has no parent are skipped, and
                // so is every project for change type 1010.
                if (isView && (parentId == null || parentId == 0 || changeTypeId == 1010L)) {
                    continue;
                }
                log.info("setStructView_structProjectDy_id_{}", structProjectId);
                // 排除1010、1020、1030构造
                if (structProjectId == 1010 || structProjectId == 1020 || structProjectId == 1030) {
                    // Structure projects 1010, 1020 and 1030 never get a row.
                    continue;
                }
                // For change type 1010 the parent stays null and the long name empty. Otherwise
                // both come from the organization's structure row for that project, and projects
                // where it has none get a null parent and an empty name.
                vs.addRow(new Object[] { entryIds[i], structProjectId, (changeTypeId == 1010L ? null : getParentIdByStruct(structProjectId, orgStructMap)), (changeTypeId == 1010L ? "" : getStructLongNameByStruct(structProjectId, orgStructMap, adminOrgDynMap)) });
            }
            model.batchCreateNewEntryRow("struct_project_entry", vs);
            model.endInit();
            iFormView.updateView("struct_project_entry");
            // visibleStruct records whether the structure section is shown: true here, false when
            // no project qualifies.
            iFormView.getPageCache().put("visibleStruct", "true");
        } else {

            iFormView.setVisible(false, new String[] { "structproject_flex"});

            iFormView.getPageCache().put("visibleStruct", "false");
        }
    }

    /**
     * 根据构造id取上级组织id
     * @param structId
     * @param orgStructMap
     * @return
     */
    private static Long getParentIdByStruct(Long structId, Map<Long, DynamicObject> orgStructMap) {
        // Null when the organization has no structure row in this project.
        if (orgStructMap.containsKey(structId)) {
            DynamicObject structInfoDy = orgStructMap.get(structId);
            return structInfoDy.getLong("parentorg.id");
        }
        return null;
    }

    /**
     * 根据structId取结构的父组织组织全称
     * @param structId
     * @param orgStructMap
     * @param adminOrgDynMap
     * @return
     */
    private static String getStructLongNameByStruct(Long structId, Map<Long, DynamicObject> orgStructMap, Map<String, DynamicObject> adminOrgDynMap) {
        // Joins the names of every level above the organization, leaving out the last segment of
        // the long number, which is the organization itself. For A!B!C with names a and b on A and
        // B, the result is a_b. Levels with no mapped row are skipped, the leading underscore is
        // dropped by substring(1), and an empty build gives the empty string.
        if (orgStructMap.containsKey(structId)) {
            DynamicObject structInfoDy = orgStructMap.get(structId);
            String structLongNumber = structInfoDy.getString("structlongnumber");
            if (HRStringUtils.isEmpty(structLongNumber)) {
                return "";
            }
            String[] structnumberArr = structLongNumber.split("!");
            StringBuilder structLongNameBuilder = new StringBuilder();
            for (int i=0; i<structnumberArr.length - 1; i++) {
                String structnumber = structnumberArr[i];
                DynamicObject adminorgDy = adminOrgDynMap.get(structnumber);
                if (adminorgDy != null) {
                    structLongNameBuilder.append("_").append(adminorgDy.getString("name"));
                }
            }
            if (HRStringUtils.isNotEmpty(structLongNameBuilder.toString())) {
                return structLongNameBuilder.substring(1);
            }

        }
        return "";
    }

    /**
     * 构造上级组织过滤
     *
     * @param iFormView
     * @param event
     */
    public static void showStructParentOrgF7(BeforeF7SelectEvent event, IFormView iFormView) {
        DynamicObject orgObject = (DynamicObject)iFormView.getModel().getValue("adminorg");
        int rowIndex = event.getRow();
        ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
        List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
        // The first pre-set list filter is dropped, whatever it is, so the custom filters below
        // take its place.
        if (!CollectionUtils.isEmpty(qFilters) && qFilters.size() > 0) {
            qFilters.remove(0);
        }
        DynamicObjectCollection entryDynColl = iFormView.getModel().getDataEntity(true)
                .getDynamicObjectCollection("struct_project_entry");
        // The structure project comes from the row being edited in struct_project_entry.
        DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
        long structId = focusEntryDyn.getLong("struct_project.id");
        DynamicObject dataEntityParent = getOrgBatchBillDynamicObject(iFormView);
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        DynamicObjectCollection disableObj = dataEntityParent.getDynamicObjectCollection("entryentity_disable");
        Set<Long> disableOrgIdSet = disableObj.stream().map(obj -> obj.getLong("disable_adminorg.boid")).collect(Collectors.toSet());
        // Organizations of this bill that already have a parent set for this structure project
        // pass the structure, permission, status and version checks below through OR.
        QFilter currentOrderFilter = getCurrStructQf(dataEntityParent, structId);
        if (!CollectionUtils.isEmpty(disableOrgIdSet)) {
            QFilter disableOrgFilter = new QFilter("boid", "not in", disableOrgIdSet);
            event.getCustomQFilters().add(disableOrgFilter);
        }
        // 上级组织取构造里过滤过的
        DynamicObject[] structOrgArr = AdminOrgStructRepository.getInstance().queryStructInfoByStructWithEnable("id,adminorg",
                structId, null);
        // Candidates start from the enabled structure rows of this project, compared by boid, plus
        // the organizations in currentOrderFilter.
        Set<Long> orgIds = Arrays.asList(structOrgArr).stream().map(dynamicObject -> {
            return dynamicObject.getLong("adminorg.id");
        }).collect(Collectors.toSet());
        event.getCustomQFilters().add(new QFilter("boid", "in", orgIds).or(currentOrderFilter));
        AuthorizedOrgResult permResult = getOrgAuth(iFormView, structId); // 根据构造权限控制
        // List permission is turned off on the parameter, so only the filters below limit the
        // choice.
        formShowParameter.setHasRight(false);

        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            log.info("[非全功能用户过滤条件]");
            QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
            event.getCustomQFilters().add(authFilter.or(currentOrderFilter));
        }
        if (orgObject != null) {
            event.getCustomQFilters().add(new QFilter("boid", "!=", orgObject.getLong("boid")));
        }
        // Date checks here use today at midnight, and rows must have iscurrentversion 1; the
        // version check is relaxed for currentOrderFilter.
        Date effDate = DateUtils.truncate(new Date(), Calendar.DATE);
        event.getCustomQFilters().add(new QFilter("bsed", "<=", effDate));
        event.getCustomQFilters().add(new QFilter("bsled", ">=", effDate));
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()));
        event.getCustomQFilters().add(dataStatusFilter.or(currentOrderFilter));
        QFilter statusFilter = new QFilter("status", "=", "C");
        event.getCustomQFilters().add(statusFilter.or(currentOrderFilter));
        event.getCustomQFilters().add(isCurrentVersion.or(currentOrderFilter));
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        if (!hrPermOrg.hasAllOrgPerm()) {
            QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail",
                    hrPermOrg.getHasPermOrgs());
            event.getCustomQFilters().add(baseDataFilter);
        }
        formShowParameter.setShowApproved(false);
        formShowParameter.setCaption(ResManager.loadKDString("上级组织", "VirtualOrgDetailPlugin_0","hrmp-haos-formplugin", new Object[0]));
    }

    /**
     * 获取批量变更单dy对象
     *
     * @param view
     * @return
     */
    private static DynamicObject getOrgBatchBillDynamicObject(IFormView view) {
        // The bill is found through the billPageId custom param when present, fetched from the
        // current session with request-thread mode set first; otherwise the parent view is taken
        // as the bill.
        String billPageId = (String) view.getFormShowParameter().getCustomParam("billPageId");
        IFormView billView = null;
        if (StringUtils.isNotBlank(billPageId)) {
            SessionManager sm = SessionManager.getCurrent();
            sm.setRequestThread(true);
            billView = sm.getView(billPageId);
        } else {
            billView = view.getParentView();
        }
        return billView.getModel().getDataEntity(true);
    }

    /**
     * 本单据中已设置该构造上级组织的分录组织，也可作为上级组织
     *
     * @param dataEntityParent
     * @param structId
     * @return
     */
    private static QFilter getCurrStructQf(DynamicObject dataEntityParent, Long structId) {
        // Only stored entries, with a non-zero id, count. Add rows map to Long.valueOf of
        // add_adminorg; parent and info rows map to their organization's boid. When a stored
        // struct row for an entry matches structId and has a parent org, that entry's value joins
        // the result. Example: parent entry 301 for boid 9 with such a row gives id in {9}; none
        // found gives id in an empty set.
        DynamicObjectCollection addCollection = dataEntityParent
                .getDynamicObjectCollection("entryentity_add");
        DynamicObjectCollection parentCollection = dataEntityParent
                .getDynamicObjectCollection("entryentity_parent");
        DynamicObjectCollection infoCollection = dataEntityParent
                .getDynamicObjectCollection("entryentity_info");
        // 本单据已保存分录的id
        Set<Long> entryIds = Sets.newHashSet();
        // 设置了本构造上级组织的分录id
        Set<Long> entryStructIds = Sets.newHashSet();
        // 分录id和组织id的对应关系
        Map<Long, Long> entryOrgMap = Maps.newHashMap();
        // 本单据下本构造对应的组织
        Set<Long> currOrgIdSet = Sets.newHashSet();
        // 收集各分录id及对应组织
        addCollection.forEach(addEntry -> {
            if (addEntry.getLong("id") != 0) {
                entryIds.add(addEntry.getLong("id"));
                entryOrgMap.put(addEntry.getLong("id"), Long.valueOf(addEntry.getString("add_adminorg")));
            }
        });
        parentCollection.forEach(parentEntry -> {
            if (parentEntry.getLong("id") != 0) {
                entryIds.add(parentEntry.getLong("id"));
                DynamicObject parentAdminOrgDy = parentEntry.getDynamicObject("parent_adminorg");
                if (parentAdminOrgDy != null) {
                    entryOrgMap.put(parentEntry.getLong("id"), parentAdminOrgDy.getLong("boid"));
                }
            }
        });
        infoCollection.forEach(infoEntry -> {
            if (infoEntry.getLong("id") != 0) {
                entryIds.add(infoEntry.getLong("id"));
                DynamicObject infoAdminOrgDy = infoEntry.getDynamicObject("info_adminorg");
                if (infoAdminOrgDy != null) {
                    entryOrgMap.put(infoEntry.getLong("id"), infoAdminOrgDy.getLong("boid"));
                }
            }
        });
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_orgchgstructentry");
        QFilter entryQf = new QFilter("entryid", "in", entryIds);
        DynamicObject[] entryArr = hrBaseServiceHelper.query("id,entryid,struct_project,struct_parent_org",
                entryQf.toArray());
        for (DynamicObject structEntry : entryArr) {
            long entryid = structEntry.getLong("entryid");
            // HRDyObjectPropUtil.getId reads the struct project id; struct rows without a parent
            // org do not count.
            if (entryOrgMap.containsKey(entryid) && structId.equals(HRDyObjectPropUtil.getId(structEntry.getDynamicObject("struct_project")))
                    && structEntry.getDynamicObject("struct_parent_org") != null) {
                entryStructIds.add(entryid);
            }
        }
        Iterator<Long> iterator = entryStructIds.iterator();
        while (iterator.hasNext()) {
            Long next = iterator.next();
            if (entryOrgMap.containsKey(next)) {
                currOrgIdSet.add(entryOrgMap.get(next));
            }
        }
        return new QFilter("id", "in", currOrgIdSet);
    }

    /**
     * 构造上级组织变化时更新组织全称
     *
     * @param iFormView
     * @param e
     */
    public static void structProjectChg(IFormView iFormView, PropertyChangedArgs e) {
        // Recomputes struct_long_name of the edited structure row after its parent changed.
        ChangeData changeData = e.getChangeSet()[0];
        DynamicObject newValue = (DynamicObject)changeData.getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        if (newValue != null) {
            Map<Long, DynamicObject> entryInfoMap = getEntryInfoMap(iFormView);
            Long parentBoId = (Long)newValue.get("boid");
            DynamicObjectCollection entryDynColl = iFormView.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("struct_project_entry");
            DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
            long structId = focusEntryDyn.getLong("struct_project.id");
            // When the new parent is itself an organization of this bill, matched by boid through
            // getEntryInfoMap, the long name is that entry's stored name for the same project plus
            // the parent's name: stored a_b and name c give a_b_c. An empty stored name gives the
            // empty string, and no stored row leaves the field unchanged.
            if (entryInfoMap.containsKey(parentBoId)) {
                DynamicObject dynamicObject = entryInfoMap.get(parentBoId);
                long entryid = dynamicObject.getLong("id");
                HRBaseServiceHelper structEntryHelper = new HRBaseServiceHelper("homs_orgchgstructentry");
                QFilter qFilter = new QFilter("entryid", "=", entryid);
                qFilter.and("struct_project", "=", structId);
                DynamicObject structEntryDy = structEntryHelper.queryOriginalOne("id,struct_long_name", qFilter);
                if (structEntryDy != null) {
                    String parentName = structEntryDy.getString("struct_long_name");
                    if (StringUtils.isNotEmpty(parentName)) {
                        String name = newValue.getString("name");
                        parentName = parentName + "_" + name;
                        iFormView.getModel().setValue("struct_long_name", parentName, rowIndex);
                    } else {
                        iFormView.getModel().setValue("struct_long_name", "", rowIndex);
                    }
                }
            } else {
                // Otherwise OrgBatchBillHelper computes the long name for the parent's boid at the
                // current moment in this structure project.
                String orgLongName = OrgBatchBillHelper.getOrgLongName(newValue.getLong("boid"), new Date(),
                        String.valueOf(structId));
                iFormView.getModel().setValue("struct_long_name", orgLongName, rowIndex);
            }
        } else {
            // Clearing the parent clears the long name.
            iFormView.getModel().setValue("struct_long_name", "", rowIndex);
        }
    }

    /**
     * 查看态删除构造未设置的父分录
     *
     * @param iFormView
     */
    public static void delNoneStructParent(IFormView iFormView) {
        OperationStatus status = iFormView.getFormShowParameter().getStatus();
        // Only in view status: rows without a parent org are collected by index and removed in one
        // deleteEntryRows call, and the section is hidden, with visibleStruct set to false, when
        // nothing remains.
        if (OperationStatus.VIEW.equals(status)) {
            DynamicObjectCollection dynamicObjectCollection = iFormView.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("struct_project_entry");
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                List<Integer> ids = Lists.newArrayList();
                for (int i = 0; i < dynamicObjectCollection.size(); ++i) {
                    if (dynamicObjectCollection.get(i).getDynamicObject("struct_parent_org") != null)
                        continue;
                    ids.add(i);
                }
                if (!CollectionUtils.isEmpty(ids)) {
                    int[] idArr = new int[ids.size()];
                    for (int i = 0; i < ids.size(); ++i) {
                        idArr[i] = ids.get(i);
                    }
                    iFormView.getModel().deleteEntryRows("struct_project_entry", idArr);
                }
            }
            DynamicObjectCollection afterDeleteEntry = iFormView.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("struct_project_entry");

            if (afterDeleteEntry.isEmpty()) {

                iFormView.setVisible(false, new String[] { "structproject_flex"});

                iFormView.getPageCache().put("visibleStruct", "false");
            }
        }
    }


    /**
     * 设置 adminorgboid 字段
     *
     * @param dataEntities
     */
    public static void setAdminorgboid(DynamicObject[] dataEntities) {
        // Null or empty input does nothing; each object gets adminorgboid set from the boid of its
        // adminorg.
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        for (DynamicObject dynamicObject : dataEntities) {
            dynamicObject.set("adminorgboid", dynamicObject.getLong("adminorg.boid"));
        }
    }


    /**
     * 查找新增及变更组织的所属公司
     *
     * @param entryOrgs orgIds
     * @return companyMap
     */
    public static Map<Long, DynamicObject> findBelongCompanyMap(DynamicObject[] entryOrgs) {
        //获得新增的组织list
        List<FindBelongCompanyModel> addDys = Arrays.stream(entryOrgs).filter(dynamicObject ->
                dynamicObject.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_ADD
                        && StringUtils.isEmpty(dynamicObject.getString("number"))
        ).map(org -> {
            // New organizations qualify only while their number is still empty and are keyed by
            // adminorg.id; parent and info changes are keyed by adminorg.boid. Both kinds carry
            // the parent boid and the standard type id.
            FindBelongCompanyModel findBelongCompanyModel = new FindBelongCompanyModel();
            findBelongCompanyModel.setId(org.getLong("adminorg.id"));
            findBelongCompanyModel.setParentId(org.getLong("parentorg.boid"));
            findBelongCompanyModel.setTypeStdId(org.getLong("adminorgtype.adminorgtypestd.id"));
            return findBelongCompanyModel;
        }).collect(Collectors.toList());

        //获得变更的组织list
        List<FindBelongCompanyModel> changeDys = Arrays.stream(entryOrgs).filter(dynamicObject -> {
            long changeTypeId = dynamicObject.getLong("changetype.id");
            return changeTypeId == OrgBatchChgBillConstants.CHANGE_TYPE_PARENT || changeTypeId == OrgBatchChgBillConstants.CHANGE_TYPE_INFO;
        }).map(org -> {
            FindBelongCompanyModel findBelongCompanyModel = new FindBelongCompanyModel();
            findBelongCompanyModel.setId(org.getLong("adminorg.boid"));
            findBelongCompanyModel.setParentId(org.getLong("parentorg.boid"));
            findBelongCompanyModel.setTypeStdId(org.getLong("adminorgtype.adminorgtypestd.id"));
            return findBelongCompanyModel;
        }).collect(Collectors.toList());

        //查找所属公司
        DynamicObject entryOrg = entryOrgs[0];
        // The array must contain at least one element: the first element's belongcompany property
        // supplies the type used to load companies.
        DynamicObjectType belongCompanyComplexType = (DynamicObjectType) ((BasedataProp) entryOrg.getDataEntityType().getProperties().get("belongcompany")).getComplexType();
        // AdminOrgFindBelongCompanyHelper returns organization id to company id; the companies are
        // loaded in one call, and the result maps each organization id to its company object.
        Map<Long, Long> belongCompanyMap = AdminOrgFindBelongCompanyHelper.findBelongCompanyMap(addDys, changeDys);
        DynamicObject[] belongCompanys = BusinessDataServiceHelper.load(belongCompanyMap.values().toArray(), belongCompanyComplexType);
        Map<Long, DynamicObject> idVsCompany = Arrays.stream(belongCompanys).collect(DyCollectors.toIdVsDy());

        return belongCompanyMap.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> idVsCompany.get(entry.getValue())));
    }


    /**
     * 生成时间轴当前时间filter
     *
     * @return QFilter
     */
    private static QFilter createTimeLineNowQFilter() {
        // Today at midnight must lie within startdate and enddate, both inclusive.
        return new QFilter("startdate", "<=", HRDateTimeUtils.truncateDate(new Date()))
                .and(new QFilter("enddate", ">=", HRDateTimeUtils.truncateDate(new Date())));
    }

    /**
     * 分录操作更多
     *
     * @param model
     * @param view
     * @param tag   分录标识
     * @param state 打开单据状态
     */
    public static void entryEntityMore(IDataModel model, IFormView view, String tag, OperationStatus state) {
        // Opens the detail form of the focused row of entryentity_ plus tag. The row must have an
        // organization, otherwise a tip is shown. Only the parent and info tags set a form id.
        EntryGrid entryEntity = view.getControl("entryentity_" + tag);
        int row = entryEntity.getEntryState().getFocusRow();
        DynamicObject dynamicObject = model.getDataEntity(true).getDynamicObjectCollection("entryentity_" + tag).get(row);
        Map map = HRDynamicObjectUtils.convertDynamicObjectToMap(dynamicObject);
        long id = dynamicObject.getLong("id");
        BillShowParameter formShowParameter = new BillShowParameter();
        Object dy = dynamicObject.get(tag + "_" + "adminorg");
        if (dy == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择行政组织。", "MainDutyUnitTip_2", "odc-homs-business",
                    new Object[0]));
            return;
        }
        if ("parent".equals(tag)) {
            formShowParameter.setFormId("homs_batchorgentityparent");

        } else if ("info".equals(tag)) {
            formShowParameter.setFormId("homs_batchorgentityinfo");
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_batchorgentity");
        // A stored entry opens by primary key; otherwise its id is passed as a custom param, which
        // is also set unconditionally below.
        boolean exists = helper.isExists(Long.valueOf(id));
        if (exists) {
            formShowParameter.setPkId(Long.valueOf(id));
        } else {
            formShowParameter.setCustomParam("id", Long.valueOf(id));
        }
        if (HRStringUtils.equals(view.getFormShowParameter().getAppId(), "wftask")) {
            formShowParameter.setHasRight(true);
        }

        formShowParameter.setStatus(state);
        formShowParameter.setCustomParam("id", Long.valueOf(id));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The whole row travels as JSON under selectObject, so the child form sees unsaved edits.
        formShowParameter.setCustomParam("selectObject", SerializationUtils.toJsonString(map));
        formShowParameter.setCustomParam("billid", model.getValue("id"));
        formShowParameter.setCustomParam("orgid", String.valueOf(dynamicObject
                .getLong(tag + "_" + "adminorg" + "." + "id")));
        formShowParameter.setCustomParam("iscard", "isCardFalse");
        formShowParameter.setCustomParam("org_bsed", model.getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() : ((Date) model.getValue("effdt")).getTime());
        formShowParameter.setCustomParam("org", model.getDataEntity().getLong("org.id"));
        formShowParameter.setCustomParam("billstatus", model.getDataEntity().get("billstatus"));
        int sequence = getEntrySeq(model, BillEntryHelperEnum.getChangeTypeIdByPrefix(tag));
        formShowParameter.setCustomParam("sequence", sequence);
        // Close results return to AdminOrgBatchBillPlugin under the action key entryentity_ plus
        // tag.
        formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.homs.formplugin.web.orgbatch.AdminOrgBatchBillPlugin", "entryentity_" + tag));
        // Unlike in openViewForm, these payloads are built from the view's data, so unsaved rows
        // are included.
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", getThisBillAllValidateDataStr(model.getDataEntity(true)));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", getThisBillDisableOrgIdsStr(model.getDataEntity(true)));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", getThisBillToBeDisableOrgIdsStr(model.getDataEntity(true)));
        formShowParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", getThisBillOrgNumbersStr(model.getDataEntity(true)));
        view.showForm(formShowParameter);
    }

    /**
     * 只进行校验，不执行操作
     *
     * @param operationKey 操作标识
     * @param adminOrgs    组织
     * @param option       参数
     * @return 操作结果
     */
    public static OperationResult executeOperateOnlyValidate(String operationKey, DynamicObject[] adminOrgs, OperateOption option) {
        // A null option becomes a fresh one; a given option is modified in place with these
        // variables.
        OperateOption operateOption = option;
        if (operateOption == null) {
            operateOption = OperateOption.create();
        }
        // The variables request validation only and skip data permission checks, with
        // homs_orgbatchchgbill named as the org permission entity.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("onlyvalidate", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("orgPermEntity", "homs_orgbatchchgbill");
        try {
            // Runs the operation on haos_adminorgdetail; any exception is logged and rethrown
            // unchanged.
            return OperationServiceHelper.executeOperate(operationKey, "haos_adminorgdetail", adminOrgs, operateOption);
        } catch (Exception ex) {
            log.error("executeOperate  error", ex);
            throw ex;
        }
    }

    /**
     * 获取本次单据中的所有的组织变更信息字符串,用来做组织校验
     *
     * @param bill，单据对象
     * @return String 各个组织对应此次要做的变更集合的json字符串
     */
    public static String getThisBillAllValidateDataStr(DynamicObject bill) {
        // A null bill gives the empty string. The result maps organization boid to the list of
        // change type ids this bill applies to it, serialized as JSON.
        if (bill == null) {
            return "";
        }
        List<String> entryNameExcludeMergeAndSplit = BillEntryHelperEnum.getEntryNameExcludeMergeAndSplit();
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        //key -> 组织Boid，value-> 此次单据对该组织所做的类型变更集合
        Map<Long, List<Long>> orgBoIdToChangeTypeIdMap = Maps.newHashMapWithExpectedSize(16);
        //普通变更的组织
        for (String entryName : entryNameExcludeMergeAndSplit) {
            DynamicObjectCollection entryDys = bill.getDynamicObjectCollection(entryName);
            for (DynamicObject entryDy : entryDys) {
                String prefix = helper.getPrefixFromEntryEntityDyn(entryDy);
                Long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix);
                Long orgBoId = null;
                //新增分录保存的是boId
                if (OrgBatchChgBillConstants.CHANGE_TYPE_ADD.equals(changeTypeId)) {
                    // Add entries hold the organization as a plain value, so getAdminOrgId
                    // supplies it; other entries hold a reference whose boid is taken.
                    orgBoId = helper.getAdminOrgId(entryDy, prefix);
                } else {
                    DynamicObject orgDyRef = entryDy.getDynamicObject(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
                    if (orgDyRef != null) {
                        orgBoId = orgDyRef.getLong("boid");
                    }
                }
                // Missing or 0 keys are skipped. Lists keep repeats: an organization in both an
                // info row and a disable row maps to two change type ids.
                if (orgBoId != null && orgBoId != 0L) {
                    List<Long> changeTypeIds = orgBoIdToChangeTypeIdMap.get(orgBoId);
                    if (changeTypeIds == null) {
                        changeTypeIds = Lists.newArrayListWithExpectedSize(10);
                    }
                    changeTypeIds.add(changeTypeId);
                    orgBoIdToChangeTypeIdMap.put(orgBoId, changeTypeIds);
                }

            }

        }
        // 合并
        DynamicObjectCollection mergeEntryDys = bill.getDynamicObjectCollection(BillEntryHelperEnum.mergeEntry.getEntryName());
        // Merge rows add the merge change type for the target and for each source, skipping a
        // source equal to the target so it is not counted twice.
        for (DynamicObject mergeEntryDy : mergeEntryDys) {
            // 合并目标组织
            DynamicObject mergeTargetDy = mergeEntryDy.getDynamicObject("merge_target_org");
            Long mergeTargetOrgBoId = null;
            if (mergeTargetDy != null) {
                mergeTargetOrgBoId = mergeTargetDy.getLong("boid");
                List<Long> changeTypeIds = orgBoIdToChangeTypeIdMap.get(mergeTargetOrgBoId);
                if (changeTypeIds == null) {
                    changeTypeIds = Lists.newArrayListWithExpectedSize(10);
                }
                changeTypeIds.add(BillEntryHelperEnum.mergeEntry.getChangeTypeId());
                orgBoIdToChangeTypeIdMap.put(mergeTargetOrgBoId, changeTypeIds);
            }
            // 合并来源组织，跳过与合并目标组织相同的组织
            DynamicObjectCollection toBeMergeOrgDys = mergeEntryDy.getDynamicObjectCollection("to_merge_org");
            for (DynamicObject toBeMergeOrgDy : toBeMergeOrgDys) {
                DynamicObject orgDy = toBeMergeOrgDy.getDynamicObject("fbasedataid");
                if (orgDy != null) {
                    Long orgBoId = orgDy.getLong("boid");
                    if (mergeTargetOrgBoId == null || !mergeTargetOrgBoId.equals(orgBoId)) {
                        List<Long> orgChangeTypeIds = orgBoIdToChangeTypeIdMap.get(orgBoId);
                        if (orgChangeTypeIds == null) {
                            orgChangeTypeIds = Lists.newArrayListWithExpectedSize(10);
                        }
                        orgChangeTypeIds.add(BillEntryHelperEnum.mergeEntry.getChangeTypeId());
                        orgBoIdToChangeTypeIdMap.put(orgBoId, orgChangeTypeIds);
                    }
                }
            }
        }
        // 拆分
        DynamicObjectCollection splitEntryDys = bill.getDynamicObjectCollection(BillEntryHelperEnum.splitEntry.getEntryName());
        // Split rows mirror merge: the source and each target that differs from the source get the
        // split change type.
        for (DynamicObject splitEntryDy : splitEntryDys) {
            // 拆分来源组织
            DynamicObject splitSourceDy = splitEntryDy.getDynamicObject("to_split_org");
            Long splitSourceOrgBoId = null;
            if (splitSourceDy != null) {
                splitSourceOrgBoId = splitSourceDy.getLong("boid");
                List<Long> changeTypeIds = orgBoIdToChangeTypeIdMap.get(splitSourceOrgBoId);
                if (changeTypeIds == null) {
                    changeTypeIds = Lists.newArrayListWithExpectedSize(10);
                }
                changeTypeIds.add(BillEntryHelperEnum.splitEntry.getChangeTypeId());
                orgBoIdToChangeTypeIdMap.put(splitSourceOrgBoId, changeTypeIds);
            }
            // 拆分目标组织，跳过与拆分来源组织相同的组织
            DynamicObjectCollection splitTargetOrgDys = splitEntryDy.getDynamicObjectCollection("split_target_org");
            for (DynamicObject splitTargetOrgDy : splitTargetOrgDys) {
                DynamicObject orgDy = splitTargetOrgDy.getDynamicObject("fbasedataid");
                if (orgDy != null) {
                    Long orgBoId = orgDy.getLong("boid");
                    if (splitSourceOrgBoId == null || !splitSourceOrgBoId.equals(orgBoId)) {
                        List<Long> orgChangeTypeIds = orgBoIdToChangeTypeIdMap.get(orgBoId);
                        if (orgChangeTypeIds == null) {
                            orgChangeTypeIds = Lists.newArrayListWithExpectedSize(10);
                        }
                        orgChangeTypeIds.add(BillEntryHelperEnum.splitEntry.getChangeTypeId());
                        orgBoIdToChangeTypeIdMap.put(orgBoId, orgChangeTypeIds);
                    }
                }
            }
        }
        // The map is serialized with fastjson, so the Long keys appear as JSON object names.
        return JSONObject.toJSONString(orgBoIdToChangeTypeIdMap);
    }

    /**
     * 获取单据下的待停用组织
     *
     * @param bill 单据dy
     * @return 单据下所有待停用组织BOID集合
     */
    public static String getThisBillToBeDisableOrgIdsStr(DynamicObject bill) {
        // Scans parent and info entries. An entry contributes its organization boid only when its
        // type has both prefix_adminorg and prefix_tobedisableflag and the flag is set. The result
        // is a JSON array, or the empty string for a null bill.
        if (bill == null) {
            return "";
        }
        DynamicObjectCollection toBeDisableDys = new DynamicObjectCollection();
        toBeDisableDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.parentEntry.getEntryName()));
        toBeDisableDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.infoEntry.getEntryName()));
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        Set<Long> toBeDisableOrgBoIds = Sets.newHashSetWithExpectedSize(toBeDisableDys.size());
        for (DynamicObject toBeDisableEntryDy : toBeDisableDys) {
            String prefix = helper.getPrefixFromEntryEntityDyn(toBeDisableEntryDy);
            DynamicObjectType objectType = toBeDisableEntryDy.getDynamicObjectType();
            DynamicProperty orgProperty = objectType.getProperty(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
            DynamicProperty disableProperty = objectType.getProperty(helper.spliceTwoStringByUnderLine(prefix, "tobedisableflag"));
            if (disableProperty != null && orgProperty != null) {
                boolean toBeDisableFlag = toBeDisableEntryDy.getBoolean(disableProperty);
                if (toBeDisableFlag) {
                    DynamicObject orgDy = toBeDisableEntryDy.getDynamicObject(orgProperty);
                    if (orgDy != null) {
                        toBeDisableOrgBoIds.add(orgDy.getLong("boid"));
                    }
                }
            }
        }
        return JSONObject.toJSONString(toBeDisableOrgBoIds);
    }

    /**
     * 获取本次单据中停用的组织id
     *
     * @return String
     */
    public static String getThisBillDisableOrgIdsStr(DynamicObject bill) {
        // JSON array of the boids of every organization in disable entries, or the empty string
        // for a null bill.
        if (bill == null) {
            return "";
        }
        DynamicObjectCollection disableEntryDys = bill.getDynamicObjectCollection(BillEntryHelperEnum.disableEntry.getEntryName());
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        Set<Long> disableOrgBoIds = Sets.newHashSetWithExpectedSize(disableEntryDys.size());
        for (DynamicObject disableEntryDy : disableEntryDys) {
            String prefix = helper.getPrefixFromEntryEntityDyn(disableEntryDy);
            DynamicObject disableOrgDy = disableEntryDy.getDynamicObject(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
            if (disableOrgDy != null) {
                disableOrgBoIds.add(disableOrgDy.getLong("boid"));
            }
        }
        return JSONObject.toJSONString(disableOrgBoIds);
    }

    /**
     * 获取本次单据维护的组织编码
     *
     * @return String 组织编码对应组织id的集合字符串
     */
    public static String getThisBillOrgNumbersStr(DynamicObject bill) {
        // 新增、调整上级、变更信息分录中的组织编码
        if (bill == null) {
            // Maps each non-empty number in add, parent and info entries to the organizations that
            // use it, as JSON. Add entries contribute their stored value, the others the boid, or
            // 0 when missing. Two entries both numbered D01 give {D01: [first id, second id]}.
            return "";
        }
        DynamicObjectCollection orgNumberEntryDys = new DynamicObjectCollection();
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.addEntry.getEntryName()));
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.parentEntry.getEntryName()));
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.infoEntry.getEntryName()));
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        Map<String, List<Long>> newNumberToOrgIdsMap = Maps.newHashMapWithExpectedSize(orgNumberEntryDys.size());

        for (DynamicObject orgEntryDy : orgNumberEntryDys) {
            String prefix = helper.getPrefixFromEntryEntityDyn(orgEntryDy);
            long orgId = 0;
            String orgNumber = orgEntryDy.getString(helper.spliceTwoStringByUnderLine(prefix, "number"));
            if (BillEntryHelperEnum.addEntry.getEntryName().equals(orgEntryDy.getDynamicObjectType().getName())) {
                orgId = orgEntryDy.getLong(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
            } else {
                DynamicObject orgDy = orgEntryDy.getDynamicObject(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
                if (orgDy != null) {
                    orgId = orgDy.getLong("boid");
                }
            }

            if (HRStringUtils.isNotEmpty(orgNumber)) {
                List<Long> orgIds = newNumberToOrgIdsMap.computeIfAbsent(orgNumber, key -> Lists.newArrayListWithExpectedSize(orgNumberEntryDys.size()));
                orgIds.add(orgId);
            }
        }
        return JSONObject.toJSONString(newNumberToOrgIdsMap);
    }

    /**
     * 获取本次单据中的上级组织和子组织对应的集合json字符串
     *
     * @return String "{"parentBoId":{"childOrgId":"childOrgName"}}"
     */
    public static String getThisBillOrgNamesStr(DynamicObject bill) {
        // Groups the same entries by parent boid: each parent maps child organization id to the
        // localized name in prefix_name, with both ids as strings. Entries without a parent are
        // skipped, and a later child with the same id replaces the earlier one.
        if (bill == null) {
            return "";
        }
        DynamicObjectCollection orgNumberEntryDys = new DynamicObjectCollection();
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.addEntry.getEntryName()));
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.parentEntry.getEntryName()));
        orgNumberEntryDys.addAll(bill.getDynamicObjectCollection(BillEntryHelperEnum.infoEntry.getEntryName()));
        OrgBatchBillSaveHelper helper = OrgBatchBillSaveHelper.getInstance();
        Map<String, Map<String, ILocaleString>> parentBoIdToChildNameMap = Maps.newHashMapWithExpectedSize(orgNumberEntryDys.size());
        for (DynamicObject orgEntryDy : orgNumberEntryDys) {
            String prefix = helper.getPrefixFromEntryEntityDyn(orgEntryDy);
            long orgId = 0;
            DynamicObject parentOrgDy = orgEntryDy.getDynamicObject(helper.spliceTwoStringByUnderLine(prefix, "parentorg"));
            if (BillEntryHelperEnum.addEntry.getEntryName().equals(orgEntryDy.getDynamicObjectType().getName())) {
                orgId = orgEntryDy.getLong(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
            } else {
                DynamicObject orgDy = orgEntryDy.getDynamicObject(helper.spliceTwoStringByUnderLine(prefix, "adminorg"));
                if (orgDy != null) {
                    orgId = orgDy.getLong("boid");
                }
            }

            if (parentOrgDy != null) {
                long boId = parentOrgDy.getLong("boid");
                Map<String, ILocaleString> childNameMap = parentBoIdToChildNameMap.get(String.valueOf(boId));
                if (childNameMap == null) {
                    childNameMap = Maps.newHashMapWithExpectedSize(16);
                }
                childNameMap.put(String.valueOf(orgId), orgEntryDy.getLocaleString(prefix + "_" + "name"));
                parentBoIdToChildNameMap.put(String.valueOf(boId), childNameMap);
            }


        }
        return JSONObject.toJSONString(parentBoIdToChildNameMap);
    }

    /**
     * 往OP_VALIDATOR_BILL_ORG_DISABLE_KEY添加本单据中新添加的停用组织
     * OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY添加map，key -> 组织Boid， value -> 停用 变更类型集合
     *
     * @param boId 本次单据中新添加的停用组织
     */
    public static void addDisableOrgIdIntoPageCache(Long boId, IFormView view) {
        // Reads both cached payloads, adds the boid to the disable set, appends the disable change
        // type id to the organization's array, and writes both back; empty cache values start
        // empty. Two calls for the same boid keep one set entry but append the id twice.
        IPageCache pageCache = view.getPageCache();
        String disableOrgIdsStr = pageCache.get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY");
        String allBillOrgChangeTypeStr = pageCache.get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY");
        Set<String> disableOrgIds;
        if (!HRStringUtils.isEmpty(disableOrgIdsStr)) {
            disableOrgIds = Sets.newHashSet(JSONArray.parseArray(disableOrgIdsStr, String.class));
        } else {
            disableOrgIds = Sets.newHashSet();
        }
        disableOrgIds.add(String.valueOf(boId));
        JSONObject allBillOrgChangeTypeObj;
        if (HRStringUtils.isNotEmpty(allBillOrgChangeTypeStr)) {
            allBillOrgChangeTypeObj = JSONObject.parseObject(allBillOrgChangeTypeStr);
        } else {
            allBillOrgChangeTypeObj = new JSONObject();
        }
        JSONArray orgChangeTypeArray = allBillOrgChangeTypeObj.getJSONArray(String.valueOf(boId));
        if (orgChangeTypeArray == null) {
            orgChangeTypeArray = new JSONArray();
        }
        orgChangeTypeArray.add(BillEntryHelperEnum.disableEntry.getChangeTypeId());
        allBillOrgChangeTypeObj.put(String.valueOf(boId), orgChangeTypeArray);
        pageCache.put("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", JSONArray.toJSONString(disableOrgIds));
        pageCache.put("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", JSONArray.toJSONString(allBillOrgChangeTypeObj));

    }

    /**
     * 从OP_VALIDATOR_BILL_ORG_DISABLE_KEY中剔除本单据中移除的停用组织
     * OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY中移除该组织的停用变更类型
     *
     * @param boId 本单据中移除的停用组织
     */
    public static void removeDisableOrgIdIntoPageCache(Long boId, IFormView view) {
        // Removes the boid from the disable set and every disable change type id from the
        // organization's array, comparing as strings. The organization's key stays, possibly with
        // an empty array, and each payload is written back only if it existed.
        IPageCache pageCache = view.getPageCache();
        String disableOrgIdsStr = pageCache.get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY");
        String allBillOrgChangeTypeStr = pageCache.get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY");
        if (!HRStringUtils.isEmpty(disableOrgIdsStr)) {
            Set<String> disableOrgIds = Sets.newHashSet(JSONArray.parseArray(disableOrgIdsStr, String.class));
            disableOrgIds.remove(String.valueOf(boId));
            pageCache.put("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", JSONArray.toJSONString(disableOrgIds));
        }

        if (HRStringUtils.isNotEmpty(allBillOrgChangeTypeStr)) {
            JSONObject allBillOrgChangeTypeObj = JSONObject.parseObject(allBillOrgChangeTypeStr);
            JSONArray orgChangeTypeArray = allBillOrgChangeTypeObj.getJSONArray(String.valueOf(boId));
            if (orgChangeTypeArray != null) {
                orgChangeTypeArray.removeIf(obj -> String.valueOf(BillEntryHelperEnum.disableEntry.getChangeTypeId()).equals(String.valueOf(obj)));
                allBillOrgChangeTypeObj.put(String.valueOf(boId), orgChangeTypeArray);
                pageCache.put("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", JSONArray.toJSONString(allBillOrgChangeTypeObj));
            }
        }
    }

    /**
     * 根据组织vid、单据id，分录标识确定唯一的行政组织变更单分录
     *
     * @param orgVid      组织vid
     * @param billId      单据id
     * @param entryPrefix
     * @return
     */
    public static DynamicObject getOrgBillEntryDy(Long orgVid, Long billId, String entryPrefix) {
        // Finds the stored entry for one organization version, bill and change type mapped from
        // the prefix; loadOne returns one row or null.
        Long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(entryPrefix);
        QFilter orgIdFilter = new QFilter("adminorg", "=", orgVid);
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        QFilter changeTypeFilter = new QFilter("changetype", "=", changeTypeId);
        HRBaseServiceHelper billEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
        return billEntryHelper.loadOne(new QFilter[]{orgIdFilter, billIdFilter, changeTypeFilter});
    }

    /**
     * 获取组织全名。优先取当前单据中处理的组织版本，再构建到根节点
     *
     * @param billId
     * @param orgVersionId
     * @param date
     * @return
     */
    public static String getThisBillOrgFullName(long billId, Long orgVersionId, Date date, IFormView billView) {
        // Returns null when no name could be built for this id, for example when no version with
        // that id exists.
        Map<Long, String> billOrgFullNameMap = getThisBillOrgFullName(billId, Lists.newArrayList(orgVersionId), date, billView);
        return billOrgFullNameMap.get(orgVersionId);
    }

    /**
     * 获取组织全名。优先取当前单据中处理的组织版本，再构建到根节点
     *
     * @param billId
     * @param orgVersionIds
     * @param date
     * @return
     */
    public static Map<Long, String> getThisBillOrgFullName(long billId, Collection<Long> orgVersionIds, Date date, IFormView billView) {
        return getThisBillOrgFullName(billId, orgVersionIds, date, billView, null);
    }

    /**
     * 获取组织全名。优先取当前单据中处理的组织版本，再构建到根节点
     *
     * @param billId        单据id
     * @param orgVersionIds 要查询全名的组织版本id或vid
     * @param date          归属查询时间
     * @param extOrgDys     没有写入库的分录组织版本dy，没有需要传null
     * @return
     */
    public static Map<Long, String> getThisBillOrgFullName(long billId, Collection<Long> orgVersionIds, Date date, IFormView billView, DynamicObjectCollection extOrgDys) {
        // Stored entries of the bill are loaded first; the rest of the method uses them together
        // with the view's entries.
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        List<DynamicObject> billOrgEntries = Lists.newArrayList(entryHelper.loadDynamicObjectArray(new QFilter[]{billIdFilter}));
        Set<Long> queryOrgIds = Sets.newHashSetWithExpectedSize(16);
        // 单据视图中的分录（含未保存的）也参与计算
        if (billView != null && !(billView.getModel() == null) && "homs_orgbatchchgbill".equals(billView.getFormShowParameter().getFormId())) {
            DynamicObjectCollection parentChangeEntry = billView.getModel().getEntryEntity("entryentity_parent");
            DynamicObjectCollection orgChangeEntry = billView.getModel().getEntryEntity("entryentity_info");
            DynamicObjectCollection orgAddEntry = billView.getModel().getEntryEntity("entryentity_add");
            billOrgEntries.addAll(copyEntryToNewDyColl(parentChangeEntry));
            billOrgEntries.addAll(copyEntryToNewDyColl(orgChangeEntry));
            billOrgEntries.addAll(copyEntryToNewDyColl(orgAddEntry));
        }
        // Extra entries not yet stored are copied as well and processed last.
        if (extOrgDys != null) {
            billOrgEntries.addAll(copyEntryToNewDyColl(extOrgDys));
        }
        Set<Long> queryAllBoIds = Sets.newHashSetWithExpectedSize(billOrgEntries.size());
        OrgRepository orgRepository = OrgRepository.getInstance();
        // 上级组织批量查询
        Set<Long> parentVids = Sets.newHashSetWithExpectedSize(billOrgEntries.size());
        for (DynamicObject billOrgEntry : billOrgEntries) {
            String prefix = BillEntryHelperEnum.getPrefixByEntryName(billOrgEntry.getDynamicObjectType().getName());
            // Parent version ids are collected from every entry and loaded in one call.
            long parentVid = PropertyGetUtils.getDyBdPropId(billOrgEntry, prefix + "parentorg");
            if (parentVid != 0) parentVids.add(parentVid);
        }
        DynamicObject[] parentVDys = orgRepository.loadByPks(parentVids);
        Map<Long, DynamicObject> parentVidMap = Arrays.stream(parentVDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));

        for (DynamicObject billOrgEntry : billOrgEntries) {
            String prefix = BillEntryHelperEnum.getPrefixByEntryName(billOrgEntry.getDynamicObjectType().getName());

            // Add entries keep the organization as a plain id, others as a reference, so the id
            // path differs by prefix.
            String idProperty = BillEntryHelperEnum.addEntry.getOperateKey().equals(prefix.replace("_", ""))
                    ? prefix + "adminorg" : prefix + "adminorg.id";
            long orgVid = billOrgEntry.getLong(idProperty);
            long parentVid = PropertyGetUtils.getDyBdPropId(billOrgEntry, prefix + "parentorg");

            if (parentVid != 0 ) {
                Object parentOrg = billOrgEntry.get(prefix + "parentorg");
                // When the parent is stored as a bare id rather than an object, the loaded parent
                // version is put in its place on the copy so later steps can read its fields.
                if(!(parentOrg instanceof DynamicObject)){
                    billOrgEntry.set(prefix + "parentorg", parentVidMap.get(parentVid));
                }
                queryOrgIds.add(parentVid);
            }
            queryOrgIds.add(orgVid);
        }
        // The requested ids join the ids of every entry organization and parent, and all of them
        // get a full name computed.
        queryOrgIds.addAll(orgVersionIds);

        DynamicObject[] orgDys = orgRepository.loadByPks(queryOrgIds);
        Map<Long, DynamicObject> orgDyMap = Maps.newHashMapWithExpectedSize(orgDys.length);
        for (DynamicObject orgDy : orgDys) {
            orgDyMap.put(orgDy.getLong("id"), orgDy);
            queryAllBoIds.add(orgDy.getLong("boid"));
        }
        // 查询组织结构拼接全名
        QFilter adminOrgFilter = new QFilter("adminorg", "in", queryAllBoIds);
        // Structure rows of all these organizations as of the date give the numbers of every
        // ancestor level.
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryOriginalHisDateStructDys(AdminOrgConstants.ADMINORG_STRUCT, date, adminOrgFilter, null);
        Set<String> structNumbers = Sets.newHashSetWithExpectedSize(structDys.length * 15);
        for (DynamicObject structDy : structDys) {
            structNumbers.addAll(Arrays.asList(structDy.getString("structlongnumber").split("!")));
        }
        QFilter filter = new QFilter("structnumber", "in", structNumbers);
        // Rows of those ancestors that match createEffectHisVersionQFilterIncludeFuture and whose
        // range contains the date are mapped by structure number.
        filter.and(orgRepository.createEffectHisVersionQFilterIncludeFuture());
        filter.and(new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date)));
        filter.and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date)));
        DynamicObject[] orgVersionDys = orgRepository.loadByQFilter(filter);
        Map<String, DynamicObject> orgStructNumberMap = Maps.newHashMapWithExpectedSize(orgVersionDys.length);
        for (DynamicObject orgVersionDy : orgVersionDys) {
            String structNumber = orgVersionDy.getString("structnumber");
            orgStructNumberMap.put(structNumber, orgVersionDy);
        }
        OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
        Map<Long, String> fullNameMap = Maps.newHashMapWithExpectedSize(queryOrgIds.size());
        for (DynamicObject billOrgEntry : billOrgEntries) {
            // Each entry then overlays its organization's version in that map, so names and
            // parents edited in the bill win over stored data.
            buildThisBillOrgVersionMap(billOrgEntry, orgDyMap, orgStructNumberMap);
        }
        for (Long orgId : queryOrgIds) {
            DynamicObject orgDy = orgDyMap.get(orgId);
            if (orgDy != null) {
                String structNumber = orgDy.getString("structnumber");
                // The long number is rebuilt from parent links rather than taken from the stored
                // structure, so a parent changed in the bill changes the full name. Ids with no
                // loaded version are absent from the result.
                String structLongNumber = buildThisBillOrgTempStructNumber(structNumber, orgStructNumberMap, 0);
                Map<String, DynamicObject> orgLevelMap = fullNameServiceWrapper.createOrgLevelMap(structLongNumber, orgStructNumberMap, orgDy);
                ILocaleString fullNameByRule = fullNameServiceWrapper.createOrgFullNameByRule(structLongNumber, orgLevelMap, orgDy);
                fullNameMap.put(orgId, fullNameByRule.getLocaleValue());
            }

        }
        return fullNameMap;
    }

    /**
     * 把单据中刚修改的数据组织成版本数据，塞到Map中
     *
     * @param orgEntry
     * @param orgDyMap
     * @param orgStructNumberMap
     */
    private static void buildThisBillOrgVersionMap(DynamicObject orgEntry, Map<Long, DynamicObject> orgDyMap, Map<String, DynamicObject> orgStructNumberMap) {
        // Turns one entry into an organization version by mapping each property name with the
        // prefix removed, so parent_name fills name when the prefix is parent_.
        String orgPrefix = BillEntryHelperEnum.getPrefixByEntryName(orgEntry.getDataEntityType().getName());
        String idProperty = BillEntryHelperEnum.addEntry.getOperateKey().equals(orgPrefix.replace("_", ""))
                ? orgPrefix + "adminorg" : orgPrefix + "adminorg.id";
        long orgVid = orgEntry.getLong(idProperty);
        long orgBoId = orgEntry.getLong(orgPrefix + "adminorg.boid");
        DataEntityPropertyCollection properties = orgEntry.getDynamicObjectType().getProperties();
        Map<String, String> transMap = Maps.newHashMapWithExpectedSize(properties.size());
        for (IDataEntityProperty property : properties) {
            transMap.put(property.getName(), property.getName().replace(orgPrefix, ""));
        }
        // id and boid come from the entry's organization reference rather than from the entry's
        // own id.
        DynamicObject temp = OrgRepository.getInstance().genEmptyDy();
        HRDynamicObjectUtils.copy(orgEntry, temp, transMap);
        temp.set("id", orgVid);
        temp.set("boid", orgBoId);
        DynamicObject dbOrgDy = orgDyMap.get(orgVid);
        DynamicObject parentOrgDy = temp.getDynamicObject("parentorg");
        if (parentOrgDy != null) {
            // The parent is replaced with the loaded version of the same id, which is null when
            // that id was not loaded.
            DynamicObject dbParentOrgDy = orgDyMap.get(parentOrgDy.getLong("id"));
            temp.set("parentorg", dbParentOrgDy);
        }
        // Only organizations whose stored version was loaded get a structure number and enter the
        // map; others are not overlaid.
        if (dbOrgDy != null) {
            String structNumber = dbOrgDy.getString("structnumber");
            temp.set("structnumber", structNumber);
            orgStructNumberMap.put(structNumber, temp);
        }
    }

    /**
     * 按上级组织逐级向上拼接，生成临时的结构长编码
     *
     * @param structNumber
     * @param orgStructNumberMap
     * @return
     */
    private static String buildThisBillOrgTempStructNumber(String structNumber, Map<String, DynamicObject> orgStructNumberMap, int deep) {
        // Depth beyond 40 returns the empty string, which makes the caller stop and return its own
        // number; this also ends cycles in parent links.
        if (deep > 40) {
            return "";
        }
        DynamicObject tempVersionDy = orgStructNumberMap.get(structNumber);
        if (tempVersionDy != null) {
            DynamicObject parentOrgDy = tempVersionDy.getDynamicObject("parentorg");
            // With C under B under A, and A without a parent, the result is A!B!C. When the parent
            // is not in the map, its number alone starts the chain, giving P!C.
            if (parentOrgDy != null) {
                String parentStructNumber = parentOrgDy.getString("structnumber");
                String parentStructLongNumber = buildThisBillOrgTempStructNumber(parentStructNumber, orgStructNumberMap, deep + 1);
                if (HRStringUtils.isNotEmpty(parentStructLongNumber)) {
                    return parentStructLongNumber + "!" + structNumber;
                }
            }
        }
        return structNumber;
    }

    /**
     * 更新当前单据各个组织分录上级组织全名
     *
     * @param billView
     */
    public static void updateOrgEntityFullName(IFormView billView) {
        DynamicObjectCollection allEntry = new DynamicObjectCollection();

        // Merge and split entries are excluded.
        List<String> entryNames = BillEntryHelperEnum.getEntryNameExcludeMergeAndSplit();
        for (String entryName : entryNames) {
            DynamicObjectCollection entry = billView.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
            allEntry.addAll(entry);
        }
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(allEntry.size());
        for (DynamicObject org : allEntry) {
            String entryName = org.getDynamicObjectType().getName();
            String prefix = BillEntryHelperEnum.getPrefixByEntryName(entryName);
            // Each entry's parent version id is collected; parent change entries also add the boid
            // of their original parent.
            long parentOrgId = org.getLong(prefix + "parentorg.id");
            orgIds.add(parentOrgId);
            // 调整上级分录还需原上级组织
            if (BillEntryHelperEnum.parentEntry.getEntryName().equals(entryName)) {
                long parentOriOrgId = org.getLong(prefix + "oriparentorg.boid");
                orgIds.add(parentOriOrgId);
            }

        }
        // Names are resolved at the bill's modify time.
        Map<Long, String> batchOrgFullNameMap = getThisBillOrgFullName(billId, orgIds, modifyTime, billView);
        for (DynamicObject entry : allEntry) {
            String entryName = entry.getDynamicObjectType().getName();
            String prefix = BillEntryHelperEnum.getPrefixByEntryName(entryName);
            long parentOrgId = entry.getLong(prefix + "parentorg.id");
            String orgFullName = batchOrgFullNameMap.get(parentOrgId);
            // 调整上级和新增组织更新上级组织名称，其他分录更新原上级组织名称
            if (BillEntryHelperEnum.parentEntry.getEntryName().equals(entryName) || BillEntryHelperEnum.addEntry.getEntryName().equals(entryName)) {
                entry.set(prefix + "parentorg_name", orgFullName);
                if (BillEntryHelperEnum.parentEntry.getEntryName().equals(entryName)) {
                    long parentOriOrgId = entry.getLong(prefix + "oriparentorg.boid");
                    entry.set(prefix + "oriparentorg_name", batchOrgFullNameMap.get(parentOriOrgId));
                }
            } else {
                entry.set(prefix + "oriparentorg_name", orgFullName);
            }
        }

        // Values were set on the data entity directly, so each entry grid is refreshed explicitly.
        for (String entryName : entryNames) {
            billView.updateView(entryName);
        }
    }

    /**
     * 设置父组织F7参数
     *
     * @param view
     * @param showParameter
     */
    public static void setParentF7CustomParams(IFormView view, FormShowParameter showParameter) {
        // Passes the bill's pending structure to the parent F7 as custom params: ids of added
        // organizations joined by commas, a JSON map from changed organization id to new parent
        // id, and a JSON map from organization id to its parent full name. Each is set only when
        // not empty. Permission entity, app and property are fixed, and searchdate is the
        // effective date or today.
        DynamicObject dataEntityParent = view.getModel().getDataEntity(true);
        DynamicObjectCollection addCollection = dataEntityParent.getDynamicObjectCollection("entryentity_add");
        Set<String> addIds = Sets.newHashSetWithExpectedSize(addCollection.size());
        DynamicObjectCollection parentCollection = dataEntityParent.getDynamicObjectCollection("entryentity_parent");
        Map<String, String> changeParentMap = Maps.newHashMapWithExpectedSize(parentCollection.size());
        // 形式：{"1":"上上级组织1_上级组织1"}
        Map<String, String> parentFullNameMap = Maps.newHashMapWithExpectedSize(addCollection.size() + parentCollection.size());
        for (DynamicObject addEntry : addCollection) {
            addIds.add(addEntry.getString("add_adminorg"));
            parentFullNameMap.put(addEntry.getString("add_adminorg"), addEntry.getString("add_parentorg_name"));
        }
        for (DynamicObject parentEntry : parentCollection) {
            DynamicObject changeParentOrgVersionDy = parentEntry.getDynamicObject("parent_adminorg");
            DynamicObject changeParentParentOrgVersionDy = parentEntry.getDynamicObject("parent_parentorg");
            // A parent change row counts only when both the organization and its new parent are
            // set.
            if (changeParentOrgVersionDy != null && changeParentParentOrgVersionDy != null) {
                changeParentMap.put(changeParentOrgVersionDy.getString("id"), changeParentParentOrgVersionDy.getString("id"));
                parentFullNameMap.put(changeParentOrgVersionDy.getString("id"), parentEntry.getString("parent_parentorg_name"));
            }
        }
        if (!addIds.isEmpty()) {
            showParameter.setCustomParam("CUSTOM_PARAM_TEMP_ADD_ORG_IDS", String.join(",", addIds));
        }
        if (!changeParentMap.isEmpty()) {
            showParameter.setCustomParam("CUSTOM_PARAM_TEMP_ORG_CHANGE_PARENT", JSON.toJSONString(changeParentMap));
        }
        if (!parentFullNameMap.isEmpty()) {
            showParameter.setCustomParam("CUSTOM_PARAM_TEMP_ORG_FULL_NAME", JSON.toJSONString(parentFullNameMap));
        }
        showParameter.setCustomParam("CUSTOM_PARAM_TEMP_TREE_PERM_ENTITY", "homs_orgbatchchgbill");
        showParameter.setCustomParam("CUSTOM_PARAM_TEMP_TREE_PERM_ENTITY_APP", "homs");
        showParameter.setCustomParam("CUSTOM_PARAM_TEMP_TREE_PERM_PROP_KEY", "adminorgboid");
        Date effDate = HRObjectUtils.isEmpty(view.getModel().getValue("effdt")) ?
                DateUtils.truncate(new Date(), Calendar.DATE) : (Date) view.getModel().getValue("effdt");
        showParameter.setCustomParam("searchdate", effDate);
    }

    /**
     * 拷贝分录，防止影响原始单据
     *
     * @param entry
     * @return
     */
    private static DynamicObjectCollection copyEntryToNewDyColl(DynamicObjectCollection entry) {
        // Creates fresh objects of the same type and copies values into them, so setting parent
        // objects on the copies later leaves the view's rows as they were. An empty entry yields
        // an empty collection.
        DynamicObjectCollection newEntry = new DynamicObjectCollection();
        DynamicObjectType dynamicObjectType = entry.getDynamicObjectType();
        for (DynamicObject dy : entry) {
            DynamicObject newDy = new DynamicObject(dynamicObjectType);
            HRDynamicObjectUtils.copy(dy, newDy);
            newEntry.add(newDy);
        }
        return newEntry;
    }

}
