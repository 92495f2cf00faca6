/*
 * Rebuilds the batch organisation change bill form after its data is bound. It makes sure the bill
 * has an id and applies view rules for the bill status. It then clears every change entry grid and
 * reloads the saved homs_batchorgentity rows for this bill into one grid per change type. Merge
 * and split rows are regrouped so that each target or source org gets one grid row, with the
 * linked orgs held in a multi-select field. Rows of other change types are copied field by field
 * by matching prefixed grid property names to entity field names. Finally it reacts to a changed
 * owning org, fixes key columns and clears the model's dirty flag.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batcheffect.strategy.impl.AdminOrgBatchViewStrategyContext;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.utils.ISVUtils;

/**
 * @Description afterBindData 事件处理
 */
public class AdminOrgBatchBillAfterBindDataService extends AdminOrgBatchBillBaseService {

    private static String SELECT_ENTRY_FIELDE = "id, number, adminorg, name, simplename, adminorgtype, parentorg, oriparentorg," +
            " establishmentdate, changescene, changetype, changereason, corporateorg, changedescription, adminorglayer, adminorgfunction, companyarea, city, workplace, tobedisableflag," +
            "org, safetype,safelevel, beforemergeorgid, aftermergeorgid , beforesplitorgid, aftersplitorgid, mergesplitstatus";

