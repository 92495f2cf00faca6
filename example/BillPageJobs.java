/*
 * The example's jobs of the batch-change bill's child pages: it plays the bill form's plugin and
 * the plugins of the pages the bill opens (the add, info and parent pages of an org row, the merge,
 * split and disable pages, the org pickers). Each job opens the bill form over a bill of the data
 * set (bill=id), or the org-row page over a stored row, makes the event the form engine would hand
 * the plugin, calls the project's methods and prints what they gave: the forms shown with their
 * status and custom params, the orgs a picker lists, the controls' state, the rows and the page
 * cache.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import host.Model;
import host.View;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchValidateHelper;
import kd.hr.homs.business.domain.batchbill.service.impl.AdminOrgBatchBillClosedCallBackService;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgfast.models.StructCycleOrgBean;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgCubeTreeNode;

final class BillPageJobs {
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    private static final HRBaseServiceHelper ENTRY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private static final String PLUGIN = BillFormJobs.BillFormPlugin.class.getName();

    private BillPageJobs() {
    }

    /**
     * J30: a button of the bill form (bill=id) opens a child page; part says which: add (the
     * add-org page after the org-type picker returned type=id, none when it was closed; parent=id
     * opens it from the org cube under that org), entry (the page of the org=version id's row, by
     * the grid that holds it), split (org=id, origin=id edits that split), merge (the merge page of
     * orgs=ids into target=id opens and draws its cube), editmerge (row=index of the merge grid),
     * disable (the disable tree with orgs=ids), more (the row=index of grid tag=info|parent), list
     * (the list's add button, with the bill's names by parent). mergesplit=value is handed on,
     * names=true names the cube nodes' change types; cache.key=value puts a value in the bill's
     * page cache.
     */
    @SuppressWarnings("unchecked")
    static Object openPages(Map<String, Object> params) {
        View view = billForm(params);
        params.forEach((key, value) -> {
            if (key.startsWith("cache.")) {
                view.getPageCache().put(key.substring("cache.".length()), (String) value);
            }
        });
        DynamicObject bill = view.getModel().getDataEntity(true);
        String mergeSplit = (String) params.get("mergesplit");
        StringBuilder text = new StringBuilder();
        switch ((String) params.get("part")) {
            case "add":
                if (params.containsKey("parent")) {
                    view.getPageCache().put("isList", "0");
                    view.getPageCache().put("parentId", (String) params.get("parent"));
                }
                BillShowParameter addPage = AdminOrgBatchChartBaseHelper.openAddOrgPage(view, PLUGIN,
                        new ClosedCallBackEvent("addorgtype", params.get("type")), mergeSplit);
                if (addPage != null) {
                    view.showForm(addPage);
                }
                break;
            case "entry":
                view.showForm(AdminOrgBatchChartBaseHelper.showPageWithEntry(id(params, "org"), view, PLUGIN, mergeSplit));
                break;
            case "split":
                Long origin = params.containsKey("origin") ? id(params, "origin") : null;
                AdminOrgBatchChartBaseHelper.openSplit(origin, id(params, "org"), view,
                        new CloseCallBack(PLUGIN, origin == null ? "org_split" : "edit_split_detail"));
                break;
            case "editmerge":
                AdminOrgBatchChartBaseHelper.openEditMergePage(bill.getDynamicObjectCollection("entryentity_merge").get(row(params)), view,
                        new BillFormJobs.BillFormPlugin(view));
                break;
            case "disable":
                // the graphical bill over this bill, opened with the bill's page id and its validator strings
                view.getFormShowParameter().setFormId("homs_orgbatchchartbill");
                view.getFormShowParameter().setCustomParam("billPageId", view.getPageId());
                view.getFormShowParameter().getCustomParams().putAll(validatorStrings(bill));
                List<ChgOrgInfoDto> picked = BillFormJobs.ids(params.get("orgs")).stream().map(orgId -> {
                    ChgOrgInfoDto org = new ChgOrgInfoDto();
                    org.setOrgId(orgId);
                    return org;
                }).collect(Collectors.toList());
                AdminOrgBatchChartBaseHelper.openChartList4Disable(BillEntryHelperEnum.disableEntry.getEntityNumber(), "add_orgDisable",
                        picked, bill, PLUGIN, view);
                break;
            case "more":
                String tag = (String) params.getOrDefault("tag", "info");
                ((EntryGrid) view.getControl("entryentity_" + tag)).getEntryState().setFocusRow(row(params));
                AdminOrgBatchChgHelper.entryEntityMore(view.getModel(), view, tag, view.getFormShowParameter().getStatus());
                break;
            case "list":
                AdminOrgBatchChgHelper.openViewForm(view, "add", PLUGIN, null);
                text.append("names by parent ").append(AdminOrgBatchChgHelper.getThisBillOrgNamesStr(bill)).append('\n');
                break;
            case "merge":
                AdminOrgBatchChartBaseHelper.openNewMergePage(new HashSet<>(BillFormJobs.ids(params.get("orgs"))), view, new BillFormJobs.BillFormPlugin(view));
                View mergePage = childPage(view);
                mergePage.addControl(new CustomControl("customcontrolap"));
                List<DynamicObject> orgs = BillFormJobs.ids(params.get("orgs")).stream().map(ORG_HELPER::loadOne).collect(Collectors.toList());
                DynamicObject target = params.containsKey("target") ? ORG_HELPER.loadOne(id(params, "target")) : null;
                AdminOrgBatchChartBaseHelper.initOrgMerge(orgs, target, mergePage, "init");
                Map<String, Object> drawn = (Map<String, Object>) mergePage.getControl("customcontrolap").getRecorded().get("data");
                ((Map<String, Object>) drawn.get("data")).forEach((key, value) -> text.append("merge page ").append(key).append(": ")
                        .append(value instanceof List ? ((List<OrgCubeTreeNode>) value).stream().map(BillPageJobs::node).collect(Collectors.toList())
                                : value instanceof OrgCubeTreeNode ? node((OrgCubeTreeNode) value) : value).append('\n'));
                drawn.forEach((key, value) -> text.append(key.equals("data") ? "" : "merge page " + key + ": " + value + "\n"));
                List<String> grids = Arrays.asList("entryentity_add", "entryentity_parent", "entryentity_info", "entryentity_disable");
                if (target != null) {
                    orgs.add(target);
                }
                orgs.forEach(org -> text.append("cube node ").append(node(AdminOrgBatchChartBaseHelper.buildOrgCube(bill, org.getLong("id"),
                        org.getString("name"), grids, "true".equals(params.get("names"))))).append('\n'));
                break;
            default:
                throw new IllegalArgumentException("Unknown part " + params.get("part"));
        }
        return text.append(shown(view)).append("add".equals(params.get("part")) ? cache(view, "lastTimeAddEntryId") : "");
    }

    /**
     * J31: an org picker of the bill (bill=id) opens; part says which: tree (the chart page's
     * tree picker, without the orgs exclude=ids), exchange (the add grid's tree picker), f7 (the
     * picker of field=key in row=index of its grid: the row's own org, orgs the bill already
     * changes and, for a merge or split field, the bill's merge and split targets left out),
     * city (the city picker of the org row row=id of the bill, its country set to country=id),
     * coop (the cooperation-org picker of that row), parent (the parent picker's custom params).
     * user=id picks as that user. Prints the picker's form, caption and custom params and the
     * admin orgs (cities) it lists.
     */
    static Object pickers(Map<String, Object> params) {
        View view = billForm(params);
        DynamicObject bill = view.getModel().getDataEntity(true);
        String listed = "haos_adminorgdetail";
        List<QFilter> filters;
        FormShowParameter picker;
        switch ((String) params.get("part")) {
            case "tree":
                ListShowParameter tree = AdminOrgBatchChartBaseHelper.getListShowParameter(newOrgs(bill), new HashSet<>(BillFormJobs.ids(params.get("exclude"))),
                        bill.getLong("org.id"), bill.getDate("effdt"));
                filters = tree.getListFilterParameter().getQFilters();
                picker = tree;
                break;
            case "exchange":
                ListShowParameter exchange = AdminOrgBatchChgHelper.getExchangeOrgList(view);
                filters = exchange.getListFilterParameter().getQFilters();
                picker = exchange;
                break;
            case "f7":
                String field = (String) params.get("field");
                DynamicObject row = ((Model) view.getModel()).entryOf(field).get(row(params));
                BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter(),
                        view.getModel().getDataEntityType().findProperty(field), row(params), row.get(field));
                boolean mergeOrSplit = AdminOrgBatchChgHelper.mergeAndSplitFields.contains(field);
                AdminOrgBatchChgHelper.filterF7Org(view, event, mergeOrSplit ? new QFilter("enable", "=", "1") : AdminOrgBatchChgHelper.setOrgAuth(view));
                if (mergeOrSplit) {
                    AdminOrgBatchChgHelper.setMergeAndSplitOrgFilter(view, event, new QFilter("id", "in", newOrgs(bill)));
                    AdminOrgBatchChgHelper.excludeMergeSplitTargetOrg(view, event.getCustomQFilters());
                }
                filters = event.getCustomQFilters();
                picker = event.getFormShowParameter();
                break;
            case "city":
            case "coop":
                View rowPage = new View(ENTRY_HELPER.loadOne(id(params, "row"))).setParentView(view);
                rowPage.getModel().setValue("companyarea", params.get("country"));
                BeforeF7SelectEvent rowEvent = new BeforeF7SelectEvent(new ListShowParameter());
                if ("city".equals(params.get("part"))) {
                    AdminOrgBatchChgHelper.setCityF7Filter(rowEvent, rowPage.getModel(), "companyarea");
                    listed = "bd_admindivision";
                } else {
                    AdminOrgBatchChgHelper.setCoopOrgTeamFilter(rowEvent, rowPage, "haos_adminorgdetail", "cooporgteam");
                }
                filters = rowEvent.getCustomQFilters();
                picker = rowEvent.getFormShowParameter();
                break;
            case "parent":
                picker = new ListShowParameter();
                AdminOrgBatchChgHelper.setParentF7CustomParams(view, picker);
                return "parent picker " + picker.getCustomParams();
            default:
                throw new IllegalArgumentException("Unknown part " + params.get("part"));
        }
        view.showForm(picker);
        return shown(view) + "\nlists " + Arrays.stream(new HRBaseServiceHelper(listed).query("id,name",
                filters.toArray(new QFilter[0]), "id")).map(org -> org.getLong("id") + " " + org.getString("name")).collect(Collectors.toList());
    }

    /**
     * J32: the page of an org row of the bill (bill=id) opens, over the stored row=id or a new row
     * of change type type=id for org=version id, for editing or, where the bill can't be edited, to view; part says
     * what then runs: open (panels and anchors by the org's type standard, the scene and reason set
     * where only one fits, else the reason locked, the structure-project grid kept or built),
     * save (the page's OK with the cooperation rows coop=org:type,...: the code rule, the save
     * checked only, a repeated cooperation type, the org's current cooperation rows and its stored
     * row of the bill), struct (the structure-project grid built for the org, the parent picker of
     * its row struct=index, and parent=id picked there with the long name it gives).
     */
    static Object orgRowPage(Map<String, Object> params) {
        View billView = billForm(params);
        DynamicObject bill = billView.getModel().getDataEntity(true);
        DynamicObject row;
        if (params.containsKey("row")) {
            row = ENTRY_HELPER.loadOne(id(params, "row"));
        } else {
            row = ENTRY_HELPER.generateEmptyDynamicObject();
            DynamicObject org = ORG_HELPER.loadOne(id(params, "org"));
            row.set("billid", bill.getLong("id"));
            row.set("changetype", id(params, "type"));
            row.set("adminorg", org);
            row.set("name", org.get("name"));
            row.set("adminorgtype", org.get("adminorgtype"));
            row.set("parentorg", org.get("parentorg"));
        }
        View page = new View(row).setParentView(billView);
        long changeType = row.getLong("changetype.id");
        page.getFormShowParameter().setFormId(BillEntryHelperEnum.getEntityNumberByChangeTypeId(changeType));
        page.getFormShowParameter().setCustomParam("billPageId", billView.getPageId());
        page.getFormShowParameter().setCheckRightAppId("homs");
        page.setStatus(OperationStatus.EDIT);
        AdminOrgBatchChartBaseHelper.setEntityStatus(page.getFormShowParameter(), billView);
        page.addControl(new AnchorControl("anchorcontrolap"));
        StringBuilder text = new StringBuilder();
        switch ((String) params.get("part")) {
            case "open":
                long typeStandard = row.getLong("adminorgtype.adminorgtypestd.id");
                AdminOrgBatchChgHelper.setOrgInfoViewByType(typeStandard, page);
                AdminOrgBatchChgHelper.anchorCtlByType((int) typeStandard, page);
                AdminOrgBatchChartBaseHelper.initChangeSceneAndReason(page, changeType, bill.getLong("org.id"));
                AdminOrgBatchChgHelper.setStructProjectEntry(page, false, true);
                AdminOrgBatchChgHelper.delNoneStructParent(page);
                break;
            case "save":
                if (params.containsKey("coop")) {
                    DynamicObjectCollection coops = row.getDynamicObjectCollection("cooprelentryentity");
                    coops.clear();
                    for (String coop : ((String) params.get("coop")).split(",")) {
                        DynamicObject coopRow = coops.addNew();
                        coopRow.set("cooporgteam", Long.valueOf(coop.split(":")[0]));
                        coopRow.set("coopreltype", Long.valueOf(coop.split(":")[1]));
                    }
                }
                DynamicObject detail = AdminOrgBatchChgHelper.getAdminorgDetailDy(row);
                text.append("code rule ").append(AdminOrgBatchChgHelper.codeRuleExistFlag("haos_adminorgdetail", bill.getLong("org.id"), detail))
                        .append("\nsave checked: ").append(AdminOrgBatchChgHelper.executeOperateOnlyValidate("save", new DynamicObject[] {detail}, null))
                        .append("\nrepeated cooperation types: ").append(OrgBatchValidateHelper.checkSameTypeCollaborationUnique(row).stream()
                                .map(coop -> coop.getString("coopreltype.name")).collect(Collectors.toList()))
                        .append("\ncurrent cooperation rows of the org: ").append(Arrays.stream(AdminOrgBatchChgHelper.getOldOrgCoopArr(row.getLong("adminorg.boid")))
                                .map(coop -> coop.getString("coopreltype.name") + " " + coop.getString("cooporgteam.name")).collect(Collectors.toList()))
                        .append("\nstored row of the org: ").append(BillFormJobs.row(AdminOrgBatchChgHelper.getOrgBillEntryDy(row.getLong("adminorg.id"),
                                bill.getLong("id"), BillEntryHelperEnum.getPrefixByChangeTypeId(changeType)))).append('\n');
                break;
            case "struct":
                AdminOrgBatchChgHelper.setStructProjectEntry(page, true, true);
                int structRow = Integer.parseInt((String) params.getOrDefault("struct", "0"));
                IDataEntityProperty parentField = page.getModel().getDataEntityType().findProperty("struct_parent_org");
                BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter(), parentField, structRow, null);
                AdminOrgBatchChgHelper.showStructParentOrgF7(event, page);
                text.append("parent picker of struct row ").append(structRow).append(" lists ").append(Arrays.stream(ORG_HELPER.query("id,name",
                        event.getCustomQFilters().toArray(new QFilter[0]), "id")).map(org -> org.getLong("id") + " " + org.getString("name"))
                        .collect(Collectors.toList())).append('\n');
                if (params.containsKey("parent")) {
                    DynamicObject structEntry = row.getDynamicObjectCollection("struct_project_entry").get(structRow);
                    Object old = structEntry.get("struct_parent_org");
                    page.getModel().setValue("struct_parent_org", params.get("parent"), structRow);
                    AdminOrgBatchChgHelper.structProjectChg(page, new PropertyChangedArgs(parentField,
                            new ChangeData[] {new ChangeData(structRow, structEntry, old, structEntry.get("struct_parent_org"))}));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown part " + params.get("part"));
        }
        text.append("page ").append(page.getFormShowParameter().getFormId()).append(' ').append(page.getFormShowParameter().getStatus())
                .append(" over ").append(BillFormJobs.row(row));
        page.getControls().forEach((key, control) -> text.append(control.getRecorded().isEmpty() ? "" : "\ncontrol " + key + " " + control.getRecorded()));
        return text.append(cache(page, "visibleStruct")).append(page.getShown().isEmpty() ? "" : "\n" + shown(page));
    }

    /**
     * J33: a page of the graphical bill (bill=id) stages rows of homs_batchorgentity until its OK
     * or cancel; part says which page: disable, merge (orgs=ids into target=id, origin=id edits
     * that merge) or split (orgs=ids split from target=id); on it the orgs disable=ids are to be
     * disabled (with scene=id and reason=id) and the orgs drop=ids leave the bill, undo=ids takes
     * such a change back; answer=ok|cancel then closes it: OK checks a merge, promotes the staged
     * rows and hands them to the bill (J11's closed callback), cancel drops them. part=save is the
     * bill's own: a disable row of org add=id added, the disable row=index removed (each with its
     * validator page-cache keys), then the bill saved: its orgs' rows in the all-orgs grid and
     * the boid on its stored rows.
     */
    static Object stagedRows(Map<String, Object> params) {
        View view = billForm(params);
        DynamicObject bill = view.getModel().getDataEntity(true);
        long billId = bill.getLong("id");
        validatorStrings(bill).forEach((key, value) -> view.getPageCache().put(key, (String) value));
        String[] keys = validatorStrings(bill).keySet().toArray(new String[0]);
        StringBuilder text = new StringBuilder("before:").append(cache(view, keys)).append('\n');
        String part = (String) params.get("part");
        if ("save".equals(part)) {
            if (params.containsKey("add")) {
                DynamicObject org = AdminOrgBatchChgHelper.getOrgDyCollectionByIds(BillFormJobs.ids(params.get("add")))[0];
                DynamicObject disableRow = bill.getDynamicObjectCollection("entryentity_disable").addNew();
                disableRow.set("disable_adminorg", org);
                disableRow.set("disable_changetype", BillEntryHelperEnum.disableEntry.getChangeTypeId());
                AdminOrgBatchChgHelper.addDisableOrgIdIntoPageCache(org.getLong("boid"), view);
            }
            if (params.containsKey("row")) {
                DynamicObject removed = bill.getDynamicObjectCollection("entryentity_disable").get(row(params));
                view.getModel().deleteEntryRow("entryentity_disable", row(params));
                AdminOrgBatchChgHelper.removeDisableOrgIdIntoPageCache(removed.getLong("disable_adminorg.boid"), view);
            }
            AdminOrgBatchChgHelper.setAdminorgBoIdToEntryEntity(view);
            DynamicObject[] stored = ENTRY_HELPER.loadDynamicObjectArray(new QFilter("billid", "=", billId).and("changetype", ">", 0L).toArray());
            AdminOrgBatchChgHelper.setAdminorgboid(stored);
            ENTRY_HELPER.save(stored);
            bill.getDynamicObjectCollection("entryentity_all").forEach(all -> text.append("entryentity_all ").append(BillFormJobs.row(all)).append('\n'));
            return text.append("after:").append(cache(view, keys));
        }
        List<Long> disabled = BillFormJobs.ids(params.get("disable"));
        List<Long> dropped = BillFormJobs.ids(params.get("drop"));
        for (Long orgId : disabled) {
            DynamicObject disable = ENTRY_HELPER.generateEmptyDynamicObject();
            disable.set("adminorg", ORG_HELPER.loadOne(orgId));
            disable.set("org", bill.get("org"));
            disable.set("changescene", params.get("scene"));
            disable.set("changereason", params.get("reason"));
            AdminOrgBatchChartBaseHelper.buildDisableEntityDy(disable, billId);
        }
        if ("disable".equals(part)) {
            dropped.forEach(orgId -> AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgId));
        } else if (!dropped.isEmpty()) {
            AdminOrgBatchChartBaseHelper.addToDeleteDataList(billId, dropped);
        }
        for (Long orgId : BillFormJobs.ids(params.get("undo"))) {
            AdminOrgBatchChartBaseHelper.deleteTobeAddEntity(billId, Collections.singleton(orgId));
            AdminOrgBatchChartBaseHelper.deleteToDeleteEntity(billId, orgId);
        }
        Set<Long> staged = new LinkedHashSet<>();
        AdminOrgBatchChartBaseHelper.getEntryCol(billId, null, "adminorg,adminorg.name,changetype,mergesplitstatus", Arrays.asList("0", "1"))
                .forEach(row -> {
                    staged.add(row.getLong("adminorg"));
                    text.append("staged ").append(row.getString("adminorg.name")).append(" (").append(row.getLong("adminorg")).append(") change type ")
                            .append(row.getLong("changetype")).append(", status ").append(row.getString("mergesplitstatus"))
                            .append(", to save ").append(AdminOrgBatchChartBaseHelper.getTeBeSaveDataByOrgId(billId, row.getLong("adminorg"), "id") != null)
                            .append(", disabled in the bill ").append(AdminOrgBatchChartBaseHelper.existStopOrg(bill, row.getLong("adminorg"))).append('\n');
                });
        if (!"ok".equals(params.get("answer"))) {
            AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, staged);
            return text.append("cancelled, staged rows left ")
                    .append(AdminOrgBatchChartBaseHelper.getEntryCol(billId, staged, "id", Arrays.asList("0", "1")).size());
        }
        String action = "disable".equals(part) ? "add_orgDisable" : ("merge".equals(part) ? "org_merge" : "org_split");
        Map<String, Object> returned = null;
        if (!"disable".equals(part)) {
            action = params.containsKey("origin") ? action.replace("org_", "edit_") + "_detail" : action;
            returned = BillFormJobs.mergeOrSplit(action, params);
            if ("merge".equals(part)) {
                List<String> errors = AdminOrgBatchChartBaseHelper.checkMergeOrg(bill, new HashSet<>(BillFormJobs.ids(params.get("orgs"))), id(params, "target"),
                        params.containsKey("origin") ? id(params, "origin") : 0L);
                if (!errors.isEmpty()) {
                    return text.append("merge refused: ").append(errors);
                }
            }
        }
        Set<Long> toSave = new HashSet<>();
        Set<Long> toDelete = new HashSet<>();
        AdminOrgBatchChartBaseHelper.dealUnSaveAndDeleteData(billId, toSave, toDelete);
        text.append("promoted ").append(toSave).append(", deleted ").append(toDelete).append('\n');
        AdminOrgBatchBillClosedCallBackService service = new AdminOrgBatchBillClosedCallBackService(view);
        service.setPluginName(PLUGIN);
        if (returned == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(ENTRY_HELPER.generateEmptyDynamicObject().getDynamicObjectType(), null);
            rows.addAll(Arrays.asList(ENTRY_HELPER.loadDynamicObjectArray(new QFilter("billid", "=", billId).and("adminorg", "in", toSave)
                    .and("changetype", "=", BillEntryHelperEnum.disableEntry.getChangeTypeId()).toArray())));
            service.closedCallBack(new ClosedCallBackEvent(action, rows));
            toDelete.removeAll(toSave);
            AdminOrgBatchChartBaseHelper.delAndAddEntry(view, new HashSet<>(), toDelete);
        } else {
            returned.put("toSaveOrgIdSet", new HashSet<>(toSave));
            returned.put("deleteOrgIdSet", new HashSet<>(toDelete));
            service.closedCallBack(new ClosedCallBackEvent(action, returned));
        }
        for (DynamicObject org : AdminOrgBatchChgHelper.getOrgDyCollectionByIds(new ArrayList<>(toDelete))) {
            AdminOrgBatchChgHelper.removeDisableOrgIdIntoPageCache(org.getLong("boid"), view);
        }
        for (DynamicObject org : AdminOrgBatchChgHelper.getOrgDyCollectionByIds(disabled)) {
            AdminOrgBatchChgHelper.addDisableOrgIdIntoPageCache(org.getLong("boid"), view);
        }
        return text.append(BillFormJobs.grids(view)).append(view.getShown().isEmpty() ? "" : "\n" + shown(view))
                .append("\nafter:").append(cache(view, keys));
    }

    /**
     * J34: the bill's validators that J13's checks do not call, run on the stored rows of bill=id
     * as an operation validator would: a cycle through the rows' new parents and the stored
     * structure, a cycle through the rows' cooperation orgs and the stored cooperation relations
     * (and those of other bills' rows), names repeated under one parent in a language, orgs that
     * are disabled now, and the versions the rows' orgs start from.
     */
    static Object validators(Map<String, Object> params) {
        DynamicObject bill = BILL_HELPER.loadOne(id(params, "bill"));
        Date effdt = bill.getDate("effdt");
        Date maxDate = HRDateTimeUtils.getSysMaxDate();
        List<DynamicObject> rows = Arrays.asList(ENTRY_HELPER.loadDynamicObjectArray(
                new QFilter("billid", "=", bill.getLong("id")).and("changetype", ">", 0L).toArray()));
        StringBuilder text = new StringBuilder();
        Map<Long, List<StructCycleOrgBean>> structure = new HashMap<>();
        List<StructCycleOrgBean> billParents = new ArrayList<>();
        Set<Long> structOrgs = new HashSet<>();
        for (DynamicObject row : rows) {
            if (row.getLong("changetype.id") == BillEntryHelperEnum.parentEntry.getChangeTypeId()) {
                StructCycleOrgBean parent = new StructCycleOrgBean();
                parent.setOrgId(row.getLong("adminorg.boid"));
                parent.setParentId(row.getLong("parentorg.boid"));
                parent.setStructproject(AdminOrgConstants.ADMINORG_STRUCT);
                parent.setBsed(effdt);
                parent.setBsled(maxDate);
                parent.setBillNo(bill.getString("billno"));
                billParents.add(parent);
                structure.computeIfAbsent(parent.getOrgId(), org -> new ArrayList<>()).add(parent);
                structOrgs.add(parent.getOrgId());
                structOrgs.add(parent.getParentId());
            }
        }
        List<StructCycleOrgBean> stored = OrgBatchBillCheckHelper.queryStructAdminOrgColl(structOrgs, effdt);
        text.append("stored structure ").append(stored.stream().map(edge -> edge.getOrgId() + "->" + edge.getParentId()).collect(Collectors.toList()));
        Set<Long> reparented = new HashSet<>(structure.keySet());
        stored.stream().filter(edge -> !reparented.contains(edge.getOrgId()))
                .forEach(edge -> structure.computeIfAbsent(edge.getOrgId(), org -> new ArrayList<>()).add(edge));
        for (StructCycleOrgBean parent : billParents) {
            Deque<StructCycleOrgBean> cycle = OrgBatchBillCheckHelper.containsStructCycle(parent, structure, true);
            text.append("\nstructure cycle of ").append(parent.getOrgId()).append(": ").append(cycle == null ? "none"
                    : cycle.stream().map(edge -> edge.getOrgId() + "->" + edge.getParentId() + (edge.getBillNo() == null ? "" : " in " + edge.getBillNo()))
                    .collect(Collectors.toList()));
        }
        List<DynamicObject> withCoops = rows.stream().filter(row -> !row.getDynamicObjectCollection("cooprelentryentity").isEmpty()).collect(Collectors.toList());
        List<DynamicObject> others = rows.stream().filter(row -> !withCoops.contains(row)).collect(Collectors.toList());
        List<Long> coopTypes = withCoops.stream().flatMap(row -> row.getDynamicObjectCollection("cooprelentryentity").stream())
                .map(coop -> coop.getLong("coopreltype.id")).distinct().collect(Collectors.toList());
        DynamicObject[] effective = OrgBatchValidateHelper.queryEffectiveData(OrgBatchValidateHelper.ORGTEAMCOOPREL_HELPER, coopTypes, maxDate, effdt);
        List<DynamicObject> inProgress = Arrays.asList(ENTRY_HELPER.loadDynamicObjectArray(new QFilter("billid", "!=", bill.getLong("id"))
                .and("changetype", ">", 0L).toArray()));
        Map<Long, Date> effdtMap = new HashMap<>();
        inProgress.forEach(row -> row.getDynamicObjectCollection("cooprelentryentity").forEach(coop -> effdtMap.put(coop.getLong("id"),
                BILL_HELPER.loadOne(row.getLong("billid")).getDate("effdt"))));
        List<Long> disabledInBill = rows.stream().filter(row -> row.getLong("changetype.id") == BillEntryHelperEnum.disableEntry.getChangeTypeId())
                .map(row -> row.getLong("adminorg.boid")).collect(Collectors.toList());
        text.append("\ncooperation cycles ").append(OrgBatchValidateHelper.checkCollaborationCycle(withCoops, others, effdt, disabledInBill, false,
                effective, inProgress, effdtMap).stream().map(cycle -> cycle.stream().map(edge -> edge.getCheckTarget().getLong("boid") + "->"
                + edge.getParent().getLong("boid") + " (" + edge.getDataSource() + ")").collect(Collectors.toList())).collect(Collectors.toList()));
        Map<String, List<DynamicObject>> names = new LinkedHashMap<>();
        List<Long> named = Arrays.asList(BillEntryHelperEnum.addEntry.getChangeTypeId(), BillEntryHelperEnum.parentEntry.getChangeTypeId(),
                BillEntryHelperEnum.infoEntry.getChangeTypeId());
        rows.stream().filter(row -> named.contains(row.getLong("changetype.id"))).forEach(row -> OrgBatchBillCheckHelper.assembleMultiNameComboKey(row).forEach(key -> names.computeIfAbsent(key, name -> new ArrayList<>()).add(row)));
        Map<String, String> languages = OrgBatchBillCheckHelper.assembleMultiName();
        Map<String, String> grids = OrgBatchBillCheckHelper.assembleMultiEntryName();
        names.forEach((key, sameName) -> {
            if (sameName.size() > 1) {
                String[] parts = key.split("#");
                text.append("\nname ").append(parts[2]).append(" (").append(languages.entrySet().stream().filter(language -> language.getKey()
                        .equalsIgnoreCase(parts[1])).map(Map.Entry::getValue).findFirst().orElse(parts[1])).append(") repeated under ").append(parts[0])
                        .append(" in ").append(sameName.stream().map(row -> grids.get(BillEntryHelperEnum.getEntryNameByPrefix(
                                BillEntryHelperEnum.getPrefixByChangeTypeId(row.getLong("changetype.id"))))).collect(Collectors.toList()));
            }
        });
        Set<Long> boids = rows.stream().map(row -> row.getLong("adminorg.boid")).collect(Collectors.toSet());
        text.append("\ndisabled now ").append(OrgBatchBillCheckHelper.queryCurrentDisableOrgIdSet(boids));
        return text.append("\nversions start ").append(new TreeMap<>(OrgBatchBillCheckHelper.getOrgIdBsedMapBasInfo(
                rows.stream().map(row -> row.getLong("adminorg.id")).collect(Collectors.toSet()))).entrySet().stream()
                .map(start -> start.getKey() + " " + HRDateTimeUtils.formatDate(start.getValue())).collect(Collectors.toList()));
    }

    /** The bill form (bill=id) opened in its app, whose rights it checks. */
    private static View billForm(Map<String, Object> params) {
        View view = BillFormJobs.open(params, false);
        view.getFormShowParameter().setCheckRightAppId("homs");
        return view;
    }

    /** The orgs the bill adds. */
    private static Set<Long> newOrgs(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity_add").stream().map(row -> row.getLong("add_adminorg")).collect(Collectors.toSet());
    }

    /** The bill's validator strings, as its pages pass them on. */
    static Map<String, Object> validatorStrings(DynamicObject bill) {
        Map<String, Object> strings = new LinkedHashMap<>();
        strings.put("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", AdminOrgBatchChgHelper.getThisBillAllValidateDataStr(bill));
        strings.put("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillDisableOrgIdsStr(bill));
        strings.put("OP_VALIDATOR_BILL_ORG_PARENT_TOBE_DISABLE_KEY", AdminOrgBatchChgHelper.getThisBillToBeDisableOrgIdsStr(bill));
        strings.put("OP_VALIDATOR_BILL_ORG_NEW_ORG_NUMBERS_KEY", AdminOrgBatchChgHelper.getThisBillOrgNumbersStr(bill));
        return strings;
    }

    private static String node(OrgCubeTreeNode node) {
        return node.getText() + " (" + node.getId() + ")" + (node.getChangeType() == null || node.getChangeType().isEmpty() ? "" : " " + node.getChangeType())
                + (node.getOldName() == null || node.getOldName().isEmpty() ? "" : ", was " + node.getOldName());
    }

    /** The page the bill view opened last, as the form engine opens it: its show parameter's status (a new page where none) and custom params, the bill view its parent. */
    private static View childPage(View billView) {
        FormShowParameter opened = (FormShowParameter) billView.getShown().get(billView.getShown().size() - 1);
        View page = new View().setParentView(billView);
        page.getFormShowParameter().setFormId(opened.getFormId());
        page.setStatus(opened.getStatus() == null ? OperationStatus.ADDNEW : opened.getStatus());
        page.getFormShowParameter().getCustomParams().putAll(opened.getCustomParams());
        return page;
    }

    /** What the view showed, a form by its id, status, key, callback and custom params (long texts cut). */
    static String shown(View view) {
        return view.getShown().stream().map(shown -> {
            if (!(shown instanceof FormShowParameter)) {
                return "shown " + shown;
            }
            FormShowParameter form = (FormShowParameter) shown;
            Map<String, Object> custom = new LinkedHashMap<>();
            form.getCustomParams().forEach((key, value) -> {
                String printed = value instanceof OrgBatchCheckCacheModel ? "check cache of bill " + ((OrgBatchCheckCacheModel) value).getCurrentBillId()
                        + ", disabled " + ((OrgBatchCheckCacheModel) value).getOwnDisableOrgIdMap()
                        : value instanceof Collection ? JSON.toJSONString(value)
                        : value instanceof Date ? HRDateTimeUtils.formatDate((Date) value) : String.valueOf(value);
                custom.put(key, printed.length() > 90 ? printed.substring(0, 90) + "..." : printed);
            });
            return "shown form" + (form.getFormId() == null ? "" : " " + form.getFormId()) + (form.getStatus() == null ? "" : " " + form.getStatus())
                    + (form instanceof BillShowParameter && ((BillShowParameter) form).getPkId() != null ? " pk " + ((BillShowParameter) form).getPkId() : "")
                    + (form.getCloseCallBack() == null ? "" : " back to " + form.getCloseCallBack().getActionId())
                    + (form.getCaption() == null ? "" : " \"" + form.getCaption() + "\"") + " " + custom;
        }).collect(Collectors.joining("\n"));
    }

    /** The values of the page cache's keys. */
    static String cache(View view, String... keys) {
        return Arrays.stream(keys).map(key -> "\npage cache " + key + " " + view.getPageCache().get(key)).collect(Collectors.joining());
    }

    private static Long id(Map<String, Object> params, String name) {
        return Long.valueOf((String) params.get(name));
    }

    private static int row(Map<String, Object> params) {
        return Integer.parseInt((String) params.getOrDefault("row", "0"));
    }
}
