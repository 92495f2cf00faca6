/*
 * The example's jobs of the batch-change bill form: it plays the form's plugin, which hands the
 * project's form services the events the form engine raises: the form opens (before and after its
 * data is bound), a field is edited, a confirm is answered, a child form returns. Each job opens
 * the form over a bill of the data set (bill=id, or a new bill without it), then prints what the
 * model holds, what the controls received and the forms, confirms and notifications shown.
 */
package example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import host.Meta;
import host.Model;
import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillAfterBindDataService;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillBeforeBindDataService;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillClosedCallBackService;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillConfirmCallBackService;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillPropertyChangedService;

final class BillFormJobs {
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final HRBaseServiceHelper ENTRY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");

    private BillFormJobs() {
    }

    /**
     * The form opens over the bill: from the list (list=true, with its business unit bu=id), the
     * home page (parent=homs_apphome) or a workflow task (task=its task type, with the show
     * parameter isEdit=x where given); with org=id the user then picks another org and the form
     * binds its data again.
     */
    static Object open(Map<String, Object> params) {
        View view = open(params, true);
        if (params.containsKey("org")) {
            view.getModel().setValue("org", Long.valueOf((String) params.get("org")));
            bind(view);
        }
        return form(view);
    }

    /** Opens the form over the bill, or a new one with the form's defaults; the view keeps what opening showed when keepShown is set. */
    static View open(Map<String, Object> params, boolean keepShown) {
        DynamicObject bill;
        if (params.containsKey("bill")) {
            bill = BILL_HELPER.loadOne(Long.valueOf((String) params.get("bill")));
        } else {
            bill = BILL_HELPER.generateEmptyDynamicObject();
            bill.set("billstatus", "A");
            bill.set("modifytime", new Date());
        }
        View view = new View(bill);
        if ("true".equals(params.get("list"))) {
            view.getFormShowParameter().setCustomParam("fromList", "true");
            view.getFormShowParameter().setCustomParam("businessUnit", params.get("bu") == null ? null : Long.valueOf((String) params.get("bu")));
        }
        if (params.containsKey("parent")) {
            view.setParentView(new View());
            view.getParentView().getFormShowParameter().setFormId((String) params.get("parent"));
        }
        if (params.containsKey("task")) {
            View task = new View();
            task.getPageCache().put("tasktype", (String) params.get("task"));
            view.getFormShowParameter().setParentPageId(task.getPageId());
            view.getFormShowParameter().setAppId("wftask");
            view.getFormShowParameter().setCustomParam("isEdit", params.get("isEdit"));
        }
        bind(view);
        if (!keepShown) {
            view.getShown().clear();
        }
        return view;
    }

    private static void bind(View view) {
        new AdminOrgBatchBillBeforeBindDataService(view).beforeBindData(new EventObject(view));
        new AdminOrgBatchBillAfterBindDataService(view).afterBindData(new EventObject(view));
    }

    /**
     * A field of the form is edited: field=key, in row=index of its grid (row=new adds a row, as
     * the grid's add button does, with the grid's change type), set to value=id (ids joined by ","
     * for a multi-org field; none clears it); import=true edits while the entry import runs.
     */
    static Object editField(Map<String, Object> params) {
        View view = open(params, false);
        edit(view, params);
        return form(view);
    }

    /**
     * A confirm is answered (answer=yes|no): the one the edit of field=key shows, or one that the
     * form's plugin asks on a button (confirm=callback id, its custom value custom=text): the row
     * delete button of a grid (del_row_&lt;prefix&gt;, on row=index), the toolbar delete
     * (del_rows, of the grid of tab=prefix, rows=indexes selected), closing the bill (close_bill),
     * undoing an org cube adjustment (undo_adjustment, with the lists the cube put in the page
     * cache as JSON: cache.&lt;key&gt;=a,b), saving past the disable warning
     * (allowDisableSaveWithPerson).
     */
    static Object answerConfirm(Map<String, Object> params) {
        View view = open(params, false);
        BillFormPlugin plugin = new BillFormPlugin(view);
        Object confirm;
        if (params.containsKey("field")) {
            edit(view, params);
            confirm = view.getShown().stream().filter(shown -> shown instanceof View.Confirm).reduce((a, b) -> b).orElse(null);
            if (confirm == null) {
                return form(view);
            }
        } else {
            String grid = "entryentity_" + params.getOrDefault("tab", "add");
            EntryGrid entryGrid = view.getControl(grid);
            entryGrid.getEntryState().setFocusRow(Integer.parseInt((String) params.getOrDefault("row", "0")));
            entryGrid.selectRows(Arrays.stream(((String) params.getOrDefault("rows", "0")).split(",")).mapToInt(Integer::parseInt).toArray());
            ((Tab) view.getControl("tabapentry")).activeTab("tabpageap_" + params.getOrDefault("tab", "add"));
            params.forEach((key, value) -> {
                if (key.startsWith("cache.")) {
                    view.getPageCache().put(key.substring("cache.".length()), JSON.toJSONString(((String) value).split(",")));
                }
            });
            confirm = params.get("confirm");
        }
        String callBackId = confirm instanceof View.Confirm ? ((View.Confirm) confirm).callBackId : (String) confirm;
        String custom = confirm instanceof View.Confirm ? ((View.Confirm) confirm).customValue : (String) params.get("custom");
        plugin.confirmCallBack(new MessageBoxClosedEvent(callBackId,
                "yes".equals(params.get("answer")) ? MessageBoxResult.Yes : MessageBoxResult.Cancel, custom));
        return form(view);
    }

