/*
 * Handles the closed-callback of child forms opened from a batch administrative-organization
 * change bill. The action id of each callback picks which entry grid to update: add, parent, info,
 * disable, merge or split. Returned data is either written onto an existing grid row or collected
 * into a TableValueSetter and inserted in one batch between beginInit and endInit, and then the
 * grid is refreshed. Afterwards the tab texts and visibility are recalculated, and the
 * organization chart is redrawn. The page-cache keys "isList", "addOrgParentChange" and
 * "lastTimeAddEntryId", together with the view's data model, are the state shared across these
 * steps.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.utils.ISVUtils;
import lombok.Getter;
import lombok.Setter;

/**
 * Works on the form view handed to the base service, so one instance serves the callbacks of that
 * view only.
 */
public class AdminOrgBatchBillClosedCallBackService extends AdminOrgBatchBillBaseService {

    @Getter
    @Setter
    private String pluginName;

    public AdminOrgBatchBillClosedCallBackService(IFormView view) {
        super(view);
    }

    /**
     * Routes each callback by its action id; an action id that matches no case falls through to
     * default and changes nothing.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "add_org":
                // Null return data ends handling at once, so the reload, the chart refresh and the
                // "add" re-invocation below all run only when the child form returned something.
                if (this.onlyForView(closedCallBackEvent)) {
                    return;
                }
                // The add grid is rebuilt from persisted rows first, because the full-name update,
                // the enable rules and the tab counts that follow all read the rebuilt rows.
                this.updateAddEntryEntity();
                AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
                this.setFieldEnable("add");
                AdminOrgBatchChgHelper.setTabPageTextAndVisible("add", this.getView());
                AdminOrgBatchChgHelper.activeHasDataEntryAfterDelete("add", this.getView());
                // The chart is refreshed only when the page cache holds "isList" equal to "0"; any
                // other value, including a missing key, skips the refresh.
                if (HRStringUtils.equals("0", this.getView().getPageCache().get("isList"))) {
                    Object returnData = closedCallBackEvent.getReturnData();
                    if (null != returnData) {
                        String addOrgParentChange = this.getView().getPageCache().get("addOrgParentChange");
                        // When the cached "addOrgParentChange" flag is "true", the whole chart is
                        // re-initialized; otherwise only the node whose id the child form returned
                        // in its map is updated.
                        if (HRStringUtils.equals(addOrgParentChange, "true")) {
                            AdminOrgMagicHelper.refreshOrgCubeView(this.getView(), "init", "init");
                        } else if (returnData instanceof Map) {
                            Map<String, String> map = (Map<String, String>) returnData;
                            String id = map.get("id");
                            AdminOrgMagicHelper.refreshPartOfView(this.getView(), Collections.singletonList(Long.valueOf(id)), actionId, "update");
                        }
                    }
                }
                // A non-null "lastTimeAddEntryId" in the page cache makes the view run the "add"
                // operation again straight after the grid refresh.
                if (this.getView().getPageCache().get("lastTimeAddEntryId") != null) {
                    this.getView().invokeOperation("add");
                }
                break;
            case "entryentity_parent":
                // The returned object is merged into the parent grid by id, and the chart is
                // redrawn with the "parent_chg" event when "isList" is "0".
                this.saveReturn(closedCallBackEvent.getReturnData(), actionId);
                if (HRStringUtils.equals("0", this.getView().getPageCache().get("isList"))) {
                    AdminOrgMagicHelper.refreshOrgCubeView(this.getView(), "parent_chg", "update");
                }
                AdminOrgBatchChgHelper.setTabPageTextAndVisible("parent", this.getView());
                break;
            case "entryentity_info":
                this.saveReturn(closedCallBackEvent.getReturnData(), actionId);
                AdminOrgBatchChgHelper.setTabPageTextAndVisible("info", this.getView());
                break;
            case "add_orgDisable":
                this.addOrgDisableEntity(closedCallBackEvent);
                break;
            case "add_orgParent":
                this.updateOrgParentEntity(closedCallBackEvent);
                break;
            case "add_orgInfo":
                if (this.onlyForView(closedCallBackEvent)) {
                    return;
                }
                this.addOrgInfoEntity(closedCallBackEvent);
                break;
            case "org_merge":
                // Each merge and split branch first deletes all unsaved entities of this bill,
                // keyed by the bill id, and only then writes the returned rows.
                AdminOrgBatchChartBaseHelper.deleteAllUnSaveEntity(this.getView().getModel().getDataEntity().getLong("id"));
                this.addOrgMergeEntry(closedCallBackEvent);
                break;
            case "edit_merge_detail":
                AdminOrgBatchChartBaseHelper.deleteAllUnSaveEntity(this.getView().getModel().getDataEntity().getLong("id"));
                this.updateOrgMerEntry(closedCallBackEvent);
                break;
            case "org_split":
                AdminOrgBatchChartBaseHelper.deleteAllUnSaveEntity(this.getView().getModel().getDataEntity().getLong("id"));
                this.addOrgSplitEntry(closedCallBackEvent.getReturnData());
                break;
            case "edit_split_detail":
                AdminOrgBatchChartBaseHelper.deleteAllUnSaveEntity(this.getView().getModel().getDataEntity().getLong("id"));
                this.updateOrgSplitEntry(closedCallBackEvent.getReturnData());
                break;
            default:
                break;
        }
    }

    /**
     * True when the child form closed without returning data, which the add branches treat as a
     * view-only close.
     */
    private boolean onlyForView(ClosedCallBackEvent closedCallBackEvent) {
        return closedCallBackEvent.getReturnData() == null;
    }

