/*
 * Reacts to field edits on the batch administrative-org change bill's entry grids by switching on
 * the field key, then refilling the edited row, defaulting its change reason or asking the user to
 * confirm. The text before the first underscore of a field key (such as parent, info, disable,
 * merge or split) picks the grid "entryentity_<prefix>" and is used to build the names of the
 * row's other fields. Every confirm goes through a ConfirmCallBackListener bound to the plugin
 * given to setCloseCallBackPlugin, so that setter must be called before changes arrive. The
 * callback key and the "#"-joined custom data are what that plugin receives. Row data is read
 * first from the caller's baseDataCacheMap and orgLongNameMap, and is loaded from the database
 * only when those have no entry.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.utils.ISVUtils;

/**
 * getView and getModel come from AdminOrgBatchBillBaseService and name the form that every method
 * here reads and updates.
 */
public class AdminOrgBatchBillPropertyChangedService extends AdminOrgBatchBillBaseService {

    /**
     *  确认框回调插件
     */
    private IFormPlugin closeCallBackPlugin;

    /**
     * Base data already loaded by the caller, keyed first by base entity id (for example
     * "haos_changescene") and then by primary key; this class only reads it and never adds to it.
     */
    private final Map<String, Map<?, DynamicObject>> baseDataCacheMap;

    /**
     * Long names of orgs keyed by boid, used to fill the original-parent-name columns; may be
     * null, and a missing or empty name falls back to a per-bill lookup.
     */
    private final Map<Long, String> orgLongNameMap;

    public IFormPlugin getCloseCallBackPlugin() {
        return closeCallBackPlugin;
    }

    /**
     * Every ConfirmCallBackListener built here is bound to this plugin, so it must be set before
     * any property change can show a confirm.
     */
    public void setCloseCallBackPlugin(IFormPlugin closeCallBackPlugin) {
        this.closeCallBackPlugin = closeCallBackPlugin;
    }


    /**
     * Both maps are held by reference, so entries the caller adds later are seen here too.
     */
    public AdminOrgBatchBillPropertyChangedService(IFormView view, Map<String, Map<?, DynamicObject>> baseDataCacheMap, Map<Long, String> orgLongNameMap) {
        super(view);
        this.baseDataCacheMap = baseDataCacheMap;
        this.orgLongNameMap = orgLongNameMap;
    }

