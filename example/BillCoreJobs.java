/*
 * The example's jobs of the batch-change bill's core: the cleanup task, the bill's save into
 * homs_batchorgentity, the chart pages' checks and entry grid, and the org cube, played as the
 * scheduler, the bill's save operation, the chart pages and the bill form hand the project's
 * classes their work, on the bill and org data of the data sets.
 */
package example;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.application.task.DeleteOrgBatchEntityTask;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.impl.AdminOrgBatchViewStrategyContext;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillChartListHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillSaveHelper;
import kd.hr.homs.business.domain.orgchart.repository.AdminOrgBatchChartHelper;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.common.model.OrgChartCheckVO;
import kd.hr.homs.common.model.OrgCubeTreeNode;

final class BillCoreJobs {
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ENTRY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");

    private BillCoreJobs() {
    }

    /** The scheduler runs the cleanup of orphan batch-change rows. */
    static Object cleanUp(Map<String, Object> params) {
        new DeleteOrgBatchEntityTask().execute(RequestContext.get(), params);
        return "done";
    }

    /**
     * The bill's save operation: its rows go into homs_batchorgentity, the same bill is saved again
     * (which should change nothing), and the added orgs still without a number get one from the
     * code rule, renumbered where it collides with an existing org's.
     */
    static Object saveBill(Map<String, Object> params) {
        long billId = Long.parseLong((String) params.get("bill"));
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(BILL_HELPER.loadOne(billId));
        Object saved = Store.snapshot();
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(BILL_HELPER.loadOne(billId));
        boolean unchanged = snapshotEquals(saved, Store.snapshot());
        List<DynamicObject> addRows = Arrays.stream(ENTRY_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("changetype", "=", 1010L), new QFilter("number", "=", "")})).collect(Collectors.toList());
        List<DynamicObject> newOrgs = addRows.stream().map(AdminOrgBatchChgHelper::getAdminorgHrDy).collect(Collectors.toList());
        OrgBatchBillSaveHelper.setOrgNumber(addRows, newOrgs, Collections.emptyList());
        ENTRY_HELPER.save(addRows.toArray(new DynamicObject[0]));
        return "second save " + (unchanged ? "changed nothing" : "changed the store") + "; numbers "
                + addRows.stream().map(row -> row.getString("name") + "=" + row.getString("number")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static boolean snapshotEquals(Object before, Object after) {
        Map<String, Map<Object, Object>> one = (Map<String, Map<Object, Object>>) before;
        Map<String, Map<Object, Object>> other = (Map<String, Map<Object, Object>>) after;
        return one.keySet().equals(other.keySet()) && one.keySet().stream().allMatch(entity -> one.get(entity).keySet()
                .equals(other.get(entity).keySet()) && one.get(entity).keySet().stream().allMatch(id -> one.get(entity).get(id) == other.get(entity).get(id)));
    }

    /**
     * A chart page checks the orgs picked for a change of the bill (check=disable, parent with
     * parent=the new parent's version id, info, split with origin=the split being edited).
     */
    static Object chartCheck(Map<String, Object> params) {
        DynamicObject bill = BILL_HELPER.loadOne(Long.valueOf((String) params.get("bill")));
        Set<Long> orgIds = Arrays.stream(((String) params.get("orgs")).split(",")).map(Long::valueOf)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        switch ((String) params.get("check")) {
            case "disable":
                return AdminOrgBatchChartHelper.checkDisableOrg(orgIds, bill);
            case "parent":
                return AdminOrgBatchChartHelper.checkParentOrg(orgIds, bill, Long.valueOf((String) params.get("parent")));
            case "info":
                return AdminOrgBatchChartHelper.checkInfoOrg(orgIds, bill);
            case "split":
                List<OrgChartCheckVO> orgs = Arrays.stream(new HRBaseServiceHelper("haos_adminorgdetail").query("id,name,enable",
                        new QFilter("id", "in", orgIds).toArray())).map(org -> {
                            OrgChartCheckVO vo = new OrgChartCheckVO();
                            vo.setOrgId(org.getLong("id"));
                            vo.setOrgName(org.getString("name"));
                            vo.setEnable(org.getString("enable"));
                            return vo;
                        }).collect(Collectors.toList());
                return AdminOrgBatchChartHelper.checkSplitOrg(bill, orgs,
                        params.containsKey("origin") ? Long.valueOf((String) params.get("origin")) : null);
            default:
                throw new IllegalArgumentException("Unknown check " + params.get("check"));
        }
    }

    /**
     * A chart list page over a record (list=id) opens: rows without a change scene get their reason
     * locked; then the reason picker of a row (row=index) opens and lists the reasons it offers.
     */
    static Object chartList(Map<String, Object> params) {
        View view = new View(new HRBaseServiceHelper("homs_chartparentlist").loadOne(Long.valueOf((String) params.get("list"))));
        OrgBatchBillChartListHelper.setFieldEnable(view);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter());
        OrgBatchBillChartListHelper.setChangeReasonF7Filter(event, Integer.parseInt((String) params.getOrDefault("row", "0")), view);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("reason control", view.getControl("changereason").getRecorded());
        result.put("reasons offered", Arrays.stream(new HRBaseServiceHelper("haos_orgchangereason").query("id,name",
                event.getCustomQFilters().toArray(new QFilter[0]), "id")).map(reason -> reason.getString("name")).collect(Collectors.toList()));
        return result;
    }

    /**
     * The bill form (bill=id) opens and is laid out for its status, then its graphical check is
     * shown from the root org (root=version id, 0 for the common root of the changes); with
     * refresh=info_chg|add_org|disable_org it then redraws the rows of that grid.
     */
    static Object orgCube(Map<String, Object> params) {
        DynamicObject bill = BILL_HELPER.loadOne(Long.valueOf((String) params.get("bill")));
        View view = new View(bill);
        AdminOrgBatchViewStrategyContext.handleViewElementByAuditStatus(bill.getString("billstatus"), view);
        AdminOrgMagicHelper.showOrgCubeView(view, Long.parseLong((String) params.getOrDefault("root", "0")), "init", "init");
        StringBuilder result = new StringBuilder().append(view.getShown());
        cube(view, result);
        if (params.containsKey("refresh")) {
            String grid = "entryentity_" + ((String) params.get("refresh")).replace("_chg", "").replace("_org", "");
            List<Long> rows = bill.getDynamicObjectCollection(grid).stream().map(row -> row.getLong("id")).collect(Collectors.toList());
            AdminOrgMagicHelper.refreshPartOfView(view, rows, (String) params.get("refresh"), "update");
            result.append("\nredrawn:");
            cube(view, result);
        }
        result.append("\npage cache: root ").append(view.getPageCache().get("rootNodeId")).append(", level ")
                .append(view.getPageCache().get("showLevel")).append(", isList ").append(view.getPageCache().get("isList"));
        for (String key : new String[] {"chg_info", "org_magic", "fs_baseinfo"}) {
            result.append("\n").append(key).append(' ').append(view.getControl(key).getRecorded());
        }
        return result;
    }

    /** What the org cube's control received: its settings, then its nodes as a tree. */
    @SuppressWarnings("unchecked")
    private static void cube(IFormView view, StringBuilder text) {
        Map<String, Object> data = (Map<String, Object>) view.getControl("customcontrolap").getRecorded().get("data");
        if (data == null) {
            return;
        }
        data.forEach((key, value) -> {
            if (!"data".equals(key) && !"time".equals(key)) {
                text.append("\n").append(key).append(": ").append(value);
            }
        });
        Object nodes = data.get("data");
        for (OrgCubeTreeNode node : nodes instanceof OrgCubeTreeNode ? Collections.singletonList((OrgCubeTreeNode) nodes)
                : (List<OrgCubeTreeNode>) nodes) {
            node(node, "", text);
        }
    }

    private static void node(OrgCubeTreeNode node, String indent, StringBuilder text) {
        text.append("\n").append(indent).append(node.getText()).append(" (").append(node.getId()).append(" under ").append(node.getParentid())
                .append(") changes ").append(node.getChangeTypeList()).append(node.getOldName() == null || node.getOldName().isEmpty() ? "" : ", was " + node.getOldName())
                .append(", permitted ").append(node.getHasPermission()).append(", positions ").append(node.getPositionSum())
                .append(", people ").append(node.getPersonSum()).append(node.getManagerName() == null ? "" : ", manager " + node.getManagerName()
                + " " + node.getManagerImg());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> node(child, indent + "  ", text));
        }
    }
}