    /**
     * Appends one split row from the returned map and then reconciles the other grids through
     * afterConfirmMergeSplit; null return data does nothing.
     */
    private void addOrgSplitEntry(Object returnData) {
        if (returnData == null) {
            return;
        }
        TableValueSetter vs = new TableValueSetter();
        vs.addField("to_split_org");
        vs.addField("split_target_org");
        vs.addField("split_changescene");
        vs.addField("split_changereason");
        vs.addField("split_changedescription");
        vs.addField("split_origin_id");
        // 回调返回的拆分数据
        Map<String, Object> map = (Map<String, Object>) returnData;
        // The returned "split_origin_id" fills both the to-split org column and the origin-id
        // column, so a new row's origin key equals the org being split; for example, origin 100
        // gives to_split_org 100 and split_origin_id 100.
        vs.addRow(new Object[]{
                map.get("split_origin_id"),
                getToMergeOrgRowValue("split_target_org", (List<Long>) map.get("split_target_org")),
                HRDyObjectPropUtil.getId((DynamicObject) map.get("changescene")),
                HRDyObjectPropUtil.getId((DynamicObject) map.get("changereason")),
                map.get("changedescription"),
                map.get("split_origin_id")});
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // This uses the same beginInit, batch insert and endInit bracket as every other batch
        // insert in this class.
        model.batchCreateNewEntryRow("entryentity_split", vs);

        model.endInit();
        this.afterConfirmMergeSplit(map, "split", "org_split");
    }

    /**
     * Edits an existing split row that is located by its origin id; when no row carries the
     * returned origin id, nothing is changed and the reconciliation step is skipped.
     */
    private void updateOrgSplitEntry(Object returnData) {
        if (returnData == null) {
            return;
        }

        // 回调返回的拆分数据
        Map<String, Object> map = (Map<String, Object>) returnData;
        DynamicObjectCollection split = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_split");
        Optional<DynamicObject> editEntryOptional = split.stream()
                .filter(entry -> entry.getLong("split_origin_id") == ((Long) map.get("split_origin_id"))).findFirst();
        if (editEntryOptional.isPresent()) {
            DynamicObject editEntry = editEntryOptional.get();
            DynamicObject toSplitOrg = (DynamicObject) map.get("to_split_org");
            editEntry.set("to_split_org", toSplitOrg);
            editEntry.set("split_target_org", getToMergeOrgRowValue("split_target_org", (List<Long>) map.get("split_target_org")));
            editEntry.set("split_changescene", map.get("changescene"));
            editEntry.set("split_changereason", map.get("changereason"));
            editEntry.set("split_changedescription", map.get("changedescription"));
            // The origin id is reset to the id of the chosen to-split org, so the next edit must
            // look the row up by the new org; for example, changing the org from 100 to 120 makes
            // later edits match 120.
            editEntry.set("split_origin_id", toSplitOrg.get("id"));

            this.afterConfirmMergeSplit(map, "split", "org_split");
        }
    }

    /**
     * Edits an existing merge row located by its merge origin id, compared as text with the
     * returned "originTargetOrg"; no match leaves every grid untouched.
     */
    private void updateOrgMerEntry(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // 回调返回的合并数据
        Map<String, Object> map = (Map<String, Object>) returnData;
        DynamicObjectCollection merge = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_merge");
        Optional<DynamicObject> editEntryOptional = merge.stream()
                .filter(entry -> HRStringUtils.equals(entry.getString("merge_origin_id"), String.valueOf(map.get("originTargetOrg")))).findFirst();
        if (editEntryOptional.isPresent()) {
            DynamicObject editEntry = editEntryOptional.get();

            List<Long> toBeMergeOrgIdList = (List<Long>) map.get("tobemergeorg");
            DynamicObjectCollection collection = getToMergeOrgRowValue("to_merge_org", toBeMergeOrgIdList);
            editEntry.set("to_merge_org", collection);
            editEntry.set("merge_target_org", map.get("targetorg"));
            editEntry.set("merge_changescene", map.get("changescene"));
            editEntry.set("merge_changereason", map.get("changereason"));
            editEntry.set("merge_changedescription", map.get("changedescription"));
            // The origin key follows the new target org; for example, a row found under "200"
            // whose target changes to org 300 is stored with merge_origin_id 300.
            editEntry.set("merge_origin_id", HRDyObjectPropUtil.getId((DynamicObject) map.get("targetorg")));

            this.afterConfirmMergeSplit(map, "merge", "org_merge");
        }
    }