    /**
     * A child form returns to the bill (action=its action id) after saving what child=data set
     * holds: the add-org form (add_org) the id=row it saved; the chart forms of an info or parent
     * change (entryentity_info, entryentity_parent, add_orgInfo) the row=id it saved, of several
     * (add_orgParent, add_orgDisable) rows=ids; the merge and split forms (org_merge,
     * edit_merge_detail, org_split, edit_split_detail) the orgs=ids merged or split into, into or
     * from target=id, the origin=id edited, scene=id, reason=id, and the orgs whose rows they
     * saved (save=ids) or dropped (drop=ids). Without these it returns nothing.
     */
    static Object childReturns(Map<String, Object> params) {
        View view = open(params, false);
        if (params.containsKey("child")) {
            Store.load((String) params.get("child"));
        }
        String action = (String) params.get("action");
        Object returnData = null;
        if (params.containsKey("id")) {
            returnData = Collections.singletonMap("id", params.get("id"));
        } else if (params.containsKey("row")) {
            returnData = ENTRY_HELPER.loadOne(Long.valueOf((String) params.get("row")));
        } else if (params.containsKey("rows")) {
            DynamicObjectCollection rows = new DynamicObjectCollection(Meta.type("homs_batchorgentity"), null);
            rows.addAll(Arrays.asList(ENTRY_HELPER.loadDynamicObjectArray(new QFilter("id", "in", ids(params.get("rows"))).toArray())));
            returnData = rows;
        } else if (params.containsKey("orgs")) {
            returnData = mergeOrSplit(action, params);
        }
        AdminOrgBatchBillClosedCallBackService service = new AdminOrgBatchBillClosedCallBackService(view);
        service.setPluginName(BillFormPlugin.class.getName());
        service.closedCallBack(new ClosedCallBackEvent(action, returnData));
        return form(view);
    }

