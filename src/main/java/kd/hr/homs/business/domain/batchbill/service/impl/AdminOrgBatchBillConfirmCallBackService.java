/*
 * Handles the answers to confirmation boxes on the batch administrative-organization change bill
 * form, choosing what to do by the box's callback id. confirmCallBack is the single entry point.
 * It matches the id against row deletion, toolbar deletion, bill closing, organization-type,
 * adjustment-undo and merge/split target prompts. Each branch edits the form model, deletes rows
 * of homs_batchorgentity through HRBaseServiceHelper, and refreshes tab captions and full names.
 * The page cache carries values from the prompt to this callback, such as the focused row, the
 * previous organization and the rows to undo, while the change-organization and disable-save
 * handlers run at the end of every callback and check the id themselves.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.utils.ISVUtils;

/**
 * Form-side service built on one view; every method reads and writes through getView() and
 * getModel(), so it must be created for the form whose box was answered.
 */
public class AdminOrgBatchBillConfirmCallBackService extends AdminOrgBatchBillBaseService {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgBatchBillConfirmCallBackService.class);

    /**
     * 允许禁用按钮key map
     */
    private static final Map<String, String> ALLOW_DISABLE_OPERATE_MAP = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            // Maps a callback id to the operation key invoked after the user answers Yes;
            // disableOrgConfirm consults it, so adding an entry here makes that prompt trigger the
            // mapped operation.
            put("allowDisableSaveWithPerson", "save");
        }
    });

    public AdminOrgBatchBillConfirmCallBackService(IFormView view) {
        super(view);
    }

    /**
     * Dispatches on the callback id. Most branches return once handled. The close branch, the undo
     * branch and the merge/split rollback fall through, which does nothing more because the later
     * checks and the two trailing handlers each match only their own ids.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        // 【控制行删除确认框回调】
        if (callBackId.startsWith("del_row_")) {
            if (event.getResult() == MessageBoxResult.Cancel) {
                return;
            }
            // The prefix "del_row_" is 8 characters, so "del_row_merge" gives "merge" and the grid
            // "entryentity_merge".
            String postFix = callBackId.substring(8);
            String entryEntityName = this.spliceTwoStringByUnderLine("entryentity", postFix);
            EntryGrid strategyEntryGrid = this.getView().getControl(entryEntityName);
            // The row deleted is the grid's focused row, so the box must be raised for the row
            // that still has focus.
            int row = strategyEntryGrid.getEntryState().getFocusRow();
            DynamicObject entryEntityDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryEntityName).get(row);
            Object value = this.getModel().getValue("id");
            QFilter idQFilter = null;
            // Deletes are narrowed to this bill only when the id field holds a non-zero Long;
            // otherwise the merge/split filters match on the origin organization alone.
            if (value instanceof Long && (Long) value != 0) {
                idQFilter = new QFilter("billid", "=", (Long) value);
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
            // Merge and split rows are stored under the origin organization rather than the entry
            // id, so those rows are removed by filter; a row of any other grid is deleted by its
            // own id.
            if ("del_row_merge".equals(callBackId)) {
                QFilter qFilter = new QFilter("aftermergeorgid", "=", entryEntityDyn.getLong("merge_origin_id"));
                hrBaseServiceHelper.deleteByFilter(new QFilter[]{idQFilter == null ? qFilter : qFilter.and(idQFilter)});
            } else if ("del_row_split".equals(callBackId)) {
                QFilter qFilter = new QFilter("beforesplitorgid", "=", entryEntityDyn.getLong("split_origin_id"));
                hrBaseServiceHelper.deleteByFilter(new QFilter[]{idQFilter == null ? qFilter : qFilter.and(idQFilter)});
            } else {
                Long addDyId = entryEntityDyn.getLong("id");
                hrBaseServiceHelper.deleteOne(addDyId);
            }
            // The stored rows are deleted first, then the model row; the row object read above is
            // still used afterwards to read add_adminorg.
            this.getModel().deleteEntryRow(entryEntityName, row);
            AdminOrgBatchChgHelper.setTabPageTextAndVisible(postFix, this.getView());
            // Only new-organization rows own a master number; it is released and the organization
            // is removed from any merge or split row that used it as a target.
            if (entryEntityName.equals("entryentity_add")) {
                Long orgId = entryEntityDyn.getLong("add_adminorg");
                List<Long> orgIds = Lists.newArrayListWithCapacity(1);
                orgIds.add(orgId);
                AdminOrgBatchChgHelper.delAddMaster(orgIds);
                // 清除合并拆分关联的目标组织
                AdminOrgBatchChartBaseHelper.removeSplitAndMergeTargetOrg(this.getView(), new HashSet<>(orgIds));
            }
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("删除成功", "AdminorgBatchBillPlugin_19", "odc-homs-formplugin",
                            new Object[0]));
            AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
            return;
        }
        // 【工具栏删除按钮回调】
        if ("del_rows".equals(callBackId)) {
            if (event.getResult() == MessageBoxResult.Cancel) {
                return;
            }
            String currentTab = this.getView().<Tab>getControl("tabapentry").getCurrentTab();
            // The current tab key is cut at its first underscore, so a key "x_add" yields the
            // prefix "add", which BillEntryHelperEnum maps to the grid name.
            int index = currentTab.indexOf('_');
            String prefix = currentTab.substring(index + 1);
            String entryName = BillEntryHelperEnum.getEntryNameByPrefix(prefix);
            EntryGrid coopRelEntryGrid = this.getView().getControl(entryName);
            int[] selectRows = coopRelEntryGrid.getSelectRows();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
            List<Long> entryIdList = Lists.newArrayListWithExpectedSize(selectRows.length);
            if ("add".equals(prefix)) {
                // 有下层组织的新增组织不允许删除
                List<Long> orgIds = Lists.newArrayListWithExpectedSize(selectRows.length);
                // Returns only the selected rows whose organizations have no child in this bill,
                // after showing an error for the others; an empty array means nothing is deleted
                // at all.
                int[] deleteRows = this.validateHasChildOrgAndDelete();
                if (deleteRows.length == 0) {
                    // 要删除的新增组织，都有下层组织，故不删除
                    return;
                }
                for (int row : deleteRows) {
                    // Ids are read before deleteEntryRows because deleting shifts the row indexes.
                    entryIdList.add(((DynamicObject) this.getModel().getEntryEntity(entryName).get(row)).getLong("id"));
                    orgIds.add(((DynamicObject) this.getModel().getEntryEntity(entryName).get(row)).getLong("add_adminorg"));
                }
                this.getModel().deleteEntryRows(entryName, deleteRows);
                AdminOrgBatchChgHelper.delAddMaster(orgIds);
                // 清除合并拆分关联的目标组织
                AdminOrgBatchChartBaseHelper.removeSplitAndMergeTargetOrg(this.getView(), new HashSet<>(orgIds));
            } else if ("merge".equals(prefix) || "split".equals(prefix)) {
                // 合并拆分时，要使用hrBaseServiceHelper删除的是被合并拆分的组织，而非当前实体id
                List<DynamicObject> mergeEntry = Lists.newArrayListWithExpectedSize(16);
                for (int rowIndex : selectRows) {
                    mergeEntry.add(this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).get(rowIndex));
                }
                Object value = this.getModel().getValue("id");
                QFilter idQFilter = null;
                if (value instanceof Long && (Long) value != 0) {
                    idQFilter = new QFilter("billid", "=", (Long) value);
                }
                QFilter qFilter = null;
                // Each selected row adds one equality on its origin organization, joined with OR;
                // two merge rows with origins 11 and 12 give aftermergeorgid = 11 or
                // aftermergeorgid = 12, and the bill filter is passed as a separate array element
                // next to it.
                for (DynamicObject dyn : mergeEntry) {
                    if (qFilter == null) {
                        qFilter = new QFilter("merge".equals(prefix) ? "aftermergeorgid" : "beforesplitorgid", "=",
                                dyn.getLong("merge".equals(prefix) ? "merge_origin_id" : "split_origin_id"));
                    } else {
                        qFilter.or(new QFilter("merge".equals(prefix) ? "aftermergeorgid" : "beforesplitorgid", "=",
                                dyn.getLong("merge".equals(prefix) ? "merge_origin_id" : "split_origin_id")));
                    }
                }
                hrBaseServiceHelper.deleteByFilter(idQFilter != null ? new QFilter[]{qFilter, idQFilter} : new QFilter[]{qFilter});
                this.getModel().deleteEntryRows(entryName, selectRows);
            } else {
                entryIdList = Arrays.stream(selectRows).mapToObj(
                        row -> this.getModel().getEntryEntity(entryName).get(row).getLong("id")).collect(Collectors.toList());
                this.getModel().deleteEntryRows(entryName, selectRows);
            }
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("删除成功", "AdminorgBatchBillPlugin_19", "odc-homs-formplugin",
                            new Object[0]));
            // For merge and split the id list stays empty, so this delete only acts for the add
            // branch and the other grids; merge/split rows were already removed by filter.
            hrBaseServiceHelper.delete(entryIdList.toArray(new Long[0]));
            AdminOrgBatchChgHelper.setTabPageTextAndVisible(prefix, this.getView());
            AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
            return;
        }
        // 【关闭单据回调】
        if ("close_bill".equals(callBackId) || "del_unit_org".equals(callBackId)) {
            // 【控制取消关闭组织变更单回调】
            if ("close_bill".equals(callBackId) && event.getResult() == MessageBoxResult.Cancel) {
                return;
            }
            // 【控制取消删除主单位回调，并还原原主单位】
            if ("del_unit_org".equals(callBackId) && event.getResult() == MessageBoxResult.Cancel) {
                // The custom value has two parts split on "@", the second being the previous org
                // value; the text "null" means there is nothing to restore.
                String customVaule = event.getCustomVaule();
                String[] split = customVaule.split("@");
                String oldValue = split[1];
                if (!"null".equals(oldValue)) {
                    // The old org is written back between beginInit and endInit, the same bracket
                    // this class uses wherever it puts a previous value back.
                    this.getModel().beginInit();
                    this.getModel().setValue("org", oldValue);
                    this.getView().updateView("org");
                    this.getModel().endInit();
                }
                return;
            }
            // 引入引出信息清空
            if ("0".equals(this.getView().getPageCache().get("isList"))) {
                AdminOrgMagicHelper.returnToList(this.getView());
            }
            // 【确认关闭组织变更单回调】：清空单据上的分录并删除新增组织数据
            this.getModel().deleteEntryData("entryentity_add");
            this.getModel().deleteEntryData("entryentity_info");
            this.getModel().deleteEntryData("entryentity_parent");
            this.getModel().deleteEntryData("entryentity_disable");
            this.getModel().deleteEntryData("entryentity_merge");
            this.getModel().deleteEntryData("entryentity_split");
            // Closing and main-unit deletion both clear the six grids and then remove every
            // stored entry of this bill.
            long billId = this.getModel().getDataEntity().getLong("id");
            HRBaseServiceHelper orgChgBillEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
            QFilter billIdFilter = new QFilter("billid", "=", billId);
            // The entries are read before deleteByFilter so the ids of added organizations are
            // still available for releasing their master numbers.
            DynamicObject[] orgChgBillEntryDynArr = orgChgBillEntryHelper.query("id, number, changetype,adminorg", new QFilter[]{billIdFilter});
            orgChgBillEntryHelper.deleteByFilter(new QFilter[]{billIdFilter});
            List<Long> addOrgIdList = Arrays.stream(orgChgBillEntryDynArr)
                    .filter(dyn -> dyn.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_ADD)
                    .map(dyn -> dyn.getLong("adminorg.id")).collect(Collectors.toList());
            // 删除新增编码
            AdminOrgBatchChgHelper.delAddMaster(addOrgIdList);
            // Deleting the main unit clears the bill's data like closing does but leaves the form
            // open.
            if ("del_unit_org".equals(callBackId)) {
                // 删除主单位时不关闭单据
                return;
            }
            // 关闭标识
            this.getView().getPageCache().put("isCancelOver", "true");
            this.getView().invokeOperation("close");
        }

        // 【联动是否外部组织】
        if ("adminOrgType".equals(callBackId)) {
            // Yes keeps the new type and only refreshes full names; any other answer writes back
            // the previous type.
            if (event.getResult() == MessageBoxResult.Yes) {
                AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
                return;
            }
            // The custom value is split on "#": element 0 is the previous organization type id,
            // loaded again from haos_adminorgtype, and element 2 is the grid tag, giving the grid
            // "entryentity_<tag>" and the field "<tag>_adminorgtype".
            String[] customValue = event.getCustomVaule().split("#");
            String tag = customValue[2];
            EntryGrid strategyEntryGrid = this.getView().getControl("entryentity_" + tag);
            int row = strategyEntryGrid.getEntryState().getFocusRow();
            DynamicObject entryEntityDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + tag).get(row);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
            entryEntityDyn.set(tag + "_" + "adminorgtype", helper.queryOne(customValue[0]));
            this.getView().updateView("entryentity_" + tag);
            return;
        }

        // 【控制调整单信息变化回调】
        if ("undo_adjustment".equals(callBackId) && MessageBoxResult.Yes.getValue() == event.getResult().getValue()) {
            IPageCache pageCache = this.getView().getPageCache();
            // 先撤回调整的合并拆分分录行信息（只清空相关字段）
            String mergeSplitOrgId = pageCache.get("undo_adjustment_merge_split");
            // The cached ids are a JSON array; a missing or empty list skips the merge/split undo.
            List<Long> mergeSplitOrgIdList = JSONObject.parseArray(mergeSplitOrgId, Long.class);
            if (!CollectionUtils.isEmpty(mergeSplitOrgIdList)) {
                // 构造合并和拆分两个参数
                List<String> prefixList = Arrays.asList("merge", "split");
                prefixList.forEach(prefix -> {
                    this.undoMergeSplit(mergeSplitOrgIdList, prefix);
                });
            }
            // 先撤回调整的新增组织列表以及组织变更列表中的新增数据
            String adjustmentAdd = pageCache.get("undo_adjustment_add_id");
            List<Long> addIdList = JSONObject.parseArray(adjustmentAdd, Long.class);
            String adjustmentChange = pageCache.get("undo_adjustment_change_id");
            List<Long> changeIds = JSONObject.parseArray(adjustmentChange, Long.class);
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
            // 在新事务中删除调整数据，异常时回滚
            TXHandle txHandle = TX.requiresNew();
            try {
                if (!CollectionUtils.isEmpty(addIdList)) {
                    LOGGER.info(String.format("==UNDO_ADJUSTMENT==addNumberList:%s", addIdList));
                    AdminOrgBatchChgHelper.delAddMaster(addIdList);
                }
                if (!CollectionUtils.isEmpty(changeIds)) {
                    LOGGER.info(String.format("==UNDO_ADJUSTMENT==changeIds:%s", changeIds));
                    hrBaseServiceHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", changeIds)});
                }
            } catch (Exception e) {
                LOGGER.error(e);
                txHandle.markRollback();
                String message = String.format(ResManager
                                .loadKDString("当前功能出现数据库事务异常，请稍后再试；异常traceId：%1$s。",
                                        "AdminOrgBatchBillConfirmCallBackService_1", "odc-homs-business", new Object[0]),
                        TraceIdUtil.getCurrentTraceIdString());
                throw new KDBizException(new ErrorCode("confirmCallBack", message));
            } finally {
                txHandle.close();
            }
            // 清除调整行信息
            this.deleteEntryRows(pageCache);
            // 刷新引入组织列表
            AdminOrgMagicHelper.refreshOrgCubeView(this.getView(), callBackId, "update");
            // 切换页签
            AdminOrgBatchChgHelper.setTabPageTextAndVisible("add", this.getView());
            AdminOrgBatchChgHelper.activeHasDataEntryAfterDelete("add", this.getView());
        }
        // 【控制单据本身合并，拆分时，目标组织回调】
        if (("to_merge_org".equals(callBackId) || "merge_target_org".equals(callBackId)
                || "split_target_org".equals(callBackId) || "to_split_org".equals(callBackId))
                && event.getResult() != MessageBoxResult.Yes) {
            // Any answer but Yes puts the previous target organizations back from the box's custom
            // value.
            this.rollBackOrgToMergeOrSplit(callBackId, event);
        }

        // 变更组织
        this.changeOrgConfirm(event, callBackId);

        // 禁用控制是否保存按钮
        this.disableOrgConfirm(event, callBackId);
    }

    /**
     * Clears the given organizations from every merge or split row without removing the rows. For
     * "merge" the multi-valued field is to_merge_org and the single one merge_target_org; for
     * "split" they are split_target_org and to_split_org. Multi-valued items match on their
     * fbasedataid id, and the single field is nulled when its id is in the set.
     */
    private void undoMergeSplit(List<Long> mergeSplitOrgIdList, String prefix) {
        Set<Long> mergeSplitOrgIdSet = new HashSet<>(mergeSplitOrgIdList);
        DynamicObjectCollection entities = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix);
        boolean isMerge = HRStringUtils.equals("merge", prefix);
        String mulOrgFiledName = isMerge ? "to_merge_org" : "split_target_org";
        String singleOrgFiledName = isMerge ? "merge_target_org" : "to_split_org";
        for (DynamicObject entry : entities) {
            DynamicObjectCollection orgs = entry.getDynamicObjectCollection(mulOrgFiledName);
            orgs.removeIf(org -> mergeSplitOrgIdSet.contains(org.getDynamicObject("fbasedataid").getLong("id")));
            DynamicObject singleOrg = entry.getDynamicObject(singleOrgFiledName);
            if (singleOrg == null) {
                entry.set(singleOrgFiledName, null);
                continue;
            }
            if (mergeSplitOrgIdSet.contains(singleOrg.getLong("id"))) {
                entry.set(singleOrgFiledName, null);
            }
        }
        // The grid is refreshed so the cleared targets show on screen.
        this.getView().updateView("entryentity_" + prefix);
    }

    /**
     * 禁用控制是否保存按钮
     *
     * @param messageBoxClosedEvent 消息框关闭事件
     * @param callBackId            回调ID
     */
    private void disableOrgConfirm(MessageBoxClosedEvent messageBoxClosedEvent, String callBackId) {
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }

        // The callback id is written to the page cache as "true" before the mapped operation runs,
        // so that operation can see this prompt was accepted; for allowDisableSaveWithPerson the
        // operation is save.
        if (ALLOW_DISABLE_OPERATE_MAP.containsKey(callBackId)) {
            // 设置可以停用组织时有效人员
            this.getView().getPageCache().put(callBackId, "true");
            // 获取对应关联标签按钮
            String callKey = ALLOW_DISABLE_OPERATE_MAP.get(callBackId);
            if (callKey != null) {
                // 执行对应操作
                this.getView().invokeOperation(ALLOW_DISABLE_OPERATE_MAP.get(callBackId));
            }
        }
    }

    /**
     * Decides which selected rows of entryentity_add may be deleted. It gathers the structure
     * numbers of the selected organizations, then the structure long numbers of the parents named
     * in entryentity_parent and of the unselected new organizations. A selected organization whose
     * number occurs inside any of those long numbers is blocked, blocked rows are reported through
     * showOperationResult, and the indexes of the remaining selected rows are returned.
     */
    private int[] validateHasChildOrgAndDelete() {
        EntryGrid strategyEntryGrid = this.getView().getControl("entryentity_add");
        int[] rows = strategyEntryGrid.getSelectRows();
        List<Long> toBeDeleteAdminOrgIdList = Lists.newArrayListWithExpectedSize(rows.length);
        List<DynamicObject> toBeDeleteAdminOrgDynList = Lists.newArrayListWithExpectedSize(rows.length);
        List<Long> otherAdminOrgIdList = Lists.newArrayListWithExpectedSize(rows.length);
        int count = this.getModel().getEntryEntity("entryentity_add").getRowCount();
        List<Integer> rowList = Arrays.stream(rows).boxed().collect(Collectors.toList());
        // Each row's organization goes to the to-be-deleted lists when the row index is in the
        // selection, and to the other list when it is not.
        for (int i = 0; i < count; i++) {
            DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity_add").get(i);
            long adminOrgId = dynamicObject.getLong("add_adminorg");
            if (rowList.contains(i)) {
                toBeDeleteAdminOrgIdList.add(adminOrgId);
                toBeDeleteAdminOrgDynList.add(dynamicObject);
            } else {
                otherAdminOrgIdList.add(adminOrgId);
            }
        }
        // 1.先去管理组织详情中找到要删除组织的长编码
        HRBaseServiceHelper adminDetailHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter toBeDeleteAdminOrgIdFilter = new QFilter("id", "in", toBeDeleteAdminOrgIdList);
        DynamicObject[] toBeDeleteOrgDyns = adminDetailHelper.query("id, structnumber", new QFilter[]{toBeDeleteAdminOrgIdFilter});
        Map<String, Long> structNumber2IdMap = Maps.newHashMapWithExpectedSize(toBeDeleteOrgDyns.length);
        Arrays.stream(toBeDeleteOrgDyns).forEach(dyn -> {
            long id = dyn.getLong("id");
            // The query already filters by these ids; the check keeps the map limited to the
            // selected organizations.
            if (toBeDeleteAdminOrgIdList.contains(id)) {
                structNumber2IdMap.put(dyn.getString("structnumber"), id);
            }
        });
        // 2.再根据其他行和父组织中的组织编码，找到这些组织的架构项目中的长编码
        DynamicObjectCollection parentEntryEntity = this.getModel().getEntryEntity("entryentity_parent");
        // Parent organizations are read from parent_parentorg and turned into their boid for the
        // structure query on adminorg; the unselected new organizations' ids are added as they
        // stand.
        List<Long> parentOrgIdList = parentEntryEntity.stream().map(
                entryEntity -> entryEntity.getLong("parent_parentorg.id")).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", parentOrgIdList);
        DynamicObject[] adminOrgDetailDyns = adminDetailHelper.query("id, boid", new QFilter[]{idFilter});
        Set<Long> parentOrgBoIdList = Arrays.stream(adminOrgDetailDyns).map(dyn -> dyn.getLong("boid")).collect(Collectors.toSet());

        HRBaseServiceHelper adminOrgStructHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        parentOrgBoIdList.addAll(otherAdminOrgIdList);
        QFilter adminOrgIdFilter = new QFilter("adminorg", "in", parentOrgBoIdList);
        // ORG_STRUCT_FILTER narrows the structure rows further, so only long numbers that pass it
        // are compared.
        DynamicObject[] adminOrgStructDyns = adminOrgStructHelper.query("structlongnumber", new QFilter[]{adminOrgIdFilter, StructProjectConstants.ORG_STRUCT_FILTER.get()});
        Set<String> structLongnNumberSet = Arrays.stream(adminOrgStructDyns).map(dyn -> dyn.getString("structlongnumber")).collect(Collectors.toSet());
        // 3.根据步骤1中得到的结构编码，从步骤2中的长编码集合找还有没有符合的，有就说明不能删除，不符合就说明可以删除
        Set<Long> doNotdeleteAdminOrgIdSet = Sets.newHashSetWithExpectedSize(toBeDeleteAdminOrgIdList.size());
        for (Map.Entry<String, Long> stringLongEntry : structNumber2IdMap.entrySet()) {
            String key = stringLongEntry.getKey();
            for (String structLongNumber : structLongnNumberSet) {
                // A plain substring test: structure number "0102" is found in the long number
                // "01020305", so that organization is blocked; it is added once however many long
                // numbers match.
                if (structLongNumber.contains(key)) {
                    doNotdeleteAdminOrgIdSet.add(stringLongEntry.getValue());
                }
            }
        }
        // 4.控制不能删除的行
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        // 总的数量（分子是成功删除的数量）
        operationResult.setBillCount(rows.length);
        for (DynamicObject toBeDeleteAdminOrgDyn : toBeDeleteAdminOrgDynList) {
            long toBeDeleteAdminOrgId = toBeDeleteAdminOrgDyn.getLong("add_adminorg");
            if (doNotdeleteAdminOrgIdSet.contains(toBeDeleteAdminOrgId)) {
                // Each blocked organization gets a fatal-level error naming it by add_name, and
                // the whole result becomes unsuccessful, which triggers the dialog below.
                OperateErrorInfo operateInfo = new OperateErrorInfo("100000", ErrorLevel.Error, toBeDeleteAdminOrgId);
                operateInfo.setErrorLevel(ErrorLevel.FatalError.name());
                operateInfo.setMessage(String.format(Locale.ROOT,
                        ResManager.loadResFormat("%s在本单有下层组织，不允许删除。", "AdminorgBatchBillPlugin_5", "odc-homs-formplugin", new Object[0]),
                        toBeDeleteAdminOrgDyn.getString("add_name")));
                operationResult.setSuccess(false);
                operationResult.addErrorInfo(operateInfo);
            } else {
                operationResult.addSuccessPkId(toBeDeleteAdminOrgId);
            }
        }
        // Nothing is shown when every selected row can be deleted.
        if (!operationResult.isSuccess()) {
            this.getView().showOperationResult(operationResult, ResManager.loadResFormat("删除",
                    "AdminorgBatchBillPlugin_46", "odc-homs-formplugin", new Object[0]));
        }


        // 5.得到可以删除的行索引
        List<Integer> deleteRowIndexList = Lists.newArrayListWithExpectedSize(toBeDeleteAdminOrgDynList.size());
        DynamicObjectCollection addEntryEntity = this.getModel().getEntryEntity("entryentity_add");
        // The grid is scanned again and a row is kept when its organization is among the selected
        // ones and not blocked, so the returned indexes come out in ascending order.
        for (int i = 0; i < addEntryEntity.size(); i++) {
            long adminOrgId = ((DynamicObject) addEntryEntity.get(i)).getLong("add_adminorg");
            if (toBeDeleteAdminOrgIdList.contains(adminOrgId) && !doNotdeleteAdminOrgIdSet.contains(adminOrgId)) {
                deleteRowIndexList.add(i);
            }
        }
        return deleteRowIndexList.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * 分录变更组织的确认回调
     *
     * @param messageBoxClosedEvent 二确关闭动作
     * @param callBackId            回调ID
     **/

    private void changeOrgConfirm(MessageBoxClosedEvent messageBoxClosedEvent, String callBackId) {
        // The prefix "select_org_" is 11 characters, so "select_org_info" gives "info"; the row
        // comes from the "orgRow" cache entry rather than the grid focus.
        if (callBackId.startsWith("select_org_")) {
            String prefix = callBackId.substring(11);
            String prefixLine = prefix + '_';
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghrf7");
            String orgRow = this.getView().getPageCache().get("orgRow");
            int row = Integer.parseInt(orgRow);
            // 未确认时还原原组织
            if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
                DynamicObject entryEntityDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).get(row);
                String orgOld = this.getView().getPageCache().get("orgOld");
                if (HRStringUtils.isNotEmpty(orgOld)) {
                    QFilter filter = new QFilter("id", "=", Long.parseLong(orgOld));
                    DynamicObject org = helper.queryOne("id,name,number", filter.toArray());
                    entryEntityDyn.set(prefixLine + "adminorg", org);
                } else {
                    entryEntityDyn.set(prefixLine + "adminorg", null);
                }
                this.getView().updateView("entryentity_" + prefix);
                return;
            }
            DataEntityPropertyCollection entryEntityInfo = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).getDynamicObjectType().getProperties();
            String isvId = ISVUtils.getIsvId();
            List<String> fieldsList = HRDynamicObjectUtils.getFieldsNameList("haos_adminorghrf7");
            List<String> selectPropList = new ArrayList<>();
            Set<String> toSetValueEntryPropList = new HashSet<>();
            // Matches entry properties to haos_adminorghrf7 fields: "<prefix>_name" maps to
            // "name", and a property starting with the ISV id and ending in "_<prefix>" maps to
            // its name without that suffix. Only properties whose mapped name is a field of
            // haos_adminorghrf7 are selected and later copied.
            for (IDataEntityProperty iDataEntityProperty : entryEntityInfo) {
                String entryPropName = iDataEntityProperty.getName();
                String entryPropNameSub = entryPropName;
                if (entryPropName.startsWith(prefixLine)) {
                    entryPropNameSub = entryPropName.substring(prefixLine.length());
                } else if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_" + prefix)) {
                    entryPropNameSub = entryPropName.substring(0, entryPropName.length() - (prefix.length() + 1));
                }
                if (fieldsList.contains(entryPropNameSub)) {
                    selectPropList.add(entryPropNameSub);
                    toSetValueEntryPropList.add(entryPropName);
                }
            }
            // The organization id is read from the row that getFocusEntry returns for the cached
            // row index.
            DynamicObject entryEntityDyn = AdminOrgBatchChgHelper.getFocusEntry(prefix, this.getView(), row);
            long orgId = entryEntityDyn.getLong(prefixLine + "adminorg.id");
            QFilter filter = new QFilter("id", "=", orgId);
            // Loads only the matched fields, so org.get below finds a value for each property
            // collected above.
            DynamicObject org = helper.loadOne(String.join(",", selectPropList), filter.toArray());
            long entryId = ORM.create().genLongId("homs_batchorgentity");
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            // The same two rules as above turn each entry property back into the field name to
            // read from org.
            for (String entryPropName : toSetValueEntryPropList) {
                String propName;
                if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_" + prefix)) {
                    propName = entryPropName.substring(0, entryPropName.length() - (prefix.length() + 1));
                } else {
                    propName = entryPropName.substring(prefixLine.length());
                }
                entryEntityDyn.set(entryPropName, org.get(propName));
            }
            model.endInit();
            // 重新设置分录id
            entryEntityDyn.set("id", entryId);
            // On the parent grid the org's current parent is kept as the original parent, and the
            // target parent and its name are cleared for the user to choose; other grids take the
            // history record of the current parent as target parent.
            if (HRStringUtils.equals("parent", prefix)) {
                entryEntityDyn.set(prefixLine + "oriparentorg", org.getDynamicObject("parentorg"));
                entryEntityDyn.set(prefixLine + "parentorg", null);
                entryEntityDyn.set(prefixLine + "parentorg_name", null);
            } else {
                // 设置目标上级
                entryEntityDyn.set(prefixLine + "parentorg", AdminOrgBatchChgHelper.getHisDynamicObject(org.getLong("parentorg.id")));
            }
            // 设置目标上级全名称
            IFormView billView = OrgChgUtil.getView(this.getView());
            Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
            long billId = billView.getModel().getDataEntity().getLong("id");
            String orgFullName = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, org.getLong("parentorg.id"), modifyTime, billView);
            entryEntityDyn.set(prefixLine + "oriparentorg_name", orgFullName);
            entryEntityDyn.set(prefixLine + "changereason", null);
            entryEntityDyn.set(prefixLine + "changedescription", null);

            // 拼接变更场景和原因
            this.setChangeSence(prefixLine, entryEntityDyn, row);
            this.getView().updateView("entryentity_" + prefix);
        } else if (callBackId.equals("parent_org") || callBackId.equals("info_org")) {
            // 上级组织和组织信息分录的组织变更回调
            String prefix = callBackId.split("_")[0];
            String entryId = "entryentity_" + prefix;
            EntryGrid entryGrid = this.getView().getControl(entryId);
            int row = entryGrid.getEntryState().getFocusRow();
            // Yes clears the row's base information through AdminOrgFastChgHelper; other answers
            // write back the id cached under "entry_org_value" at the focused row.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                AdminOrgFastChgHelper.cleanOrgBaseInfoForBillEntry(this.getView(), row, callBackId, entryId);
            } else {
                String oldId = this.getView().getPageCache().get("entry_org_value");
                this.getModel().beginInit();
                this.getModel().setValue(callBackId, Long.parseLong(oldId), row);
                this.getModel().endInit();
                this.getView().updateView(callBackId, row);
            }
        }
    }


    /**
     * Picks the change scene for a row. Scenes are loaded for the row's change type with status
     * "C", enable '1' and the base-data filter of the bill's org, leaving out id 1070. Unless
     * exactly one remains, the change reason is disabled at that row and nothing is set; with one
     * scene it is set, its reason is set too when it has exactly one, and the reason field is
     * enabled.
     */
    private void setChangeSence(String prefixLine, DynamicObject entryEntityDyn, int index) {
        Long changeTypeId = entryEntityDyn.getLong(prefixLine + "changetype.id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter changeTyeFilter = new QFilter("orgchangetype.id", "=", changeTypeId);
        QFilter baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", ((DynamicObject) this.getModel().getValue("org")).getLong("id"));
        DynamicObject[] changeSceneDyns = Arrays.stream(serviceHelper.loadDynamicObjectArray(new QFilter[]{statusFilter, enableFilter, changeTyeFilter, baseDataFilter}))
                .filter(dyn -> dyn.getLong("id") != 1070).collect(Collectors.toList()).toArray(new DynamicObject[]{});
        if (changeSceneDyns == null || changeSceneDyns.length != 1) {
            // 禁用变更原因
            this.getView().setEnable(false, index, new String[]{prefixLine + "changereason"});
            return;
        }
        entryEntityDyn.set(prefixLine + "changescene", changeSceneDyns[0]);
        DynamicObjectCollection dynamicObjectCollection = changeSceneDyns[0].getDynamicObjectCollection("changereason");
        if (dynamicObjectCollection.size() == 1) {
            entryEntityDyn.set(prefixLine + "changereason", dynamicObjectCollection.get(0).get("fbasedataid"));
        }
        this.getView().setEnable(true, index, new String[]{prefixLine + "changereason"});
    }

    /**
     * Removes the adjusted rows recorded in the page cache. "undo_adjustment_add_index" holds
     * 1-based row numbers of entryentity_add, so [1, 3] deletes rows 0 and 2.
     * "undo_adjustment_change_scene" holds strings that are routed by their marker to the parent,
     * info and disable grids.
     */
    private void deleteEntryRows(IPageCache pageCache) {
        // 删除调整的新增组织行
        String indexAdd = pageCache.get("undo_adjustment_add_index");
        List<Integer> indexAdds = JSONObject.parseArray(indexAdd, Integer.class);
        if (!CollectionUtils.isEmpty(indexAdds)) {
            int[] indexArray = new int[indexAdds.size()];
            int index = 0;
            for (Integer add : indexAdds) {
                indexArray[index++] = add - 1;
            }
            this.getModel().deleteEntryRows("entryentity_add", indexArray);
            AdminOrgBatchChgHelper.setTabPageTextAndVisible("add", this.getView());
            this.getView().updateView("entryentity_add");
        }
        String indexChange = pageCache.get("undo_adjustment_change_scene");
        List<String> indexChanges = JSONObject.parseArray(indexChange, String.class);
        // 上级组织
        List<String> parent = indexChanges.stream().filter(ch -> ch.contains("1020;")).collect(Collectors.toList());
        // 组织信息
        List<String> info = indexChanges.stream().filter(ch -> ch.contains("1030;")).collect(Collectors.toList());
        // 停用
        List<String> delete = indexChanges.stream().filter(ch -> ch.contains("1040;")).collect(Collectors.toList());
        this.deleteRows(parent, "entryentity_parent", "parent");
        this.deleteRows(info, "entryentity_info", "info");
        this.deleteRows(delete, "entryentity_disable", "disable");
    }

    /**
     * Each string holds a 1-based row number after ";", so "1020;3" deletes row 2. All rows go in
     * one deleteEntryRows call, followed by a caption and grid refresh; an empty list leaves the
     * grid alone.
     */
    private void deleteRows(List<String> parent, String entryName, String opKeyPrefix) {
        if (!CollectionUtils.isEmpty(parent)) {
            int[] indexArray = new int[parent.size()];
            int index = 0;
            for (String pa : parent) {
                String[] split = pa.split(";");
                indexArray[index++] = Integer.parseInt(split[1]) - 1;
            }
            this.getModel().deleteEntryRows(entryName, indexArray);
            AdminOrgBatchChgHelper.setTabPageTextAndVisible(opKeyPrefix, this.getView());
            this.getView().updateView(entryName);
        }
    }

    private String spliceTwoStringByUnderLine(String oneString, String otherString) {
        return oneString + '_' + otherString;
    }


    /**
     * Puts back the targets of a merge or split row after the box was not confirmed. The custom
     * value is split on "#": element 0 holds the old org ids joined by "-", element 2 the grid
     * name and element 3 the row index.
     */
    public void rollBackOrgToMergeOrSplit(String opKey, MessageBoxClosedEvent event) {
        String[] customValue = event.getCustomVaule().split("#");
        if (customValue.length == 0) {
            return;
        }
        int index = Integer.parseInt(customValue[3]);
        DynamicObject entryEntityDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection(customValue[2]).get(index);
        String oldValue = customValue[0];
        String[] orgIdArr = oldValue.split("-");
        // to_merge_org and split_target_org are multi-valued: "101-102" becomes ids 101 and 102,
        // each loaded from haos_adminorghrf7 and wrapped in a new row of the field with
        // fbasedataid set, and that collection replaces the field.
        if (HRStringUtils.equals(opKey, "to_merge_org") || HRStringUtils.equals(opKey, "split_target_org")) {
            Long[] orgIds = new Long[orgIdArr.length];
            for (int i = 0; i < orgIdArr.length; i++) {
                orgIds[i] = Long.valueOf(orgIdArr[i]);
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghrf7");
            DynamicObject[] dynamicObjectArr = helper.query(new QFilter[]{new QFilter("id", "in", orgIds)});
            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
            for (DynamicObject dynamicObject : dynamicObjectArr) {
                DynamicObject orgDy = entryEntityDyn.getDynamicObjectCollection(opKey).addNew();
                orgDy.set("fbasedataid", dynamicObject);
                dynamicObjects.add(orgDy);

            }
            entryEntityDyn.set(opKey, dynamicObjects);
        } else {
            // The single-valued targets take only the first id, loaded from haos_adminorgbatch.
            Long orgId = Long.valueOf(orgIdArr[0]);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgbatch");
            entryEntityDyn.set(opKey, helper.queryOne(orgId));
        }
        this.getView().updateView(customValue[2]);
    }


}