    /**
     * Appends one merge row from the returned map; the orgs to merge become a multi-basedata
     * collection, and the target org id fills both the target column and the origin-id column.
     */
    private void addOrgMergeEntry(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        TableValueSetter vs = new TableValueSetter();
        vs.addField("to_merge_org");
        vs.addField("merge_target_org");
        vs.addField("merge_changescene");
        vs.addField("merge_changereason");
        vs.addField("merge_changedescription");
        vs.addField("merge_origin_id");
        // 回调返回的合并数据
        Map<String, Object> map = (Map<String, Object>) returnData;
        List<Long> toBeMergeOrgIdList = (List<Long>) map.get("tobemergeorg");
        DynamicObjectCollection collection = getToMergeOrgRowValue("to_merge_org", toBeMergeOrgIdList);
        long targetOrgId = HRDyObjectPropUtil.getId((DynamicObject) map.get("targetorg"));
        // The value order must match the six addField calls above, because TableValueSetter pairs
        // values with fields by position.
        vs.addRow(new Object[]{
                collection,
                targetOrgId,
                HRDyObjectPropUtil.getId((DynamicObject) map.get("changescene")),
                HRDyObjectPropUtil.getId((DynamicObject) map.get("changereason")),
                map.get("changedescription"),
                targetOrgId});
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity_merge", vs);
        model.endInit();
        this.afterConfirmMergeSplit(map, "merge", "org_merge");
    }