    /** What the merge or split form returns. */
    static Map<String, Object> mergeOrSplit(String action, Map<String, Object> params) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        Map<String, Object> returned = new HashMap<>();
        boolean merge = action.contains("merge");
        returned.put(merge ? "tobemergeorg" : "split_target_org", ids(params.get("orgs")));
        Long target = Long.valueOf((String) params.get("target"));
        if (merge) {
            returned.put("targetorg", orgHelper.loadOne(target));
            returned.put("originTargetOrg", params.get("origin"));
        } else {
            returned.put("to_split_org", orgHelper.loadOne(target));
            returned.put("split_origin_id", params.containsKey("origin") ? Long.valueOf((String) params.get("origin")) : target);
        }
        returned.put("changescene", new HRBaseServiceHelper("haos_changescene").loadOne(params.get("scene")));
        returned.put("changereason", new HRBaseServiceHelper("haos_orgchangereason").loadOne(params.get("reason")));
        returned.put("changedescription", params.get("description"));
        returned.put("toSaveOrgIdSet", new HashSet<>(ids(params.get("save"))));
        returned.put("deleteOrgIdSet", new HashSet<>(ids(params.get("drop"))));
        return returned;
    }

    /** The ids of a comma-separated argument, none where it is missing or empty. */
    static List<Long> ids(Object text) {
        return text == null || ((String) text).isEmpty() ? new ArrayList<>()
                : Arrays.stream(((String) text).split(",")).map(Long::valueOf).collect(Collectors.toList());
    }

    /** The user sets the field in a row of its grid, and the form hands the change to the service. */
    private static void edit(View view, Map<String, Object> params) {
        String field = (String) params.get("field");
        if ("true".equals(params.get("import"))) {
            ((Model) view.getModel()).putContextVariable("entryimport", "1");
        }
        IDataEntityProperty property = view.getModel().getDataEntityType().findProperty(field);
        String grid = ((Model) view.getModel()).entryNameOf(field);
        DynamicObjectCollection rows = view.getModel().getEntryEntity(grid);
        int row;
        if ("new".equals(params.get("row"))) {
            DynamicObject newRow = rows.addNew();
            newRow.set("seq", rows.size());
            String prefix = BillEntryHelperEnum.getPrefixByEntryName(grid).replace("_", "");
            if (newRow.containsProperty(prefix + "_changetype")) {
                newRow.set(prefix + "_changetype", BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix));
            }
            row = rows.size() - 1;
        } else {
            row = Integer.parseInt((String) params.getOrDefault("row", "0"));
        }
        ((EntryGrid) view.getControl(grid)).getEntryState().setFocusRow(row);
        ((Model) view.getModel()).setEntryCurrentRowIndex(grid, row);
        Object oldValue = rows.get(row).get(field);
        String value = (String) params.get("value");
        if (oldValue instanceof DynamicObjectCollection) {
            DynamicObjectCollection orgs = new DynamicObjectCollection(((DynamicObjectCollection) oldValue).getDynamicObjectType(), null);
            ids(value).forEach(id -> orgs.addNew().set("fbasedataid", id));
            view.getModel().setValue(field, orgs, row);
        } else {
            view.getModel().setValue(field, value, row);
        }
        AdminOrgBatchBillPropertyChangedService service = new AdminOrgBatchBillPropertyChangedService(view, new HashMap<>(), new HashMap<>());
        service.setCloseCallBackPlugin(new BillFormPlugin(view));
        service.propertyChanged(new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(row, rows.get(row), oldValue, rows.get(row).get(field))}));
    }

    /** The bill form's plugin: the confirms the services ask come back to it, and it hands their answers to the confirm service. */
    static final class BillFormPlugin extends AbstractFormPlugin {

        BillFormPlugin(View view) {
            setView(view);
        }

        void confirmCallBack(MessageBoxClosedEvent event) {
            new AdminOrgBatchBillConfirmCallBackService(getView()).confirmCallBack(event);
        }
    }

    /** The row's values that are set: records by id, multi-basedata fields by the ids of their records, entries by their rows. */
    static Map<String, Object> row(DynamicObject row) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                boolean orgs = ((DynamicObjectCollection) value).getDynamicObjectType().getProperty("fbasedataid") != null;
                value = ((DynamicObjectCollection) value).stream().map(item -> orgs ? item.getLong("fbasedataid.id") : row(item)).collect(Collectors.toList());
                value = ((List<?>) value).isEmpty() ? null : value;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (value != null && !"".equals(value.toString()) && !Boolean.FALSE.equals(value) && !(value instanceof Number && ((Number) value).longValue() == 0)) {
                values.put(property.getName(), value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : value);
            }
        }
        return values;
    }

    /** The bill's header and the rows of its grids. */
    static StringBuilder grids(View view) {
        DynamicObject bill = view.getModel().getDataEntity();
        StringBuilder text = new StringBuilder("bill ").append(bill.getLong("id")).append(", status ").append(bill.getString("billstatus"))
                .append(", org ").append(bill.getLong("org.id")).append(", changed ").append(((Model) view.getModel()).isChanged());
        for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entry.getEntryName())) {
                text.append("\n  ").append(entry.getEntryName()).append(' ').append(row(row));
            }
        }
        return text;
    }

    /** What the model holds, what the controls received and what the form showed. */
    static String form(View view) {
        StringBuilder text = grids(view);
        Map<Object, List<String>> visibility = new HashMap<>();
        view.getControls().forEach((key, control) -> {
            Map<String, Object> recorded = control.getRecorded();
            if (recorded.size() == 1 && recorded.containsKey("visible")) {
                visibility.computeIfAbsent(recorded.get("visible"), visible -> new ArrayList<>()).add(key);
            } else if (recorded.get("data") instanceof Map) {
                text.append("\ncontrol ").append(key).append(" redrawn: ").append(((Map<?, ?>) recorded.get("data")).get("eventName"));
            } else if (!recorded.isEmpty()) {
                text.append("\ncontrol ").append(key).append(' ').append(recorded);
            }
        });
        text.append("\nvisible ").append(visibility.get(true)).append("\nhidden ").append(visibility.get(false));
        view.getShown().forEach(shown -> text.append("\nshown ").append(shown));
        return text.toString();
    }
}