    public void propertyChanged(PropertyChangedArgs changedArgs) {
        // While the model context variable entryimport is "1", every change is ignored, so no row
        // refill or confirm runs.
        if (HRStringUtils.equals("1", (String) getModel().getContextVariable("entryimport"))) {
            return;
        }
        IDataEntityProperty property = changedArgs.getProperty();
        // Only the first entry of the change set is handled; its row index and its old and new
        // values drive every branch below.
        int rowIndex = changedArgs.getChangeSet()[0].getRowIndex();
        String fieldKey = property.getName();
        // For example "parent_adminorg" gives the prefix "parent", which BillEntryHelperEnum maps
        // to the entry name; a key without an underscore gives "".
        String prefix = getPrefixByFieldKey(fieldKey);
        String entryName = BillEntryHelperEnum.getEntryNameByPrefix(prefix);
        Object objectNew = changedArgs.getChangeSet()[0].getNewValue();
        Object objectOld = changedArgs.getChangeSet()[0].getOldValue();
        switch (fieldKey) {
            // Picking or clearing a change scene resets the row's change reason and may fill a
            // default one.
            case "parent_changescene":
            case "info_changescene":
            case "disable_changescene":
            case "merge_changescene":
            case "split_changescene":
                showChangeReasonIfNeed(changedArgs, rowIndex, prefix, objectNew);
                break;
            case "parent_adminorg":// 变更组织
            case "info_adminorg":
                // A first pick (old value null) fills the row straight from the chosen org;
                // replacing an existing org asks for confirmation first; clearing it (new value
                // null) does neither, though the tab text is still refreshed.
                if (objectOld == null) {
                    entrySelectF7Change(property, prefix, rowIndex);
                } else if (objectNew != null) {
                    showConfirmByOldValue(changedArgs, prefix, rowIndex);
                }
                // 修改分组名称
                AdminOrgBatchChgHelper.setTabPageTextAndVisible(prefix, getView());
                break;
            case "disable_adminorg":// 撤销组织
                // This runs before the null check below; modifySplitTargetOrg itself returns at
                // once on null.
                modifySplitTargetOrg((DynamicObject) objectNew);
                if (objectNew == null) {
                    break;
                }
                setOrgLongNameOrgTypeAndDisableFlag(property, prefix, objectNew, rowIndex);
                // 修改分组名称
                AdminOrgBatchChgHelper.setTabPageTextAndVisible(prefix, getView());
                break;
            case "parent_parentorg":// 变更后上级
                // The cast may yield null when the parent is cleared, and the helper receives it
                // as is.
                DynamicObject newParentOrg = (DynamicObject) objectNew;
                AdminOrgBatchChgHelper.propChgForParentOrg(getView(), newParentOrg, prefix, rowIndex);
                break;
            case "parent_adminorgtype"://变更组织类型
            case "info_adminorgtype":
                // Clearing the type shows nothing; any other new value asks for confirmation, even
                // when there was no old value.
                if (objectNew == null) {
                    break;
                }
                showConfirmByChangeValue(fieldKey, objectNew, objectOld);
                break;
            case "parent_companyarea":
            case "info_companyarea":
                // Reads the workplace of the edited row from the entry named by the prefix, so
                // that the helper can work with the new country or area.
                DynamicObject workplace = ((DynamicObject) getModel().getDataEntity(true).getDynamicObjectCollection(entryName).get(rowIndex)).getDynamicObject(prefix + "_workplace");
                AdminOrgBatchChgHelper.propChgForCountryArea(changedArgs, getModel(), workplace, prefix);
                break;
            case "parent_city":
            case "info_city":
                DynamicObject workplaceCity = ((DynamicObject) getModel().getDataEntity(true).getDynamicObjectCollection(entryName).get(rowIndex)).getDynamicObject(prefix + "_workplace");
                AdminOrgBatchChgHelper.propChgForCity(changedArgs, getModel(), workplaceCity, prefix);
                break;
            // All four merge and split org fields share one check, which decides the entry and
            // whether to prompt.
            case "to_merge_org":
            case "merge_target_org":
            case "split_target_org":
            case "to_split_org":
                checkMergeOrSplitOrgChg(fieldKey, rowIndex, objectNew, objectOld);
                break;
            case "info_org":
            case "parent_org":
                DynamicObject oldObj = (DynamicObject) objectOld;
                DynamicObject newObj = (DynamicObject) objectNew;
                // Only a switch between two different orgs prompts; the old org id goes into the
                // page cache key entry_org_value so the plugin answering the fieldKey callback can
                // read it.
                if (newObj != null && oldObj != null && oldObj.getLong("id") != newObj.getLong("id")) {
                    Long orgIDOld = oldObj == null ? 0L : oldObj.getLong("id");
                    getView().getPageCache().remove("entry_org_value");
                    getView().getPageCache().put("entry_org_value", String.valueOf(orgIDOld));
                    // 获取确认框回调对象
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(fieldKey, closeCallBackPlugin);
                    getView().showConfirm(ResManager.loadKDString("切换组织体系管理组织后，将清除该组织不可使用的基础资料信息，是否切换？", "AdminorgFastChgPlugin_40", "odc-homs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
                break;
            case "parent_name":
            case "info_name":
                // Any name change recomputes the full name of the org entity.
                AdminOrgBatchChgHelper.updateOrgEntityFullName(getView());
                break;
        }
    }

    /**
     * 表格行政组织f7变更
     *
     * @param property f7
     */
    private void entrySelectF7Change(IDataEntityProperty property, String prefix, int row) {

        // Gathers the row's properties that match fields of haos_adminorghrf7: a property matches
        // either as "<prefix>_<field>" or, for fields starting with the ISV id, as
        // "<field>_<prefix>". For example, with prefix "info" both "info_name" and an ISV field
        // "<isv>x_info" are stripped to their field part.
        DataEntityPropertyCollection entryEntityInfo = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_" + prefix).getDynamicObjectType().getProperties();
        //获取isv
        String isvId = ISVUtils.getIsvId();
        BasedataProp basedataProp = (BasedataProp) property;
        String baseEntityId = basedataProp.getBaseEntityId();
        Map<?, DynamicObject> dyMap = baseDataCacheMap.get(baseEntityId);

        List<String> fieldsList = HRDynamicObjectUtils.getFieldsNameList("haos_adminorghrf7");
        String prefixLine = prefix + "_";
        List<String> selectPropList = new ArrayList<>();
        Set<String> toSetValueEntryPropList = new HashSet<>();
        for (IDataEntityProperty iDataEntityProperty : entryEntityInfo) {
            String entryPropName = iDataEntityProperty.getName();
            String entryPropNameSub = entryPropName;
            if (entryPropName.startsWith(prefixLine)) {
                entryPropNameSub = entryPropName.substring(prefixLine.length());
            } else if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_" + prefix)) {
                entryPropNameSub = entryPropName.substring(0, entryPropName.length() - (prefix.length() + 1));
            }
            // Properties with no matching field are skipped, so only matching columns are queried
            // and copied.
            if (!fieldsList.contains(entryPropNameSub)) {
                continue;
            }
            selectPropList.add(entryPropNameSub);
            toSetValueEntryPropList.add(entryPropName);
        }
        DynamicObject entryEntityDyn = AdminOrgBatchChgHelper.getFocusEntry(prefix, getView(), row);
        DynamicObject org = null;
        // The F7 already holds the chosen org, so its id is read back from the focused row.
        long orgId = entryEntityDyn.getLong(
                prefixLine + "adminorg.id");
        // The cache keyed by the F7's base entity id is tried first; only on a miss is the org
        // loaded by id, selecting just the matched fields.
        if (dyMap != null) {
            org = dyMap.get(orgId);
        }
        if (org == null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghrf7");
            QFilter filter = new QFilter("id", "=", orgId);
            org = helper.loadOne(String.join(",", selectPropList), filter.toArray());
        }
        if (org != null) {
            long entryId = ORM.create().genLongId("homs_batchorgentity");
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.beginInit();
            for (String entryPropName : toSetValueEntryPropList) {
                String propName;
                // The entry property name is turned back into the org field name by the same two
                // rules used above; e.g. with prefix info, "info_name" is filled from the org's
                // "name".
                if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_" + prefix)) {
                    propName = entryPropName.substring(0, entryPropName.length() - (prefix.length() + 1));
                } else {
                    propName = entryPropName.substring(prefixLine.length());
                }
                entryEntityDyn.set(entryPropName, org.get(propName));
            }
            model.endInit();
            // The row gets a freshly generated id after the copy, in place of any id it had
            // before.
            entryEntityDyn.set("id", entryId);
            // For the parent-change entry, the org's current parent is kept as the original parent
            // and the new-parent fields are cleared for the user to choose; the other entries
            // store the parent's sourcevid as parentorg_id.
            if (HRStringUtils.equals("parent", prefix)) {
                entryEntityDyn.set(prefixLine + "oriparentorg", org.getDynamicObject("parentorg"));
                entryEntityDyn.set(prefixLine + "parentorg", null);
                entryEntityDyn.set(prefixLine + "parentorg_name", null);
            } else {
                entryEntityDyn.set(prefixLine + "parentorg_id", org.getLong("parentorg.sourcevid"));
            }
            IFormView billView = OrgChgUtil.getView(getView());
            Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
            long billId = billView.getModel().getDataEntity().getLong("id");
            // The parent's long name is looked up by parent boid, first in orgLongNameMap, then by
            // getThisBillOrgFullName with the bill's id and modifytime.
            String parentName = orgLongNameMap != null ? orgLongNameMap.get(org.getLong("parentorg.boid")) : null;
            if (HRStringUtils.isEmpty(parentName)) {
                parentName = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, org.getLong("parentorg.boid"), modifyTime, billView);
            }
            entryEntityDyn.set(prefixLine + "oriparentorg_name", parentName);
            // Reason and description are cleared first, so that setChangeScene can then fill a
            // default scene and reason on a clean row.
            entryEntityDyn.set(prefixLine + "changereason", null);// 变更原因
            entryEntityDyn.set(prefixLine + "changedescription", null);// 变更说明
            setChangeScene(prefixLine, entryEntityDyn, row);
            getView().updateView("entryentity_" + prefix);
        }
    }