    /**
     * Runs after any merge or split is confirmed: it applies the returned save and delete org-id
     * sets to the grids inside an init block, refreshes the changed grid and the four others,
     * updates every tab, activates the tab for this entry and, when "isList" is "0",
     * re-initializes the chart with the given event name.
     */
    private void afterConfirmMergeSplit(Map<String, Object> map, String entryName, String eventName) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // 按待保存和待删除的组织id集合更新分录
        AdminOrgBatchChartBaseHelper.delAndAddEntry(this.getView(), (HashSet) map.get("toSaveOrgIdSet"), (HashSet) map.get("deleteOrgIdSet"));
        model.endInit();
        this.getView().updateView("entryentity_" + entryName);
        this.getView().updateView("entryentity_add");
        this.getView().updateView("entryentity_parent");
        this.getView().updateView("entryentity_info");
        this.getView().updateView("entryentity_disable");
        AdminOrgBatchChgHelper.setTabPageTextAndVisible(entryName, this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("add", this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("parent", this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("info", this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("disable", this.getView());
        AdminOrgBatchChgHelper.activeTabByPrefix(entryName, this.getView());
        if (HRStringUtils.equals("0", this.getView().getPageCache().get("isList"))) {
            AdminOrgMagicHelper.refreshOrgCubeView(this.getView(), eventName, "init");
        }
    }

    /**
     * Loads the organizations from "haos_adminorghrf7" whose ids are in the list and wraps each
     * one as an item of the multi-basedata property `name`, set through its "fbasedataid" field.
     * Ids that the query does not find are left out of the result. The cast requires `name` to be
     * a multi-basedata property of the form's entity type.
     */
    private DynamicObjectCollection getToMergeOrgRowValue(String name, List<Long> toBeMergeOrgIdList) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObject[] query = helper.loadDynamicObjectArray(new QFilter("id", "in", toBeMergeOrgIdList).toArray());
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        MulBasedataProp property = (MulBasedataProp) dataEntityType.findProperty(name);
        DynamicObjectType type = property.getDynamicCollectionItemPropertyType();
        for (DynamicObject org : query) {
            DynamicObject object = new DynamicObject(type);
            object.set("fbasedataid", org);
            collection.add(object);
        }
        return collection;
    }

    /**
     * Rebuilds the whole add grid from the persisted add-type rows of this bill. Each grid
     * property is mapped to a stored field name by removing its "add_" prefix, or for ISV
     * properties its "_add" suffix, and only names that the stored entity has are loaded and
     * copied. Parent full names are computed for the bill's modify time.
     */
    private void updateAddEntryEntity() {
        String isvId = ISVUtils.getIsvId();
        DataEntityPropertyCollection entryEntityInfo = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_add").getDynamicObjectType().getProperties();
        List<String> fieldsList = HRDynamicObjectUtils.getFieldsNameList("homs_batchorgentityadd");
        List<String> selectPropList = new ArrayList<>();
        Set<String> toSetValueEntryPropList = new HashSet<>();
        for (IDataEntityProperty iDataEntityProperty : entryEntityInfo) {
            String entryPropName = iDataEntityProperty.getName();
            String entryPropNameSub = entryPropName;
            // The substring drops the four-character "add_" prefix, so "add_number" maps to
            // "number"; the ISV branch drops the four-character "_add" suffix instead.
            if (entryPropName.startsWith("add_")) {
                entryPropNameSub = entryPropName.substring(4);
            } else if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_add")) {
                entryPropNameSub = entryPropName.substring(0, entryPropName.length() - 4);
            }
            // Properties with no matching stored field are neither queried nor set, so they stay
            // empty after the rebuild.
            if (fieldsList.contains(entryPropNameSub)) {
                selectPropList.add(entryPropNameSub);
                toSetValueEntryPropList.add(entryPropName);
            }
        }
        // These two columns are always set even though they are not loaded by name: "id" comes
        // from the stored row and the parent name comes from the full-name lookup.
        toSetValueEntryPropList.add("add_parentorg_name");
        toSetValueEntryPropList.add("id");

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentityadd");
        Long billId = this.getModel().getDataEntity().getLong("id");
        QFilter qFilter = (new QFilter("billid", "=", billId))
                .and(new QFilter("changetype", "=", OrgBatchChgBillConstants.CHANGE_TYPE_ADD));
        // Only the matched fields are read, filtered by this bill id and the add change type, and
        // sorted by ascending sequence so the grid keeps that order.
        DynamicObject[] addOrgDyArr = hrBaseServiceHelper.load(String.join(",", selectPropList), qFilter.toArray(), "sequence asc");
        Set<Long> parentIds = new HashSet<>();
        // Rows without a parent organization are skipped, so they add no id to the full-name
        // lookup.
        for (int i = 0; i < addOrgDyArr.length; i++) {
            if (addOrgDyArr[i].getDynamicObject("parentorg") != null) {
                parentIds.add(HRDyObjectPropUtil.getIdLongObject(addOrgDyArr[i].getDynamicObject("parentorg")));
            }
        }
        // 获取上级组织全称
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        Map<Long, String> batchOrgFullNameMap = AdminOrgBatchChgHelper
                .getThisBillOrgFullName(billId, parentIds, modifyTime, billView);

        // The existing rows are deleted and then recreated from storage, so any grid value that is
        // not persisted is replaced by the stored one.
        this.getModel().deleteEntryData("entryentity_add");

        TableValueSetter vs = new TableValueSetter();
        // Fields and row values are both produced by iterating the same HashSet; because the set
        // is not changed between the two loops, each value lands in its own column.
        toSetValueEntryPropList.forEach(vs::addField);
        for (DynamicObject addOrgDy : addOrgDyArr) {
            List<Object> values = Lists.newArrayListWithCapacity(16);
            for (String entryPropName : toSetValueEntryPropList) {
                if (entryPropName.equals("id")) {
                    values.add(addOrgDy.getLong("id"));
                    continue;
                }
                if (entryPropName.equals("add_parentorg_name")) {
                    // The parent full name is read from the lookup map using the parent org's id
                    // as the key.
                    values.add(batchOrgFullNameMap.get(HRDyObjectPropUtil.getIdLongObject(addOrgDy.getDynamicObject("parentorg"))));
                    continue;
                }
                String propName = entryPropName;
                if (entryPropName.startsWith("add_")) {
                    propName = entryPropName.substring(4);
                } else if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_add")) {
                    propName = entryPropName.substring(0, entryPropName.length() - 4);
                }
                // Basedata values are reduced to their id before they are inserted; all other
                // values are copied as they are.
                if (addOrgDy.get(propName) instanceof DynamicObject) {
                    values.add(((DynamicObject) addOrgDy.get(propName)).getLong("id"));
                    continue;
                }
                values.add(addOrgDy.get(propName));
            }
            vs.addRow(values.toArray());
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity_add", vs);
        model.endInit();
        this.getView().updateView("entryentity_add");
    }
    /**
     * For every row of the grid mapped from the prefix, disables the change-reason cell when the
     * change scene is empty; it never re-enables a cell.
     */
    private void setFieldEnable(String prefix) {
        String entryName = BillEntryHelperEnum.getEntryNameByPrefix(prefix);
        DynamicObjectCollection entryEntityColl = this.getModel().getEntryEntity(entryName);
        for (int i = 0; i < entryEntityColl.size(); i++) {
            String changeSceneFieldName = prefix + "_changescene";
            Object changeScene = ((DynamicObject) entryEntityColl.get(i)).get(changeSceneFieldName);
            if (Objects.isNull(changeScene)) {
                String changeReasonFieldName = prefix + "_changereason";
                this.getView().setEnable(Boolean.FALSE, i, new String[]{changeReasonFieldName});
            }
        }
    }


    /**
     * Joins two strings with an underscore, so "entryentity" and "parent" give
     * "entryentity_parent".
     */
    private String spliceTwoStringByUnderLine(String oneString, String otherString) {
        return oneString + "_" + otherString;
    }

    /**
     * Batch-inserts the prepared rows into the grid named "entryentity_" plus the prefix and then
     * refreshes that grid.
     */
    private void batchCreateNewEntryRow(TableValueSetter tableValueSetter, String prefix) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 设置值
        model.beginInit();
        model.batchCreateNewEntryRow(spliceTwoStringByUnderLine("entryentity", prefix), tableValueSetter);
        model.endInit();
        this.getView().updateView(spliceTwoStringByUnderLine("entryentity", prefix));
    }