    /**
     * Names the column used to group merge and split rows into one grid row each: merge rows are
     * grouped by the org they merge into, split rows by the org they split from.
     */
    private static Map<String, String> entryType2PropertyNameOlyKeyCombine = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            put("entryentity_merge", "aftermergeorgid");
            put("entryentity_split", "beforesplitorgid");
        }

    });

    /**
     * Names the column on each grouped row whose non-zero values fill the multi-select field of
     * one grid row: the orgs being merged, or the orgs produced by a split.
     */
    private static Map<String, String> entryType2PropertyName = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            put("entryentity_merge", "beforemergeorgid");
            put("entryentity_split", "aftersplitorgid");
        }

    });

    /**
     * The multi-select base-data field in each grid that receives the org ids collected through
     * entryType2PropertyName.
     */
    private static Map<String, String> entryType2MultiProperty = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            put("entryentity_merge", "to_merge_org");
            put("entryentity_split", "split_target_org");
        }
    });

    /**
     * Field order must match the valueList built in showEntry: the multi-select collection comes
     * first, then the target id, scene, reason and description, and the target id again.
     */
    private static List<String> mergeFiled = new ArrayList<String>() {
        {
            add("to_merge_org");
            add("merge_target_org");
            add("merge_changescene");
            add("merge_changereason");
            add("merge_changedescription");
            add("merge_origin_id");
        }
    };

    /**
     * Same positional contract as mergeFiled; here the first field takes the collection of
     * split-result orgs and the second takes the source org id.
     */
    private static List<String> splitFiled = new ArrayList<String>() {
        {
            add("split_target_org");
            add("to_split_org");
            add("split_changescene");
            add("split_changereason");
            add("split_changedescription");
            add("split_origin_id");
        }
    };

    /**
     * Looked up per grid in showEntry so that the field names and the positional values line up
     * one to one.
     */
    private static Map<String, List<String>> entryType2FiledName = Collections.unmodifiableMap(new ConcurrentHashMap<String, List<String>>() {
        {
            put("entryentity_merge", mergeFiled);
            put("entryentity_split", splitFiled);

        }
    });


    public AdminOrgBatchBillAfterBindDataService(IFormView view) {
        super(view);
    }

    /**
     * The order matters. The bill id must exist before any query by billid. The import flags are
     * only read in deleteAllEntryData and only removed in updateAllChangeSceneEntry, so swapping
     * those two calls would wipe the imported rows.
     */
    public void afterBindData(EventObject e) {
        genBillIdIfNotExist();
        handleViewElement();
        deleteAllEntryData();
        updateAllChangeSceneEntry();
        updateAllTabPageText();
        fixColumn();
        pageShowDetail();
        deleteAddEntryIfChangeOrg();
        changeOrgFiledTip();
        AdminOrgBatchChgHelper.activeHasDataEntry(this.getView());
        // Reset last, so that rows built programmatically above do not leave the form marked as
        // edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * @description: 将所属组织字段的提示置为成功状态
     */
    private void changeOrgFiledTip() {
        // Shows a success tip on the org field, which replaces any earlier error tip shown for it.
        FieldTip orgTip = new FieldTip();
        orgTip.setFieldKey("org");
        orgTip.setSuccess(true);
        this.getView().showFieldTip(orgTip);
    }

    /**
     * @description: 如果单据所属组织变更，删除已生成的分录及新增的组织
     */
    private void deleteAddEntryIfChangeOrg() {
        //本页面缓存的所属组织
        String orgCache = this.getView().getPageCache().get("orgCache");

        //数据实体的所属组织
        Object org = this.getModel().getValue("org");
        //页面尚无组织缓存，数据实体有所属组织就存进去
        if (Objects.isNull(orgCache)) {
            //有org时更新组织缓存，无org不处理
            if (Objects.nonNull(org)) {
                // Only the first bind with an org sets the baseline; from then on, later binds
                // compare against it.
                DynamicObject dy = (DynamicObject) org;
                this.getView().getPageCache().put("orgCache", dy.getLong("id") + "");
            }
            //若页面上已经有缓存，则直接比对数据实体的所属组织
        } else {
            //若数据实体的所属组织id 跟页面缓存不一样
            if (Objects.nonNull(org)) {
                DynamicObject dy = (DynamicObject) org;
                String newId = dy.getLong("id") + "";
                // The org differs from the cached baseline, for example a cache of "100" and a
                // current id of 200. All saved entry rows of the bill are dropped, and so are the
                // orgs that the bill created.
                if (!orgCache.equals(newId)) {
                    //删除新增分录
                    long billId = this.getModel().getDataEntity().getLong("id");
                    HRBaseServiceHelper orgChgBillEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
                    QFilter billIdFilter = new QFilter("billid", "=", billId);
                    // The rows are read before deleteByFilter, because their changetype and
                    // adminorg ids are needed afterwards to find the orgs of the "add" type.
                    DynamicObject[] orgChgBillEntryDynArr = orgChgBillEntryHelper.query("id, number, changetype,adminorg",
                            new QFilter[]{billIdFilter});
                    //删除当前单据的所有分录
                    orgChgBillEntryHelper.deleteByFilter(new QFilter[]{billIdFilter});
                    Arrays.stream(BillEntryHelperEnum.values()).forEach(entryEum -> this.getModel().deleteEntryData(entryEum.getEntryName()));

                    //获取分录中的所有新增类型组织Id，用于删除对应的组织
                    List<Long> addOrgIdList = Arrays.stream(orgChgBillEntryDynArr)
                            .filter(dyn -> dyn.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_ADD.longValue())
                            .map(dyn -> dyn.getLong("adminorg.id"))
                            .collect(Collectors.toList());

                    //更新组织缓存
                    this.getView().getPageCache().put("orgCache", newId);
                    // With every entry row deleted, the empty-state panel is shown again.
                    this.getView().setVisible(Boolean.TRUE, "noentrydata_flex");
                    if (addOrgIdList.size() == 0) {
                        return;
                    }
                    // Runs only when at least one added org was found; the early return above
                    // skips the call for an empty list.
                    AdminOrgBatchChgHelper.delAddMaster(addOrgIdList);
                }
            }
        }
    }

    private void genBillIdIfNotExist() {
        long billId = this.getModel().getDataEntity().getLong("id");
        // An id of 0 means the bill has not been saved yet. A fresh id lets later steps query
        // entry rows and org names by this bill id.
        if (billId == 0) {
            billId = ORM.create().genLongId("homs_orgbatchchgbill");
            this.getModel().setValue("id", billId);
        }
    }

    private void handleViewElement() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        // The stored status takes precedence when the bill exists in the database; otherwise the
        // in-memory status is used.
        DynamicObject dynamicObject = serviceHelper.queryOne("billstatus", new QFilter("id", "=", this.getModel().getDataEntity().getLong("id")));
        String billStatus = dynamicObject != null ? dynamicObject.getString("billstatus")
                : this.getModel().getDataEntity().getString("billstatus");
        AdminOrgBatchViewStrategyContext.handleViewElementByAuditStatus(billStatus, this.getView());
    }

    private void deleteAllEntryData() {
        IPageCache pageCache = new PageCache(this.getView().getPageId());
        Object importPageClose = pageCache.get("CACHE_KEY_IMPORT_START_CLOSE");
        Object entryImport = pageCache.get("CACHE_KEY_IMPORT_DATA_FLAG");
        // Right after an import page closes without its data flag, the grids are kept instead of
        // cleared. The flags are left in place here because updateAllChangeSceneEntry checks them
        // again and then removes them.
        if ("true".equals(importPageClose) && !"true".equals(entryImport)) return;
        Arrays.stream(BillEntryHelperEnum.values()).forEach(entryEum -> {
            this.getModel().deleteEntryData(entryEum.getEntryName());
        });
    }

    /**
     * @return void
     * @Description 更新组织变更分录数据
     */
    private void updateAllChangeSceneEntry() {
        //获取缓存中是否为导入生成的单据
        IPageCache pageCache = new PageCache(this.getView().getPageId());
        Object importPageClose = pageCache.get("CACHE_KEY_IMPORT_START_CLOSE");
        Object entryImport = pageCache.get("CACHE_KEY_IMPORT_DATA_FLAG");
        // Same condition as in deleteAllEntryData. Both flags are cleared so the next bind reloads
        // normally, and the imported grid contents are kept untouched.
        if ("true".equals(importPageClose) && !"true".equals(entryImport)) {
            pageCache.remove("CACHE_KEY_IMPORT_START_CLOSE");
            pageCache.remove("CACHE_KEY_IMPORT_DATA_FLAG");
            return;
        }
        //当前单据id
        Long billId = this.getModel().getDataEntity().getLong("id");
        //查询单据分录数据
        HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        DynamicObject[] batchOrgEntryEntityDynArr = batchOrgEntityHelper.loadDynamicObjectArray(new QFilter[]{billIdFilter});
        // Sorting by sequence keeps the saved row order; the groupingBy below preserves each
        // group's encounter order.
        Arrays.sort(batchOrgEntryEntityDynArr, Comparator.comparingLong(dyn -> dyn.getLong("sequence")));
        //展示合并和拆分分录
        showMergeAndSplitEntry(batchOrgEntryEntityDynArr);
        //组织的名称
        Map<Long, String> orgId4LongNameMap = getOrgBoId4LongNameMap(batchOrgEntryEntityDynArr);
        Map<Long, List<DynamicObject>> changeTypeForBillDynMap = Arrays.stream(batchOrgEntryEntityDynArr)
                .collect(Collectors.groupingBy(dyn -> dyn.getLong("changetype.id")));
        //分录实体的字段名
        List<String> entryInfoFieldList = HRDynamicObjectUtils.getFieldsNameList("homs_batchorgentity");

        // Merge and split rows were already placed by showMergeAndSplitEntry and need different
        // handling, so they are dropped before the generic per-type copy.
        changeTypeForBillDynMap.remove(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
        changeTypeForBillDynMap.remove(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);

        String isvId = ISVUtils.getIsvId();
        for (Map.Entry<Long, List<DynamicObject>> longListEntry : changeTypeForBillDynMap.entrySet()) {
            Long changeTypeId = longListEntry.getKey();//分组key(组织变更类型)
            List<DynamicObject> entryEntityDynList = longListEntry.getValue();//分组value
            String entryEntity = EntryEntityEnum.getEntryKeyByChangeTypeIdWithExt(changeTypeId);
            String prefix = BillEntryHelperEnum.getPrefixByChangeTypeIdWithExt(changeTypeId);
            //分录
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryEntity);
            //分录的实体
            DynamicObjectType dynamicObjectType = dynamicObjectCollection.getDynamicObjectType();
            //获取一一对应属性
            DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
            // Grid properties carry a type prefix, such as "parent_name" for prefix "parent",
            // which maps back to the entity field "name". Extension properties instead end in "_"
            // plus the prefix and are stripped from the end.
            String prefixLine = prefix + "_";
            Set<String> propList = new HashSet<>();
            for (IDataEntityProperty iDataEntityProperty : properties) {
                String entryPropName = iDataEntityProperty.getName();//prop名
                String entryPropNameSub = entryPropName;
                if (entryPropName.startsWith(prefixLine)) {
                    entryPropNameSub = entryPropName.substring(prefixLine.length());
                } else if (entryPropName.startsWith(isvId) && entryPropName.endsWith("_" + prefix)) {
                    //扩展属性专用
                    entryPropNameSub = entryPropName.substring(0, entryPropName.length() - (prefix.length() + 1));
                }
                // Only grid properties that map to an existing entity field are kept, so
                // setTableValueSetterValue can read each one from the entity row.
                if (entryInfoFieldList.contains(entryPropNameSub)) {
                    //属性名放入集合
                    propList.add(entryPropName);
                }
            }
            //属性集合中加入id属性
            propList.add("id");
            //创建Setter集合对象
            TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
            //设置setter集合的属性（key）
            setTableValueSetterField(prefix, tableValueSetter, propList);
            //设置setter属性对应的属性值（value）
            setTableValueSetterValue(prefix, isvId, tableValueSetter, propList, entryEntityDynList, orgId4LongNameMap);
            //模型批量创建新增分录
            batchCreateNewEntryRow(tableValueSetter, entryEntity);
        }
        // Any saved row, including merge or split rows, hides the empty-state panel.
        if (batchOrgEntryEntityDynArr.length > 0) {
            this.getView().setVisible(Boolean.FALSE, "noentrydata_flex");
        }
    }

    private void showMergeAndSplitEntry(DynamicObject[] batchOrgEntryEntityDynArr) {
        Map<Long, List<DynamicObject>> byChangeType = Arrays.stream(batchOrgEntryEntityDynArr).collect(Collectors.groupingBy(
                entry -> entry.getLong("changetype.id")
        ));
        List<DynamicObject> mergeDynamicObjects = byChangeType.get(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
        List<DynamicObject> splitDynamicObjects = byChangeType.get(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);
        showEntry(mergeDynamicObjects, "entryentity_merge");
        showEntry(splitDynamicObjects, "entryentity_split");
    }


    private void showEntry(List<DynamicObject> mergeDynamicObjects, String entryType) {
        if (mergeDynamicObjects == null || mergeDynamicObjects.size() <= 0) {
            return;
        }
        // Derives the setter type from the grid key, so "entryentity_merge" gives "merge".
        TableValueSetter tableSetter = getTableValueSetter(entryType.substring(entryType.indexOf("_") + 1));
        //以变更类型和目标组织id为单位
        Map<String, List<DynamicObject>> aftermergeorgid = mergeDynamicObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("changetype.id") + "_" + dy.getLong(entryType2PropertyNameOlyKeyCombine.get(entryType))));
        int index = 0;
        for (Map.Entry<String, List<DynamicObject>> entry : aftermergeorgid.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            String key = entry.getKey();
            // Rows whose linked org id is 0 carry no linked org. A group left with none creates no
            // grid row, and index is not advanced for it.
            List<DynamicObject> beforemergeorgid = value.stream().filter(dy -> dy.getLong(entryType2PropertyName.get(entryType)) != 0).collect(Collectors.toList());
            if (beforemergeorgid.size() <= 0) continue;
            MulBasedataProp basedataProp = (MulBasedataProp) ((EntryProp) getModel().getDataEntityType().getProperty(entryType)).getDynamicCollectionItemPropertyType().getProperty(entryType2MultiProperty.get(entryType));
            DynamicObjectCollection entireProcessCollection = new DynamicObjectCollection();
            beforemergeorgid.forEach(cooOrgId -> {
                // Each selected org becomes one item of the multi-select collection, with its id
                // set on fbasedataid_id.
                DynamicObject dy = new DynamicObject(basedataProp.getDynamicCollectionItemPropertyType());
                dy.set("fbasedataid_id", cooOrgId.getLong(entryType2PropertyName.get(entryType)));
                entireProcessCollection.add(dy);
            });
            Long targetOrgId = Long.valueOf(key.substring(key.indexOf("_") + 1));
            //按照字段顺序添加
            List<Object> valueList = Arrays.asList(entireProcessCollection,
                    targetOrgId,
                    beforemergeorgid.get(0).getLong("changescene.id"),
                    beforemergeorgid.get(0).getLong("changereason.id"),
                    beforemergeorgid.get(0).get("changedescription"),
                    targetOrgId
            );
            List<String> fields = entryType2FiledName.get(entryType);
            for (int idx = 0; idx < fields.size(); idx++) {
                // The row index is index, not the map position, so rows stay contiguous even when
                // groups are skipped.
                tableSetter.set(fields.get(idx), valueList.get(idx), index);
            }
            index++;
        }
        // The grid is only created and refreshed when at least one grouped row was produced.
        if (index != 0) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow(entryType, tableSetter);
            model.endInit();
            this.getView().updateView(entryType);
        }
    }

    private TableValueSetter getTableValueSetter(String setterType) {
        TableValueSetter tableSetter = new TableValueSetter(new String[0]);
        // An unknown type leaves the setter without fields.
        switch (setterType) {
            case "merge":
                tableSetter.addField("to_merge_org", new Object[0]);
                tableSetter.addField("merge_target_org", new Object[0]);
                tableSetter.addField("merge_changescene", new Object[0]);
                tableSetter.addField("merge_changereason", new Object[0]);
                tableSetter.addField("merge_changedescription", new Object[0]);
                tableSetter.addField("merge_origin_id", new Object[0]);
                break;
            case "split":
                tableSetter.addField("to_split_org", new Object[0]);
                tableSetter.addField("split_target_org", new Object[0]);
                tableSetter.addField("split_changescene", new Object[0]);
                tableSetter.addField("split_changereason", new Object[0]);
                tableSetter.addField("split_changedescription", new Object[0]);
                tableSetter.addField("split_origin_id", new Object[0]);
                break;
        }
        return tableSetter;
    }

    /**
     * @description: setValueSetter中的属性名
     */
    private void setTableValueSetterField(String prefix, TableValueSetter tableValueSetter, Set<String> propList) {
        // An empty prefix adds no fields, so batchCreateNewEntryRow later sees an empty field set
        // and creates nothing.
        if (HRStringUtils.isEmpty(prefix)) {
            return;
        }
        for (String prop : propList) {
            tableValueSetter.addField(prop, new Object[0]);
        }
    }

    /**
     * @description: setValueSetter中的属性值
     */
    private void setTableValueSetterValue(String prefix, String isvId, TableValueSetter tableValueSetter, Set<String> propList,
                                          List<DynamicObject> entryEntityDynList, Map<Long, String> orgId4LongNameMap) {
        if (HRStringUtils.isEmpty(prefix)) {
            return;
        }
        // The setter row index i follows the list order, which was sorted by sequence earlier.
        for (int i = 0; i < entryEntityDynList.size(); i++) {
            for (String prop : propList) {
                if (HRStringUtils.equals(prop, "id")) {
                    //id属性值赋值
                    tableValueSetter.set(prop, entryEntityDynList.get(i).get(prop), i);
                } else if (HRStringUtils.equals(prop, spliceTwoStringByUnderLine(prefix, "oriparentorg_name"))) {
                    //上级组织
                    if ("parent".equals(prefix)) {
                        //本级组织上级为原上级组织
                        Long oriParentOrgId = HRDyObjectPropUtil.getIdLongObject(entryEntityDynList.get(i).getDynamicObject("oriparentorg"));
                        tableValueSetter.set(prop, orgId4LongNameMap.get(oriParentOrgId), i);
                    } else {
                        //其他本级组织上级为变更上级组织
                        Long parentOrgId = HRDyObjectPropUtil.getIdLongObject(entryEntityDynList.get(i).getDynamicObject("parentorg"));
                        tableValueSetter.set(prop, orgId4LongNameMap.get(parentOrgId), i);
                    }
                } else if (HRStringUtils.equals(prop, spliceTwoStringByUnderLine(prefix, "parentorg_name"))) {
                    //变更上级组织
                    Long parentOrgId = HRDyObjectPropUtil.getIdLongObject(entryEntityDynList.get(i).getDynamicObject("parentorg"));
                    tableValueSetter.set(prop, orgId4LongNameMap.get(parentOrgId), i);
                } else if (HRStringUtils.equals(prop, spliceTwoStringByUnderLine(prefix, "adminorg"))) {
                    //本级组织
                    tableValueSetter.set(prop, entryEntityDynList.get(i).getLong("adminorg.id"), i);
                } else if (prop.startsWith(isvId + "_") && prop.endsWith("_" + prefix)) {
                    //扩展属性专用
                    tableValueSetter.set(prop, entryEntityDynList.get(i).get(prop.substring(0, prop.length() - (prefix.length() + 1))), i);
                } else {
                    //其他属性(修改后)
                    tableValueSetter.set(prop, getValue(entryEntityDynList.get(i).get(prop.substring(prefix.length() + 1))), i);
                }
            }
        }
    }

    /**
     * @description: 获取本页面的组织id与长编码名称的映射关系
     */

    private Map<Long, String> getOrgBoId4LongNameMap(DynamicObject[] batchOrgEntryEntityDynArr) {
        // Collects every parent and original parent id across all rows, so their names are
        // resolved in a single call.
        Set<Long> idSet = getId2BoIdForParentOrgMap(batchOrgEntryEntityDynArr);
        //组织变更单的页面
        IFormView billView = OrgChgUtil.getView(getView());
        //单据最后修改时间
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        //主单据id
        long billId = billView.getModel().getDataEntity().getLong("id");
        //查询组织id与长编码名称的映射关系
        Map<Long, String> orgId4LongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, idSet, modifyTime, billView);
        return orgId4LongNameMap;
    }


    /**
     * @return java.util.Set<java.lang.Long>
     * @Description 返回要查询长编码名称的组织集合（上级组织和原上级组织）
     * @params [batchOrgEntryEntityDynList]
     */
    private Set<Long> getId2BoIdForParentOrgMap(DynamicObject[] batchOrgEntryEntityDynList) {

        // Each row adds at most two ids, so twice the row count is the capacity hint; shared
        // parents collapse in the set.
        Set<Long> idSet = Sets.newHashSetWithExpectedSize(2 * batchOrgEntryEntityDynList.length);
        for (DynamicObject batchOrgEntryEntityDyn : batchOrgEntryEntityDynList) {
            if (Objects.nonNull(batchOrgEntryEntityDyn.getDynamicObject("parentorg"))) {
                idSet.add(batchOrgEntryEntityDyn.getLong("parentorg.id"));
            }
            if (Objects.nonNull(batchOrgEntryEntityDyn.getDynamicObject("oriparentorg"))) {
                idSet.add(batchOrgEntryEntityDyn.getLong("oriparentorg.id"));
            }
        }
        return idSet;
    }

    //字符串拼接
    private String spliceTwoStringByUnderLine(String oneString, String otherString) {
        return oneString + "_" + otherString;
    }

    private Object getValue(Object object) {
        // A reference field is stored as its id; any other value passes through unchanged.
        if (object instanceof DynamicObject) {
            return ((DynamicObject) object).get("id");
        } else {
            return object;
        }
    }

    /**
     * @return void
     * @Description 批量创建新增分录行
     * @params [tableValueSetter, entryEntity分录名]
     */
    private void batchCreateNewEntryRow(TableValueSetter tableValueSetter, String entryEntity) {
        // A setter without fields means the prefix was empty, and nothing is created.
        if (CollectionUtils.isEmpty(tableValueSetter.getFields())) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created between beginInit and endInit, the same pattern showEntry uses, and the
        // grid is then refreshed with updateView.
        model.beginInit();
        model.batchCreateNewEntryRow(entryEntity, tableValueSetter);
        model.endInit();
        this.getView().updateView(entryEntity);
    }

    /**
     * 更新各变更页签的标题和可见性
     */
    private void updateAllTabPageText() {
        // The operate keys are collected into a set, so each tab is updated only once even if
        // several enum values share a key.
        Set<String> operateKeySet = Arrays.stream(BillEntryHelperEnum.values())
                .map(BillEntryHelperEnum::getOperateKey).collect(Collectors.toSet());
        operateKeySet.forEach(opKey -> AdminOrgBatchChgHelper.setTabPageTextAndVisible(opKey, this.getView()));
    }

    private void fixColumn() {
        BillEntryHelperEnum.getAllEntryName().forEach(entry -> {
            EntryGrid entryGrid = this.getView().getControl(entry);
            // Reads the part after the first underscore of a grid key, so a key such as
            // "entryentity_add" gives "add". That value serves as the column suffix and prefix.
            String prefix = entry.split("_")[1];
            entryGrid.setColumnProperty("operationcolumnap_" + prefix, "isFixed", true);
            entryGrid.setColumnProperty("operationdetail_" + prefix, "isFixed", true);
            // The "add" grid identifies rows by number and name, while every other grid pins its
            // adminorg column.
            if (HRStringUtils.equals(prefix, "add")) {
                entryGrid.setColumnProperty("add_number", "isFixed", true);
                entryGrid.setColumnProperty("add_name", "isFixed", true);
            } else {
                entryGrid.setColumnProperty(prefix + "_adminorg", "isFixed", true);
            }
        });
    }

    private void pageShowDetail() {
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        IFormView parentView = this.getView().getParentView();
        // The right-hand detail panel is hidden when the status is "A" or when the parent view's
        // entity id contains "wf_".
        if ("A".equals(billStatus)
                || (parentView != null && parentView.getEntityId().contains("wf_"))) {
            SplitContainer splitControl = this.getView().getControl("splitcontainerap");
            splitControl.hidePanel(SplitDirection.right, true);
        }
    }
}