    /**
     * Sets a default change scene only when exactly one candidate exists, and enables or disables
     * the row's change-reason field to match.
     */
    private void setChangeScene(String prefixLine, DynamicObject entryEntityDyn, int index) {
        Map<?, DynamicObject> sceneMap = this.baseDataCacheMap.get("haos_changescene");
        DynamicObject[] changeSceneDys;
        // Without a cached scene map, candidates are loaded with status C, enabled, matching the
        // row's change type and passing the base-data filter of the bill's org; with a cache, all
        // of its values are candidates, unfiltered.
        if (sceneMap == null) {
            Long changeTypeId = entryEntityDyn.getLong(prefixLine + "changetype.id");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter enableFilter = new QFilter("enable", "=", '1');
            QFilter changeTyeFilter = new QFilter("orgchangetype.id", "=", changeTypeId);
            DynamicObject buDy = (DynamicObject) this.getModel().getValue("org");
            long buId;
            // When the bill has no org yet, the base-data filter uses the org of the current
            // request.
            if (buDy == null) {
                buId = RequestContext.get().getOrgId();
            } else {
                buId = buDy.getLong("id");
            }

            QFilter baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", buId);
            // The scene whose id is 1070 is dropped from the loaded candidates.
            changeSceneDys = Arrays.stream(serviceHelper.loadDynamicObjectArray(new QFilter[]{statusFilter, enableFilter, changeTyeFilter, baseDataFilter})).filter(dyn -> dyn.getLong("id") != 1070L).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        } else {
            changeSceneDys = sceneMap.values().toArray(new DynamicObject[0]);
        }

        // One candidate is set as the scene; if it lists exactly one change reason, that reason is
        // set too. Zero or several candidates leave the scene alone and disable the reason field.
        if (changeSceneDys.length == 1) {
            entryEntityDyn.set(prefixLine + "changescene", changeSceneDys[0]);
            DynamicObjectCollection dynamicObjectCollection = changeSceneDys[0].getDynamicObjectCollection("changereason");
            if (dynamicObjectCollection.size() == 1) {
                entryEntityDyn.set(prefixLine + "changereason", ((DynamicObject) dynamicObjectCollection.get(0)).get("fbasedataid"));
            }
            getView().setEnable(Boolean.TRUE, index, new String[]{prefixLine + "changereason"});
        } else {
            getView().setEnable(Boolean.FALSE, index, new String[]{prefixLine + "changereason"});
        }
    }