    /**
     * Merges one returned DynamicObject into the grid `entryEntityInfo` by id: an existing row has
     * its matching properties overwritten, and a missing row is appended. Any other data type
     * skips this step, but the full-name update at the end runs in every case.
     */
    private void saveReturn(Object data, String entryEntityInfo) {
        String isvId = ISVUtils.getIsvId();

        if (data instanceof DynamicObject) {
            DynamicObject returnData = (DynamicObject) data;
            //界面视图;
            DynamicObjectCollection info = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection(entryEntityInfo);
            //用于在ReturnData里,获取对应的属性
            String prefix = entryEntityInfo.substring("entryentity_".length());
            //获取分录所有属性的名称
            DataEntityPropertyCollection properties = info.getDynamicObjectType().getProperties();
            //过滤其中无需赋值的属性,保留对应分录的属性
            List<String> propList = properties.stream().map(IMetadata::getName)
                    .filter(name -> name.startsWith(prefix + "_") || name.startsWith(isvId + "_")).collect(Collectors.toList());
            //更改界面上的数据信息
            Optional<DynamicObject> changeEntry = info.stream().filter(entry -> entry.getLong("id") == (Long) returnData.get("id")).findFirst();
            if (changeEntry.isPresent()) {
                //界面已有该分录,直接更新对应属性
                DynamicObject dynamicObject = changeEntry.get();
                propList.forEach(prop -> {
                    String subStrPropName = prop;
                    // A name such as "info_name" maps to "name", and an ISV name ending in "_info"
                    // loses that suffix; an ISV name without the suffix is looked up under its
                    // full name.
                    if (prop.startsWith(prefix + "_")) {
                        subStrPropName = prop.substring((prefix + "_").length());
                    }else if (prop.startsWith(isvId + "_") && prop.endsWith("_" + prefix)) {
                        subStrPropName = prop.substring(0,prop.length()-(prefix + "_").length());
                    }

                    // Properties absent from the returned object are skipped, so a partial return
                    // updates only what it carries.
                    if (returnData.containsProperty(subStrPropName)) {
                        dynamicObject.set(prop, returnData.get(subStrPropName));
                    }
                });
                this.getView().updateView(entryEntityInfo);
            } else {
                // 界面没有该分录,追加一行
                TableValueSetter vs = new TableValueSetter();
                // "id" is always the first column, and each later field is added only together
                // with its value, which keeps the fields and values in the same order.
                vs.addField("id");
                List<Object> values = Lists.newArrayListWithCapacity(16);
                values.add(returnData.getLong("id"));
                for (String propName : propList) {
                    String subStrPropName = propName;
                    if (propName.startsWith(prefix + "_")) {
                        subStrPropName = propName.substring((prefix + "_").length());
                    }else if (propName.startsWith(isvId + "_") && propName.endsWith("_" + prefix)) {
                        subStrPropName = propName.substring(0,propName.length()-(prefix + "_").length());
                    }

                    if (returnData.containsProperty(subStrPropName)) {
                        vs.addField(propName);
                        Object obj = returnData.get(subStrPropName);
                        if (obj instanceof DynamicObject) {
                            // Basedata values are stored by their id through getLongId.
                            values.add(this.getLongId(obj));
                        } else {
                            values.add(obj);
                        }
                    }
                }
                vs.addRow(values.toArray());
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.beginInit();
                model.batchCreateNewEntryRow(entryEntityInfo, vs);
                model.endInit();
                this.getView().updateView(entryEntityInfo);
            }
        }
        AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
    }

    /**
     * Returns null for null, a DynamicObject's "id" as a long, and any other value unchanged.
     */
    private Object getLongId(Object mapValue) {
        if (Objects.isNull(mapValue)) {
            return null;
        }
        if (mapValue instanceof DynamicObject) {
            return ((DynamicObject) mapValue).getLong("id");
        }
        return mapValue;
    }

