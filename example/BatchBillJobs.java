/*
 * The example's batch-change bill jobs: what the bill's operation validators, form plugins and
 * chart pages hand the project's classes, played on the bill and org data of the data sets.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import host.Store;
import host.View;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchBreakupService;
import kd.hr.homs.business.domain.batchbill.service.impl.OrgBatchBillCheckContext;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.service.batcheffect.OrgBillBatchEffectService;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;

final class BatchBillJobs {

    private BatchBillJobs() {
    }

    /**
     * Runs the checks of a check type on a bill, as its operation validator does (type=billBatch)
     * or the bill's chart pages do: these get the check cache that the bill form hands the chart
     * list it opens, and check the bill's stored homs_batchorgentity rows.
     */
    static Object checkBill(Map<String, Object> params) {
        String checkType = (String) params.get("type");
        DynamicObject bill = new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(Long.valueOf((String) params.get("bill")));
        OrgBatchCheckCacheModel cacheModel;
        DynamicObject target = bill;
        if (!checkType.startsWith("billChart")) {
            cacheModel = new OrgBatchCheckCacheModel();
            cacheModel.setCurrentBillId(bill.getLong("id"));
            cacheModel.setEffectDate(bill.getDate("effdt"));
            cacheModel.setOrgId(bill.getLong("org.id"));
        } else {
            View billView = new View(bill);
            AdminOrgBatchChartBaseHelper.openChartList("homs_chartparentlist", checkType, new ArrayList<>(), bill, BatchBillJobs.class.getName(), billView);
            cacheModel = (OrgBatchCheckCacheModel) ((FormShowParameter) billView.getShown().get(0)).getCustomParam("cacheModel");
            target = new HRBaseServiceHelper("homs_orgbatchchgbill").generateEmptyDynamicObject();
            for (String field : new String[] {"id", "org", "effdt"}) {
                target.set(field, bill.get(field));
            }
            for (EntryEntityEnum entry : EntryEntityEnum.values()) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                rows.addAll(Arrays.asList(new HRBaseServiceHelper("homs_batchorgentity").loadDynamicObjectArray(new QFilter[] {
                        new QFilter("billid", "=", bill.getLong("id")), new QFilter("changetype", "=", entry.getChangeTypeId())})));
                target.set(entry.getEntryKey(), rows);
            }
        }
        cacheModel.setCheckType(checkType);
        return new OrgBatchBillCheckContext(target, cacheModel).handle();
    }

    /**
     * The bill form's split-out operation: the form plugin runs the operation's checks, and when
     * they pass and the user confirms the split in the form shown, the bill is split out with what
     * the form returns.
     */
    static Object breakUpBill(Map<String, Object> params) {
        Long billId = Long.valueOf((String) params.get("bill"));
        View view = new View();
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        OrgBatchBreakupService.callValidatorBeforeDoOperation(new BeforeDoOperationEventArgs(
                new FormOperate((String) params.getOrDefault("op", "breakup"), "拆分单据")), billId, plugin);
        if (view.getShown().stream().anyMatch(shown -> shown instanceof FormShowParameter)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("returnData", JSON.toJSONString(Collections.singletonMap("terminationdetail", params.get("detail"))));
            OrgBatchBreakupService.doBreakUpBill(new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(billId), option);
        }
        return view.getShown();
    }

    /** The bill takes effect, then the orgs' full names are refreshed, as the bill's audit does. */
    static Object takeEffect(Map<String, Object> params) {
        DynamicObject[] bills = new HRBaseServiceHelper("homs_orgbatchchgbill").loadDynamicObjectArray(
                new QFilter("id", "=", Long.valueOf((String) params.get("bill"))).toArray());
        OrgBillBatchEffectService effectService = new OrgBillBatchEffectService();
        effectService.batchEffect(bills);
        effectService.afterBatchEffect(bills);
        return "bill " + params.get("bill") + " took effect";
    }

    /**
     * The quick-change helpers on an org (org=version id) or a bill (bill=id), as the quick-change
     * and bill form plugins call them; part says which: revise (may the org be revised), parent
     * (the parent picker's list on a date), clean (the bill's base data the business unit bu may
     * not use cleared), entry (the same for one entry row and its own org column), org (a new
     * bill's business unit changed to bu, confirmed), log (the log list opened, for the orgs given
     * or as the user may see, and the orgs the opened list reads), overlap (the version queries the revise checks use).
     */
    static Object fastChange(Map<String, Object> params) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject org = params.containsKey("org") ? orgHelper.loadOne(Long.valueOf((String) params.get("org"))) : null;
        DynamicObject bill = params.containsKey("bill")
                ? new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(Long.valueOf((String) params.get("bill"))) : null;
        long bu = Long.parseLong((String) params.getOrDefault("bu", "0"));
        Date date = params.containsKey("date") ? Store.parseDate((String) params.get("date")) : new Date();
        View view = new View(bill != null ? bill : org);
        switch ((String) params.get("part")) {
            case "revise":
                return AdminOrgFastChgHelper.checkReviseBefore(view, org.getLong("boid"), org.getLong("id")) + " " + view.getShown();
            case "parent":
                BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter());
                AdminOrgFastChgHelper.setParentFilter(org, event, date, view);
                return Arrays.stream(orgHelper.query("id,name", event.getCustomQFilters().toArray(new QFilter[0]), "id"))
                        .map(parent -> parent.getLong("id") + " " + parent.getString("name")).collect(Collectors.toList());
            case "clean":
                AdminOrgFastChgHelper.cleanOrgBaseInfo(bu, view);
                return bill;
            case "entry":
                AdminOrgFastChgHelper.cleanOrgBaseInfoForBillEntry(view, 0, "info_org", "entryentity_info");
                return bill.getDynamicObjectCollection("entryentity_info");
            case "org":
                DynamicObject newBill = new HRBaseServiceHelper("homs_orgbatchchgbill").generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(bill, newBill);
                newBill.set("id", 0L);
                newBill.set("entryentity_info", bill.get("entryentity_info"));
                View newView = new View(newBill);
                newView.getPageCache().put("masterOrg", String.valueOf(bill.getLong("org.id")));
                DynamicObject oldOrg = newBill.getDynamicObject("org");
                newView.getModel().setValue("org", bu);
                AdminOrgFastChgHelper.orgPropertyChanged(new PropertyChangedArgs(newBill.getDataEntityType().getProperty("org"),
                        new ChangeData[] {new ChangeData(0, newBill, oldOrg, newBill.getDynamicObject("org"))}), newView, new AbstractFormPlugin());
                if (newView.getShown().stream().anyMatch(shown -> String.valueOf(shown).startsWith("confirm chg_org"))) {
                    AdminOrgFastChgHelper.cleanOrgBaseInfo(bu, newView);
                }
                return newView.getShown() + " masterOrg=" + newView.getPageCache().get("masterOrg") + " " + newBill.getDynamicObjectCollection("entryentity_info");
            case "log":
                List<Long> orgs = params.containsKey("orgs") ? Arrays.stream(((String) params.get("orgs")).split(","))
                        .map(Long::valueOf).collect(Collectors.toList()) : null;
                AdminOrgFastChgHelper.showLogPage("homs_adminorgreviselog", view, orgs, "adminorgbo", "org");
                ListShowParameter shown = (ListShowParameter) view.getShown().get(0);
                return shown + " filters " + shown.getListFilterParameter().getQFilters() + ", orgs the page reads "
                        + AdminOrgReviseLogHelper.getSelectOrgIds(new View(shown));
            case "overlap":
                Date end = params.containsKey("end") ? Store.parseDate((String) params.get("end")) : date;
                Map<String, Object> found = new LinkedHashMap<>();
                found.put("orgs in range", ids(AdminOrgFastChgHelper.getOverLapAdminArray(date, end)));
                found.put("children of the parent", ids(AdminOrgFastChgHelper.getOverNameLapAdminArray(date, end, org.getLong("parentorg.id"))));
                found.put("same number", ids(AdminOrgFastChgHelper.getOverNumberLapAdminArray(date, end, org.getString("number"))));
                found.put("future, same number", ids(AdminOrgFastChgHelper.getFutureOverNumberLapAdminArray(org.getString("number"))));
                found.put("future children of the parent", ids(AdminOrgFastChgHelper.getFutureOverNameLapAdminArray(org.getLong("parentorg.id"))));
                found.put("org and children", AdminOrgFastChgHelper.getOrgAndChildren(org.getLong("boid")));
                found.put("current version", AdminOrgFastChgHelper.getNowOrgDyById(org.getLong("id")).getString("name"));
                return found;
            default:
                throw new IllegalArgumentException("Unknown part " + params.get("part"));
        }
    }

    private static List<Long> ids(DynamicObject[] objects) {
        return Arrays.stream(objects).map(object -> object.getLong("id")).collect(Collectors.toList());
    }
}