    /**
     * 从拆分目标组织中移除该行政组织
     *
     * @param newOrgDy 单据行政组织
     */
    private void modifySplitTargetOrg(DynamicObject newOrgDy) {
        // A cleared revoke org has nothing to remove.
        if (newOrgDy == null) {
            return;
        }
        long newOrgId = newOrgDy.getLong("id");
        // The chosen org id is passed as a one-element set, so only that org is removed from the
        // view's split targets.
        AdminOrgBatchChartBaseHelper.removeSplitTargetOrg(getView(), Sets.newHashSet(newOrgId));
    }

    /**
     * 行政组织变更场景为必填，所以需要自动带出变更原因
     *
     * @param changedArgs 行政组织变更改变参数
     * @param rowIndex    行政组织行号
     * @param prefix      表前缀
     * @param objectNew   行政组织变更字段
     */
    private void showChangeReasonIfNeed(PropertyChangedArgs changedArgs, int rowIndex, String prefix, Object objectNew) {
        // The reason field is enabled and emptied before anything else, so that a reason chosen
        // under the earlier scene never stays on the row.
        getView().setEnable(Boolean.TRUE, rowIndex, new String[]{spliceTwoStringByUnderLine(prefix, "changereason")});
        // 清空原数据
        getModel().setValue(spliceTwoStringByUnderLine(prefix, "changereason"), null, rowIndex);
        // 如果行政组织变更为空则禁用变更原因
        if (Objects.isNull(objectNew)) {
            // With no scene there is nothing to choose from, so the reason field stays disabled
            // and empty.
            getView().setEnable(Boolean.FALSE, rowIndex, new String[]{spliceTwoStringByUnderLine(prefix, "changereason")});
        } else {
            // 如果机构变更字段不为空，则启用变更原因
            getView().setEnable(Boolean.TRUE, rowIndex, new String[]{spliceTwoStringByUnderLine(prefix, "changereason")});
            // 提取变更原因，返回的是动态对象，固为变更原因中的集合，可能为多个，需要动态对象collect
            Set<Long> changeReasonSet = ((DynamicObject) changedArgs.getChangeSet()[0].getNewValue())
                    .getDynamicObjectCollection("changereason").stream()
                    .map(dyn -> dyn.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet());
            // 过滤变更原因
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgchangereason");
            // The reasons listed on the new scene are narrowed to those that are enabled and pass
            // the base-data filter of the bill's org.
            DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", changeReasonSet),
                            BaseDataHelper.getBaseDataFilter("haos_orgchangereason",
                                    this.getModel().getValue("org") == null ? RequestContext.get().getOrgId() : ((DynamicObject) this.getModel().getValue("org")).getLong("id")),
                            new QFilter("enable", "=", "1")});
            // 如果过滤后变更原因仅剩一个，则带出默认值
            if (dynamicObjects.length == 1) {
                // A default is set only when exactly one reason is left; with several the user
                // must choose, and with none the field stays empty.
                this.getModel().setValue(spliceTwoStringByUnderLine(prefix, "changereason"), dynamicObjects[0], rowIndex);
            }
        }
    }

    /**
     * 切换行政组织时记录原值并弹出确认框
     *
     * @param e 属性变化信息
     */
    private void showConfirmByOldValue(PropertyChangedArgs e, String prefix, int rowIndex) {
        // The old org id (or "" if there is none) and the row go into the page cache keys orgOld
        // and orgRow; the callback key "select_org_<prefix>" tells the plugin which entry the
        // answer is for.
        DynamicObject org = (DynamicObject) e.getChangeSet()[0].getOldValue();
        Long orgOld = org != null ? org.getLong("id") : null;
        getView().getPageCache().put("orgOld", orgOld == null ? "" : String.valueOf(orgOld));
        getView().getPageCache().put("orgRow", String.valueOf(rowIndex));
        // 获取确认框回调对象
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("select_org_" + prefix, this.getCloseCallBackPlugin());
        getView().showConfirm(ResManager.loadKDString("切换行政组织后，当前已修改的内容将会丢失，是否继续？", "AdminorgFastChgPlugin_5", "odc-homs-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * 设置组织全称，组织类型，是否撤销此组织的值
     *
     * @param property 撤销组织f7
     */
    private void setOrgLongNameOrgTypeAndDisableFlag(IDataEntityProperty property, String prefix, Object objectNew, int row) {
        // Fills a revoke row from the chosen org: the original parent's name, the parent, the org
        // type and the to-be-disabled flag, then sets a default change scene.
        if (objectNew != null) {
            IFormView billView = OrgChgUtil.getView(getView());
            Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
            long billId = billView.getModel().getDataEntity().getLong("id");
            DynamicObject disableOrg = (DynamicObject) objectNew;
            DynamicObject entryEntityDyn = AdminOrgBatchChgHelper.getFocusEntry(prefix, getView(), row);
            DynamicObject org = null;
            BasedataProp basedataProp = (BasedataProp) property;
            String baseEntityId = basedataProp.getBaseEntityId();
            Map<?, DynamicObject> dyMap = baseDataCacheMap.get(baseEntityId);
            Object orgPkId = disableOrg.getPkValue();
            // With no cache for this base entity, an empty map stands in, so the parent lookup
            // below gives null unless the org is loaded with a parent.
            if (dyMap != null) {
                org = dyMap.get(orgPkId);
            } else {
                dyMap = Maps.newHashMapWithExpectedSize(1);
            }
            // On a load, the parent is reloaded by its sourcevid and placed in a one-entry map
            // under that sourcevid, which is the key used for the parentorg lookup below.
            if (org == null) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
                org = helper.loadOne(orgPkId);
                if (org != null) {
                    DynamicObject parentOrg = org.getDynamicObject("parentorg");
                    if (parentOrg != null) {
                        // 按上级组织的sourcevid重新加载上级组织
                        long parentSourceId = parentOrg.getLong("sourcevid");
                        parentOrg = helper.loadOne(parentSourceId);
                        Map<Long, DynamicObject> parentOrgMap = Maps.newHashMapWithExpectedSize(1);
                        parentOrgMap.put(parentSourceId, parentOrg);
                        dyMap = parentOrgMap;
                    }
                }
            }
            if (org != null) {
                long entryId = ORM.create().genLongId("homs_batchorgentity");
                entryEntityDyn.set("id", entryId);
                String parentName = orgLongNameMap != null ? orgLongNameMap.get(org.getLong("parentorg.boid")) : null;
                if (HRStringUtils.isEmpty(parentName)) {
                    parentName = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, org.getLong("parentorg.boid"), modifyTime, billView);
                }
                // The column name is fixed to the disable entry, since this method is reached only
                // from the disable_adminorg branch.
                entryEntityDyn.set("disable_oriparentorg_name", parentName);
                // The parent comes from whichever map dyMap now holds, keyed by the parent's
                // sourcevid; a miss sets null.
                entryEntityDyn.set(prefix + "_parentorg", dyMap.get(org.getLong("parentorg.sourcevid")));
                entryEntityDyn.set(prefix + "_adminorgtype", org.getDynamicObject("adminorgtype"));
                entryEntityDyn.set(prefix + "_tobedisableflag", org.getString("tobedisableflag"));// 是否撤销此组织
                String prefixLine = prefix + "_";
                setChangeScene(prefixLine, entryEntityDyn, row);
                getView().updateView("entryentity_disable");
            }

        }
    }

    /**
     * 变更组织类型变更，增加提示信息
     *
     * @param fieldKey    字段key
     * @param objectNew   新值
     * @param objectOld   旧值
     */
    private void showConfirmByChangeValue(String fieldKey, Object objectNew, Object objectOld) {
        //从实体对象中，取出行政组织类型对象，再获取其id
        DynamicObject dynamicObjectNew = (DynamicObject) objectNew;
        DynamicObject dynamicObjectOld = (DynamicObject) objectOld;
        // A type chosen where none was set before reports the old id as 0.
        long valueOld = dynamicObjectOld == null ? 0 : dynamicObjectOld.getLong("id");
        long valueNew = dynamicObjectNew.getLong("id");
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("adminOrgType", this.getCloseCallBackPlugin());
        String tip = ResManager.loadKDString("切换行政组织类型后，可能会导致组织的所属公司发生变化，是否继续？", "AdminOrgBatchBasePlugin_0", "odc-homs-formplugin", new Object[0]);
        // The custom data is "old#new#prefix"; for example, changing info_adminorgtype from type
        // 10 to 20 gives "10#20#info", under callback key adminOrgType.
        getView().showConfirm(tip, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, null, valueOld + "#" + valueNew + "#" + fieldKey.split("_")[0]);
    }


    /**
     * Returns the text before the first underscore, or "" when there is none; for example
     * "merge_target_org" gives "merge".
     */
    private String getPrefixByFieldKey(String fieldKey) {
        int charIndex = fieldKey.indexOf("_");
        String prefix = "";
        if (charIndex != -1) {
            prefix = fieldKey.substring(0, charIndex);
        }
        return prefix;
    }

    private String spliceTwoStringByUnderLine(String oneString, String otherString) {
        return oneString + "_" + otherString;
    }

    /**
     * 校验归并、拆分组织变更
     * 组织有修改时弹框提示
     *
     * @param actionId  字段key
     * @param rowIndex  当前行
     * @param objectNew 修改后到值
     * @param objectOld 修改前的值
     */
    private void checkMergeOrSplitOrgChg(String actionId, int rowIndex, Object objectNew, Object objectOld) {
        // Clearing a merge or split org shows no prompt.
        if (objectNew == null) {
            return;
        }
        // 获取确认框回调对象
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(actionId, this.getCloseCallBackPlugin());
        StringBuilder changStr = new StringBuilder();
        // 变更实体
        String entityName = actionId.equals("to_merge_org") || actionId.equals("merge_target_org") ? "entryentity_merge" : "entryentity_split";
        StringBuilder oldStr = new StringBuilder();
        StringBuilder newStr = new StringBuilder();
        Boolean change = true;
        // 多选组织字段
        if (actionId.equals("to_merge_org") || actionId.equals("split_target_org")) {
            DynamicObjectCollection dynamicObjectNews = (DynamicObjectCollection) objectNew;
            DynamicObjectCollection dynamicObjectOlds = (DynamicObjectCollection) objectOld;
            if (CollectionUtils.isEmpty(dynamicObjectOlds)) {
                oldStr.append("0");
            } else {
                dynamicObjectOlds.stream().forEach(dynamicObject -> oldStr.append(dynamicObject.getLong("fbasedataid.id")).append("-"));
            }
            dynamicObjectNews.stream().forEach(dynamicObject -> newStr.append(dynamicObject.getLong("fbasedataid.id")).append("-"));
            changStr.append(oldStr).append("#").append(newStr).append("#").append(entityName).append("#").append(rowIndex);
            // Equal id strings mean no real change, so no prompt; because the strings keep their
            // order, the same ids in another order still count as a change.
            if (HRStringUtils.equals(oldStr.toString(), newStr.toString())) {
                change = false;
            }
        } else {
            // 从实体对象中，取出行政组织对象，再获取其id
            DynamicObject dynamicObjectNew = (DynamicObject) objectNew;
            DynamicObject dynamicObjectOld = (DynamicObject) objectOld;
            long valueOld = dynamicObjectOld == null ? 0 : dynamicObjectOld.getLong("id");
            long valueNew = dynamicObjectNew.getLong("id");
            // Single-value fields always prompt, with data "old#new#entity#row" and old 0 when
            // there was no value.
            changStr.append(valueOld).append("#").append(valueNew).append("#").append(entityName).append("#").append(rowIndex);
        }
        if (change) {
            getView().showConfirm(ResManager.loadKDString("切换行政组织后，若原来的行政组织在本单存在其他变动，系统将不会自动删除该条变动数据，需用户手动删除，是否继续？", "AdminorgBatchBillPlugin_43", "odc-homs-formplugin", new Object[0]), "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, null, changStr.toString());
        }
    }


}