    /**
     * Applies the disable rows returned by the child form; a null or empty collection does
     * nothing. Orgs that already have a disable row are updated, the others are appended, and any
     * split targeting these orgs is removed before the new rows are appended. The chart is then
     * updated for the returned row ids with the "disable_org" event.
     */
    private void addOrgDisableEntity(ClosedCallBackEvent closedCallBackEvent) {
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        //界面已生成的禁用组织分录
        DynamicObjectCollection disable = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_disable");
        //界面已生成的禁用组织id和分录
        Map<Long, DynamicObject> disableOrgEntryMap = disable.stream().collect(Collectors.toMap(obj -> obj.getLong("disable_adminorg.id"), obj -> obj));
        //界面已生成的禁用组织id
        Set<Long> disableOrgIdSet = disableOrgEntryMap.keySet();
        //按组织id是否已在界面禁用分录中分组
        Map<Boolean, List<DynamicObject>> disableEntryMap = dynamicObjects.stream()
                .collect(Collectors.groupingBy(entry -> disableOrgIdSet.contains(entry.getLong("adminorg.id"))));
        //True:更新分录
        updateOrgDisableEntry(disableOrgEntryMap, disableEntryMap);
        //如果禁用组织被选中拆分.取消其拆分
        AdminOrgBatchChartBaseHelper.removeSplitTargetOrg(this.getView(),dynamicObjects.stream().map(org-> org.getLong("adminorg.id")).collect(Collectors.toSet()));
        //False:在分录中追加
        addOrgDisableEntry(disableEntryMap);
        this.getView().updateView("entryentity_disable");
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("disable", this.getView());
        List<Long> disableEntryIdList = dynamicObjects.stream().map(item -> item.getLong("id")).collect(Collectors.toList());

        AdminOrgMagicHelper.refreshPartOfView(this.getView(), disableEntryIdList, "disable_org", "update");
    }



    /**
     * For the true group, copies the change scene, reason, description and org from each returned
     * row onto the existing grid row found by its admin org id.
     */
    private void updateOrgDisableEntry(Map<Long, DynamicObject> disableOrgEntryMap, Map<Boolean, List<DynamicObject>> disableEntryMap) {
        List<DynamicObject> updateDisableEntry = disableEntryMap.get(Boolean.TRUE);
        if(!CollectionUtils.isEmpty(updateDisableEntry)) {
            updateDisableEntry.forEach(entry -> {
                long disableAdminOrgId = entry.getLong("adminorg.id");
                DynamicObject object = disableOrgEntryMap.get(disableAdminOrgId);
                object.set("disable_changescene",entry.getDynamicObject("changescene"));
                object.set("disable_changereason",entry.getDynamicObject("changereason"));
                object.set("disable_changedescription",entry.get("changedescription"));
                object.set("disable_org",entry.getDynamicObject("org"));
            });
        }
    }

    /**
     * Builds new disable rows for the false group. The parent column holds the history id of the
     * parent org, the original-parent name comes from the full-name lookup for this bill's modify
     * time, and the org column always takes the bill's own org id.
     */
    private void addOrgDisableEntry(Map<Boolean, List<DynamicObject>> disableEntryMap) {
        List<DynamicObject> addDisableEntry = disableEntryMap.get(Boolean.FALSE);
        if (!CollectionUtils.isEmpty(addDisableEntry)) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("id");
            vs.addField("disable_adminorg");
            vs.addField("disable_parentorg");
            vs.addField("disable_oriparentorg_name");
            vs.addField("disable_adminorgtype");
            vs.addField("disable_tobedisableflag");
            vs.addField("disable_changescene");
            vs.addField("disable_changereason");
            vs.addField("disable_changedescription");
            vs.addField("disable_org");
            Set<Long> parentIds = new HashSet<>();
            for (int i = 0; i < addDisableEntry.size(); i++) {
                if (addDisableEntry.get(i).getDynamicObject("parentorg") != null) {
                    parentIds.add(addDisableEntry.get(i).getDynamicObject("parentorg").getLong("id"));
                }
            }
            // 获取上级组织全称
            IFormView billView = OrgChgUtil.getView(this.getView());
            Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
            long billId = billView.getModel().getDataEntity().getLong("id");
            Map<Long, String> longNameMap = AdminOrgBatchChgHelper
                    .getThisBillOrgFullName(billId, parentIds, modifyTime, billView);
            for (DynamicObject org : addDisableEntry) {
                // Values follow the ten addField calls above by position; a row with no parent
                // gets a null parent column.
                vs.addRow(new Object[]{org.getLong("id"),
                        HRDyObjectPropUtil.getIdLongObject(org.getDynamicObject("adminorg")),
                        org.getDynamicObject("parentorg") != null
                                ? AdminOrgBatchChgHelper.getHisId(org.getLong("parentorg.id")) : null,
                        longNameMap.get(HRDyObjectPropUtil.getIdLongObject(org.getDynamicObject("parentorg"))),
                        HRDyObjectPropUtil.getIdLongObject(org.getDynamicObject("adminorgtype")),
                        org.getString("tobedisableflag"),
                        HRDyObjectPropUtil.getIdLongObject(org.getDynamicObject("changescene")),
                        HRDyObjectPropUtil.getIdLongObject(org.getDynamicObject("changereason")),
                        org.get("changedescription"),
                        this.getModel().getDataEntity().getLong("org.id")
                });
            }
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("entryentity_disable", vs);
            model.endInit();
        }
    }

    /**
     * Handles a parent change returned from the chart. The steps run in this order: reclassify
     * rows whose parent did not change, delete rows left in the wrong grid, write parent-type rows
     * to the parent grid and info-type rows to the info grid, refresh names and tabs, rebuild the
     * add grid, and redraw the chart with "parent_chg". A null or empty return does nothing.
     */
    private void updateOrgParentEntity(ClosedCallBackEvent closedCallBackEvent) {
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        //判断并修改 changetype
        this.checkParentOrgChange(dynamicObjects);
        //删除所有与本次批量变更修改的信息组织一样的信息组织数据
        this.deleteHisEntryEntity(dynamicObjects);
        this.updateChartParentToEntry(dynamicObjects.stream().filter(dyn -> dyn.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_PARENT).collect(Collectors.toList()), "parent");
        this.updateChartParentToEntry(dynamicObjects.stream().filter(dyn -> dyn.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_INFO).collect(Collectors.toList()), "info");
        AdminOrgBatchChgHelper.updateOrgEntityFullName(this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("info", this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("parent", this.getView());
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("add", this.getView());
        AdminOrgBatchChgHelper.activeHasDataEntryAfterDelete("add",this.getView());
        this.updateAddEntryEntity();
        AdminOrgMagicHelper.refreshOrgCubeView(this.getView(), "parent_chg","update");
    }

    /**
     * Changes the change type to info on each returned row whose chosen parent boid equals its
     * current parent id; for example, 10 against 10 becomes info, while 11 against 10 stays a
     * parent change. The rows are changed in place, and deleteHisEntryEntity and the two filters
     * that follow rely on the new type.
     */
    private void checkParentOrgChange(DynamicObjectCollection dynamicObjects) {
        dynamicObjects.forEach(dyn -> {
            long parentOrgId = dyn.getLong("parentorg.boid");
            long beforeParentOrgId = dyn.getLong("adminorg.parentorg.id");
            if (parentOrgId == beforeParentOrgId) {
                dyn.set("changetype.id", OrgBatchChgBillConstants.CHANGE_TYPE_INFO);
            }
        });
    }

    /**
     * Copies the returned org rows into the grid "entryentity_" plus the prefix. Grid properties
     * are paired with returned properties by removing "prefix_", for example "parent_adminorgtype"
     * to "adminorgtype". Rows whose id is already in the grid are updated in place, and the rest
     * are batch-inserted. An empty list does nothing.
     */
    private void updateChartParentToEntry(List<DynamicObject> dynamicObjects, String prefix) {
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        //获取界面分录属性
        DataEntityPropertyCollection entryEntityInfo = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).getDynamicObjectType().getProperties();
        //按前缀筛选界面分录属性
        Map<String, IDataEntityProperty> propMap = entryEntityInfo.stream().filter(prop -> prop.getName().startsWith(prefix)).collect(Collectors.toMap(IMetadata::getName, prop -> prop));
        //获取变更后组织信息分录属性
        DataEntityPropertyCollection returnDataentryEntityInfo = dynamicObjects.get(0).getDynamicObjectType().getProperties();
        //获取变更后组织信息分录属性
        Map<String, IDataEntityProperty> returnDataEntryEntityInfoPropMap = returnDataentryEntityInfo.stream().collect(Collectors.toMap(IMetadata::getName, prop -> prop));
        //获取对应数据同一属性名的名称
        List<String> propList = new ArrayList<>();
        propMap.forEach((propName, prop) -> {
            String subStrPropName = propName.substring((prefix + "_").length());
            IDataEntityProperty returnDataProp = returnDataEntryEntityInfoPropMap.get(subStrPropName);
            //同时有该属性且数据类型相同
            if (returnDataProp != null && prop.getPropertyType() == returnDataProp.getPropertyType()) {
                propList.add(subStrPropName);
            }
        });
        //保存哪些信息需要重新赋值;
        TableValueSetter vs = new TableValueSetter();
        // The "id" column comes first and is followed by the paired properties in list order,
        // which is the same order the new-row values are built in below.
        vs.addField("id");
        propList.forEach(prop -> vs.addField(prefix + "_" + prop));
        //获取界面已经带出的分录对象
        Map<Long, DynamicObject> parentEntryInfoMap = AdminOrgBatchChgHelper.getEntryInfoMap(this.getView(), prefix);
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(dynamicObjects.size());

        // Parent full names for all rows are fetched in a single lookup against the bill's id and
        // modify time.
        for (DynamicObject org : dynamicObjects) {
            long parentOrgId = org.getLong("parentorg.id");
            orgIds.add(parentOrgId);
        }

        Map<Long, String> batchOrgFullNameMap = AdminOrgBatchChgHelper
                .getThisBillOrgFullName(billId, orgIds, modifyTime, billView);

        for (DynamicObject org : dynamicObjects) {
            if (parentEntryInfoMap.containsKey(org.getLong("id"))) {
                DynamicObject entryEntityDyn = parentEntryInfoMap.get(org.getLong("id"));
                propList.forEach(prop -> {
                    String entryPropName = prefix + "_" + prop;
                    entryEntityDyn.set(entryPropName, org.get(prop));
                });
                long parentOrgId = org.getLong("parentorg.id");
                String orgFullName = batchOrgFullNameMap.get(parentOrgId);
                // Updated parent rows receive the parent's full name and the bill's org, while
                // updated info rows receive it as the original-parent name.
                if (prefix.equals("parent")) {
                    // 上级组织全称
                    entryEntityDyn.set(prefix + "_parentorg_name", orgFullName);
                    // 单据的组织
                    entryEntityDyn.set(prefix + "_org", this.getModel().getDataEntity().getDynamicObject("org"));
                } else if (prefix.equals("info")) {
                    //原上级组织全称
                    entryEntityDyn.set(prefix + "_oriparentorg_name", orgFullName);
                }
            } else {
                // New rows store basedata values as their ids and other values as they are.
                List<Object> values = new ArrayList<>(propList.size());
                values.add(org.getLong("id"));
                propList.forEach(prop -> {
                    Object value = org.get(prop);
                    if (value instanceof DynamicObject) {
                        values.add(HRDyObjectPropUtil.getIdLongObject((DynamicObject) value));
                    } else {
                        values.add(org.get(prop));
                    }
                });
                vs.addRow(values.toArray());
            }
        }
        this.batchCreateNewEntryRow(vs, prefix);
    }

    /**
     * Merges the returned object into the info grid, refreshes the info tab, rebuilds the add
     * grid, and then updates the chart node for the returned id with "info_chg".
     */
    private void addOrgInfoEntity(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        this.saveReturn(returnData, "entryentity_info");
        AdminOrgBatchChgHelper.setTabPageTextAndVisible("info", this.getView());
        this.updateAddEntryEntity();
        if (returnData != null) {
            AdminOrgMagicHelper.refreshPartOfView(this.getView(),
                    Collections.singletonList(((DynamicObject) returnData).getLong("id")), "info_chg", "update");
        }
    }

    /**
     * Keeps each org in only one of the info and parent grids. A returned org now typed as a
     * parent change is removed from the info grid, and one typed as info is removed from the
     * parent grid. For example, org 5 in the parent grid whose parent did not change is
     * reclassified to info, loses its parent row here, and is then written to the info grid.
     */
    private void deleteHisEntryEntity(DynamicObjectCollection dynamicObjects) {
        //获取信息组织页面分录下所有行,建立id和row的映射
        DynamicObjectCollection infoDys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info");
        Map<Long, Integer> infoMap = new HashMap<>(infoDys.size());
        // Maps each row id to its row index so that the deletions can be done by index.
        for (int i = 0; i < infoDys.size(); i++) {
            infoMap.put(((DynamicObject) infoDys.get(i)).getLong("id"), i);
        }
        //获取上级组织页面分录下所有行
        DynamicObjectCollection parentDys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent");
        Map<Long, Integer> parentMap = new HashMap<>(infoDys.size());
        for (int i = 0; i < parentDys.size(); i++) {
            parentMap.put(((DynamicObject) parentDys.get(i)).getLong("id"), i);
        }
        List<Integer> infoDelRows = new ArrayList<>();
        List<Integer> parentDelRows = new ArrayList<>();

        for (DynamicObject orgDy : dynamicObjects) {
            if (infoMap.containsKey(orgDy.getLong("id")) && OrgBatchChgBillConstants.CHANGE_TYPE_PARENT.equals(orgDy.getLong("changetype.id"))) {
                infoDelRows.add(infoMap.get(orgDy.getLong("id")));
            }
            if (parentMap.containsKey(orgDy.getLong("id")) && OrgBatchChgBillConstants.CHANGE_TYPE_INFO.equals(orgDy.getLong("changetype.id"))) {
                parentDelRows.add(parentMap.get(orgDy.getLong("id")));
            }
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Both deletions run inside a single init block, and afterwards both grids are refreshed
        // so the removed rows disappear from the screen.
        model.beginInit();
        if (infoDelRows.size() > 0) {
            int[] infoArr = infoDelRows.stream().mapToInt(Integer::valueOf).toArray();
            model.deleteEntryRows("entryentity_info", infoArr);
        }
        if (parentDelRows.size() > 0) {
            int[] parentArr = parentDelRows.stream().mapToInt(Integer::valueOf).toArray();
            model.deleteEntryRows("entryentity_parent", parentArr);
        }
        model.endInit();
        this.getView().updateView("entryentity_info");
        this.getView().updateView("entryentity_parent");
    }

}
