/*
 * Saves an organisation batch-change bill's entry rows into homs_batchorgentity. orgBatchBillSave
 * is the entry point. It first rebuilds the merge and split rows from the bill's two merge/split
 * entries, keeps stored groups whose content is unchanged, and deletes the rest. It then copies
 * each other page entry onto a stored row or onto a new row filled from master data, saving only
 * rows that are new or differ. The helpers for comparing fields, numbering sequences and filling
 * master-data fields are called only from that flow. setOrgNumber is a separate static routine
 * that assigns code-rule numbers and regenerates any that already exist in haos_adminorgdetail.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.utils.ISVUtils;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;

/**
 * Stateless apart from its static lookup tables and helpers, so a single shared instance serves
 * every caller.
 */
public class OrgBatchBillSaveHelper implements OrgBatchChgBillConstants {

    /**
     * Shared instance handed out by getInstance; it holds no per-call state.
     */
    private static OrgBatchBillSaveHelper INSTANCE = new OrgBatchBillSaveHelper();

    private static final Log logger = LogFactory.getLog(OrgBatchBillSaveHelper.class);

    public static OrgBatchBillSaveHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Static helper for homs_batchorgentity; resetSequence queries through it, while
     * orgBatchBillSave builds its own local helper for the same entity.
     */
    private static final HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");

    private static String COMPANY = "conpany";

    private static String GROUP = "group";

    private static String DEPARTMENT = "department";

    /**
     * Column name read from each master cooperation row and also written on each
     * cooprelentryentity row in setCoopInfo.
     */
    String COOP_REL_TYPE = "coopreltype";
    /**
     * Target column names for merge rows, in the exact order of the values list built in
     * saveMergeAndSplitEntryEntity; index 1 holds the member org and index 2 the target org, so
     * any new field must be added at the same position in both arrays and both value lists.
     */
    private static String[] mergeProp = {"billid", "beforemergeorgid","aftermergeorgid", "adminorg", "number", "adminorgboid", "name", "parentorg",
        "simplename", "adminorgtype", "establishmentdate", "corporateorg", "tobedisableflag", "adminorglayer",
        "adminorgfunction", "companyarea", "city", "workplace", "detailaddress", "index", "org",
        "description", "changetype", "changescene", "changereason", "changedescription", "mergesplitstatus",
        "creator"};

    /**
     * Same layout as mergeProp, but index 1 is aftersplitorgid (the member) and index 2 is
     * beforesplitorgid (the split source), so one positional value list fills either entry type.
     */
    private static String[] splitProp = {"billid", "aftersplitorgid","beforesplitorgid", "adminorg", "number", "adminorgboid", "name", "parentorg",
        "simplename", "adminorgtype", "establishmentdate", "corporateorg", "tobedisableflag", "adminorglayer",
        "adminorgfunction", "companyarea", "city", "workplace", "detailaddress", "index", "org",
        "description", "changetype", "changescene", "changereason", "changedescription", "mergesplitstatus",
        "creator"};

    /**
     * Per entry type, the field on a merge/split page row that holds the single org (the merge
     * target or the org being split).
     */
    private static Map<String, String> type2Dyn = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            put("merge","merge_target_org");
            put("split","to_split_org");
        }
    });

    /**
     * Per entry type, the multi-org field on a merge/split page row; each element becomes one
     * member row.
     */
    private static Map<String, String> type2DynCollection =
        Collections.unmodifiableMap(new ConcurrentHashMap<String, String>() {
        {
            put("merge","to_merge_org");
            put("split","split_target_org");
        }
    });

    /**
     * Selects mergeProp or splitProp by entry type so the shared value list lands in the right
     * columns.
     */
    private static Map<String, String[]> type2PropArray =
        Collections.unmodifiableMap(new ConcurrentHashMap<String, String[]>() {
        {
            put("merge",mergeProp);
            put("split",splitProp);
        }
    });

    /**
     * Change-type id written into every merge or split row; isNeedUpdate later filters new rows by
     * this value.
     */
    private static Map<String, Long> type2ChangeType =
        Collections.unmodifiableMap(new ConcurrentHashMap<String, Long>() {
        {
            put("merge",CHANGE_TYPE_MERGE);
            put("split",CHANGE_TYPE_SPLIT);
        }
    });

    /**
     * Suffixes of the two page entries read as "entryentity_merge" and "entryentity_split"; also
     * used as prefixes of their scene, reason and description fields.
     */
    private static String[] mergeAndSplit = {"merge","split"};

    /**
     * Column names shared by the grouping, comparison and delete filters; the single-org column of
     * each type keys a group, while the member column is 0 on the group's own target row.
     */
    private static String BEFORE_SPLIT_ORG_ID ="beforesplitorgid";
    private static String AFTER_MERGE_ORG_ID ="aftermergeorgid";
    private static String AFTER_SPLIT_ORG_ID ="aftersplitorgid";
    private static String BEFORE_MERGE_ORG_ID ="beforemergeorgid";
    /**
     * The order of steps matters. Merge/split rows are compared and pruned before anything is
     * deleted, and the delete runs before the reload, so the reload sees only the kept rows. Page
     * rows are then merged onto stored rows. Sequence, disable date and boid are set before the
     * merge/split rows are appended, and the final save is followed by the creator=0 cleanup.
     */
    public void orgBatchBillSave(DynamicObject dataEntity) {
        String isvId = ISVUtils.getIsvId();
        long startTime = System.currentTimeMillis();
        // Local helper used for this call's loads, deletes and saves.
        HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        Long billId = dataEntity.getLong("id");
        QFilter billIdFilter = new QFilter("billid", "=", billId);

        QFilter changeTypeFilter = new QFilter("changetype", "in",
                Arrays.asList(CHANGE_TYPE_MERGE, CHANGE_TYPE_SPLIT));
        // Stored merge/split rows of this bill; they serve only as the "old" side when
        // isNeedUpdate compares groups.
        DynamicObject[] batchOrgEntryEntityDynArr =
            batchOrgEntityHelper.loadDynamicObjectArray(new QFilter[] {billIdFilter, changeTypeFilter});
        //组装合并拆分的数据到dy
        List<DynamicObject> needSaveMergeSplitEntries =
            saveMergeAndSplitEntryEntity(batchOrgEntityHelper,dataEntity);
        // Besides returning the unchanged group ids, isNeedUpdate removes the matching rows from
        // needSaveMergeSplitEntries in place, so unchanged groups are neither deleted nor saved
        // again.
        Map<String, List<Long>> noNeedDeleteIDMap = isNeedUpdate(batchOrgEntryEntityDynArr, needSaveMergeSplitEntries);
        List<Long> noNeedUpdateSplitIdList =  noNeedDeleteIDMap.get(BEFORE_SPLIT_ORG_ID);
        List<Long> noNeedUpdateMergeIdList =  noNeedDeleteIDMap.get(AFTER_MERGE_ORG_ID);
        // Any stored merge/split row whose group id is in one of these lists survives the delete
        // below; every other merge/split row of the bill is removed and later re-inserted from the
        // page.
        QFilter beforesplitorgidFilter = new QFilter(BEFORE_SPLIT_ORG_ID, "not in", noNeedUpdateSplitIdList);
        QFilter aftermergeorgidFilter = new QFilter(AFTER_MERGE_ORG_ID, "not in", noNeedUpdateMergeIdList);
        //删除需要更新的合并拆分分录
        batchOrgEntityHelper.deleteByFilter(new QFilter[] {billIdFilter, changeTypeFilter,beforesplitorgidFilter, aftermergeorgidFilter});
        // Reloaded after the delete. Only the non-merge/split rows are used from here on, to
        // decide between updating a stored row and creating a new one.
        DynamicObject[] batchOrgEntityDyns = batchOrgEntityHelper.loadDynamicObjectArray(new QFilter[] {billIdFilter});
        // 获取数据库已有的所有行政组织id集合和行政组织id与entry dy的map
        Set<Long> adminOrgIdSetFromDB = Arrays.stream(batchOrgEntityDyns)
            .filter(temp -> temp.getLong("changetype.id") != CHANGE_TYPE_MERGE  && temp.getLong("changetype.id") != CHANGE_TYPE_SPLIT )
            .map(dyn -> dyn.getLong("adminorg.id")).collect(Collectors.toSet());
        // If two stored rows share an admin org, the first one loaded wins.
        Map<Long, DynamicObject> adminOrgId2DynFromDBMap =
            Arrays.stream(batchOrgEntityDyns).filter(temp -> temp.getLong("changetype.id") != CHANGE_TYPE_MERGE  && temp.getLong("changetype.id") != CHANGE_TYPE_SPLIT)
                .collect(Collectors.toMap(dyn -> dyn.getLong("adminorg.id"), dyn -> dyn, (k, v) -> k));
        // 获取页面分录中数据
        DynamicObjectCollection allEntryEntityDynFromPage = getEntryEntityDataFromPage(dataEntity);
        // Nothing to save. The changed merge/split rows have already been deleted above, and the
        // creator=0 cleanup at the end is skipped.
        if (allEntryEntityDynFromPage.size() == 0 && needSaveMergeSplitEntries.size() == 0) {
            return;
        }
        // 组织信息、协作组织信息批量查询
        List<Long> adminOrgIdListFromPage = getAllEntryAdminOrgId(allEntryEntityDynFromPage);
        // Master data for every admin org referenced by the page rows. Later steps look up each
        // saved row's org here and read boid and other fields from it.
        Map<Long, DynamicObject> orgId2BasicInfoDynMap =
            AdminOrgBatchChgHelper.getOrgId2BasicInfoDynMapByIds(adminOrgIdListFromPage);
        List<Long> boIdList = orgId2BasicInfoDynMap.values().stream().map(dyn -> dyn.getLong("boid"))
            .collect(Collectors.toList());
        // Cooperation rows keyed by org boid, copied onto newly created entry rows by setCoopInfo.
        Map<Long, List<DynamicObject>> orgBoId2CoopDynsMap = AdminOrgBatchChgHelper.getOrgId2CoopDynsMap(boIdList);
        // 从页面获取数据封装成dy 批量保存
        List<DynamicObject> needSaveEntryDynList = Lists.newArrayListWithExpectedSize(allEntryEntityDynFromPage.size());
        // Each page row has a prefix taken from its entity name that selects its change type and
        // strips field names down to the homs_batchorgentity columns.
        for (DynamicObject entryEntityDynFromPage : allEntryEntityDynFromPage) {
            String prefix = getPrefixFromEntryEntityDyn(entryEntityDynFromPage);

            Long adminOrgId = getAdminOrgId(entryEntityDynFromPage, prefix);
            DynamicObject batchOrgEntryDyn;
            // A stored row for the same admin org is updated in place, so the bill keeps one
            // non-merge/split row per admin org.
            if (adminOrgIdSetFromDB.contains(adminOrgId)) {
                batchOrgEntryDyn = adminOrgId2DynFromDBMap.get(adminOrgId);
            } else {
                // For a new row, the business key (bill, change type, org) and the master-data
                // snapshot are filled in first; coverdEntryValue then overlays the page values.
                batchOrgEntryDyn = batchOrgEntityHelper.generateEmptyDynamicObject();
                // 组装业务主键信息
                batchOrgEntryDyn.set("billid", dataEntity.getLong("id"));
                Long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix);
                // Same status value that saveMergeAndSplitEntryEntity writes on its rows.
                batchOrgEntryDyn.set("mergesplitstatus","2");
                batchOrgEntryDyn.set("changetype", changeTypeId);
                DynamicObject basicInfoDyn = orgId2BasicInfoDynMap.get(adminOrgId);
                long adminOrgBoid = basicInfoDyn.getLong("boid");
                List<DynamicObject> coopDynList = orgBoId2CoopDynsMap.get(adminOrgBoid);
                assembleSaveEntryDyn(batchOrgEntryDyn, adminOrgId, basicInfoDyn, coopDynList);
            }
            // Copies page values onto the row and reports whether any compared field differed from
            // the row's previous value.
            boolean neeSave =  coverdEntryValue(batchOrgEntryDyn, entryEntityDynFromPage, prefix, isvId);
            // New rows are always saved; stored rows only when a field changed.
            if(neeSave || !adminOrgIdSetFromDB.contains(adminOrgId)) {
                needSaveEntryDynList.add(batchOrgEntryDyn);
            }
        }
        // Only logged. Merge/split rows may still follow, so the method carries on.
        if (needSaveEntryDynList.isEmpty()) {
            logger.info("needSaveEntryDynList is empty");
        }
        // 按变更类型在已有最大序号后继续设置分录序号
        resetSequence(needSaveEntryDynList);

        // 设置关停日期
        setToBeDisableDate(dataEntity, needSaveEntryDynList, orgId2BasicInfoDynMap);
        // These steps look up each row's org in orgId2BasicInfoDynMap, which holds only page orgs.
        // They therefore run before the merge/split rows are appended on the next line, and those
        // rows keep the values set by saveMergeAndSplitEntryEntity and get no sequence here.
        setAdminOrgBoId(needSaveEntryDynList, orgId2BasicInfoDynMap);
        needSaveEntryDynList.addAll(needSaveMergeSplitEntries);
        if(needSaveEntryDynList.isEmpty()) {
            logger.info("needSaveEntryDynList is empty after add needSaveMergeSplitEntries");
            return;
        }
        // Inserts new rows and updates the reused stored rows in one batch.
        batchOrgEntityHelper.save(needSaveEntryDynList.toArray(new DynamicObject[]{}));
        // and() extends billIdFilter itself, so it is done only after every other use of that
        // filter. The delete then removes rows of this bill whose creator is 0. Rows built in this
        // call carry the current user id as creator.
        billIdFilter.and("creator","=",0);
        batchOrgEntityHelper.deleteByFilter(billIdFilter.toArray());
        logger.info(String.format(Locale.ROOT,
            "orgBatchBillSave() time cost is: %s", System.currentTimeMillis() - startTime));
    }

    /**
     * Decides whether one homs_batchorgentity column still equals its page counterpart. It returns
     * true ("same") when no matching page field exists, when the two property classes differ, or
     * for the parent-org name fields, so those never force a save on their own.
     */
    private boolean compare(IDataEntityProperty prop, String prefix,String isvId,DynamicObject dynamicObject, DynamicObject sourceDynamic) {
        boolean same = true;
        try{
            String col = prop.getName();
            IDataEntityProperty entryProp;
            // Extension columns may carry the page prefix in front ("prefix_col") or behind
            // ("col_prefix"); the front form is tried first. Other columns use only the front
            // form, e.g. prefix "abc" and col "name" give "abc_name".
            if (col.startsWith(isvId)){
                entryProp = sourceDynamic.getDynamicObjectType().getProperties().get(spliceTwoStringByUnderLine(prefix, col));
                if (entryProp == null) {
                    entryProp = sourceDynamic.getDynamicObjectType().getProperties().get(spliceTwoStringByUnderLine(col, prefix));
                }
            } else {
                entryProp = sourceDynamic.getDynamicObjectType().getProperties().get(spliceTwoStringByUnderLine(prefix, col));
            }
            if(entryProp == null || entryProp.getClass() != prop.getClass()){
                logger.error("compare_error,entryProp is null or not equals prop:{}", col);
                return true;
            }
            String entryFieldName = entryProp.getName();
            if("oriparentorg_name".equals(col) || "parentorg_name".equals(col)) {
                logger.error("field filter ex:{}", col);
                return true;
            }

            // Multi-language text is compared through compareMulLangTextCol. When exactly one side
            // is empty, the pair counts as same only if the other side holds nothing but null,
            // empty or single-space values.
            if(prop instanceof MuliLangTextProp){
                ILocaleString data = dynamicObject.getLocaleString(col);
                ILocaleString sourceData = sourceDynamic.getLocaleString(entryFieldName);
                same = DynamicConvertUtils.compareMulLangTextCol(data, sourceData);
                if (ObjectUtils.isEmpty(data) && !ObjectUtils.isEmpty(sourceData)) {
                    Set<String> collect = sourceData.values().stream().filter(val -> val != null && val.length() > 0 && !" ".equals(val)).collect(Collectors.toSet());
                    return collect.isEmpty();
                } else if (!ObjectUtils.isEmpty(data) && ObjectUtils.isEmpty(sourceData)) {
                    Set<String> collect = data.values().stream().filter(val -> val != null && val.length() > 0 && !" ".equals(val)).collect(Collectors.toSet());
                    return collect.isEmpty();
                }
            } else if(prop instanceof UserProp){
                // A user reference may be stored as a DynamicObject or as a bare Long id, so both
                // shapes are reduced to an id, defaulting to 0. Because this branch is tested
                // first, a UserProp never reaches the BasedataProp branch below.
                Object data = dynamicObject.get(col);
                Object sourceData = sourceDynamic.get(entryFieldName);
                Long dataId =0L;
                Long sourceDataId = 0L;
                if(data instanceof DynamicObject){
                    dataId= ((DynamicObject) data).getLong("id");
                }else if(data instanceof Long){
                    dataId = (Long) data;
                }
                if(sourceData instanceof DynamicObject){
                    sourceDataId= ((DynamicObject) sourceData).getLong("id");
                }else if(sourceData instanceof Long){
                    sourceDataId = (Long) sourceData;
                }
                same = DynamicConvertUtils.compareCommonCol(dataId, sourceDataId);
            } else if(prop instanceof BasedataProp){
                // Base-data references are compared by id only, each side reduced to an id as in
                // the user branch, so two unset references (0 and 0) count as equal.
                Object data = dynamicObject.get(col);
                Object sourceData = sourceDynamic.get(entryFieldName);
                Long dataId =0L;
                Long sourceDataId = 0L;
                if(data instanceof DynamicObject){
                    dataId= ((DynamicObject) data).getLong("id");
                }else if(data instanceof Long){
                    dataId = (Long) data;
                }
                if(sourceData instanceof DynamicObject){
                    sourceDataId= ((DynamicObject) sourceData).getLong("id");
                }else if(sourceData instanceof Long){
                    sourceDataId = (Long) sourceData;
                }
                same = dataId != null && dataId.equals(sourceDataId);
            } else if(dynamicObject.get(col) instanceof DynamicObjectCollection){
                // Collections are compared element-wise by compareDynaCollectCol.
                DynamicObjectCollection data = dynamicObject.getDynamicObjectCollection(col);
                DynamicObjectCollection sourceData = sourceDynamic.getDynamicObjectCollection(entryFieldName);
                same = DynamicConvertUtils.compareDynaCollectCol(data, sourceData);
            }else if((prop instanceof DateProp) || (prop instanceof DateTimeProp)){
                // Dates go through compareDateCol; any other property type falls back to
                // compareCommonCol on the raw values.
                Date data = dynamicObject.getDate(col);
                Date sourceData = sourceDynamic.getDate(entryFieldName);
                same = DynamicConvertUtils.compareDateCol(data, sourceData);
            }else{
                Object data = dynamicObject.get(col);
                Object sourceData = sourceDynamic.get(entryFieldName);
                same = DynamicConvertUtils.compareCommonCol(data, sourceData);
            }
        }catch (Exception exception) {
            // Any failure during comparison aborts the whole save as a KDBizException with code
            // "compare" and the original message.
            logger.error("compare ex:{}", prop,exception);
            throw new KDBizException(new ErrorCode("compare",exception.getMessage()));
        }
        return same;
    }

    /**
     * 组装合并拆分数据
     * @param batchOrgEntityHelper
     * @param dataEntity
     * @return
     */
    private List<DynamicObject> saveMergeAndSplitEntryEntity(HRBaseServiceHelper batchOrgEntityHelper, DynamicObject dataEntity) {
        // For each merge or split page row, emits one row per member org and then one row for the
        // single org with the member column set to 0. The single-org id fills the target column of
        // every row, which ties the group together. For example, merging orgs 101 and 102 into 200
        // yields (101, 200), (102, 200) and (0, 200).
        List<DynamicObject> resultDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // Parent orgs are stored through this map, which turns each parent's id into its
        // sourcevid. A parent missing from the map is written as null.
        Map<Long, Long> boIdToId = getBoIdToIdMap(dataEntity);
        for(String entryName:mergeAndSplit) {
            DynamicObjectCollection mergeEntities = dataEntity.getDynamicObjectCollection("entryentity_"+entryName);
            for (DynamicObject dy : mergeEntities) {
                DynamicObject dynamicObject = batchOrgEntityHelper.generateEmptyDynamicObject();
                DynamicObjectCollection toMergeOrg = dy.getDynamicObjectCollection(type2DynCollection.get(entryName));
                DynamicObject mergeTargetOrg = dy.getDynamicObject(type2Dyn.get(entryName));
                for (DynamicObject org : toMergeOrg) {
                    DynamicObject dynOb = batchOrgEntityHelper.generateEmptyDynamicObject();
                    DynamicObject fBaseDataId = org.getDynamicObject("fbasedataid");
                    // The positions must match mergeProp/splitProp exactly: index 1 is this member
                    // org, index 2 the single org, and index 3 onward the member's own master
                    // fields.
                    List<Object> values = Arrays.asList(dataEntity.getLong("id"),
                            fBaseDataId.getLong("id"),//合并前/拆分后
                            mergeTargetOrg.getLong("id"), //合并后/拆分前
                            fBaseDataId.getLong("id"), fBaseDataId.get("number"),
                            fBaseDataId.getLong("boid"), fBaseDataId.get("name"),
                            boIdToId.get(fBaseDataId.getLong("parentorg.id")), fBaseDataId.get("simplename"),
                            fBaseDataId.get("adminorgtype"), fBaseDataId.get("establishmentdate"),
                            fBaseDataId.get("corporateorg"), fBaseDataId.get("tobedisableflag"),
                            fBaseDataId.get("adminorglayer"), fBaseDataId.get("adminorgfunction"),
                            fBaseDataId.get("companyarea"), fBaseDataId.get("city"),
                            fBaseDataId.get("workplace"), fBaseDataId.get("detailaddress"),
                            fBaseDataId.get("index"), dataEntity.getLong("org.id"),
                            fBaseDataId.get("description"), type2ChangeType.get(entryName),
                            dy.getLong(entryName+"_changescene.id"), dy.getLong(entryName+"_changereason.id"),
                            dy.get(entryName+"_changedescription"), "2",RequestContext.get().getCurrUserId());
                    for (int idx = 0; idx < type2PropArray.get(entryName).length; idx++) {
                        dynOb.set(type2PropArray.get(entryName)[idx], values.get(idx));
                    }
                    resultDynamicObjectList.add(dynOb);
                }
                // The single org's own row. Index 1 is 0, and isNeedUpdate and compareMergeOrSplit
                // rely on this value to recognise the group's head row.
                List<Object> values = Arrays.asList(dataEntity.getLong("id"),
                        0,//合并前/拆分后
                        mergeTargetOrg.getLong("id"), //合并后/拆分前
                        mergeTargetOrg.getLong("id"), mergeTargetOrg.get("number"),
                        mergeTargetOrg.getLong("boid"), mergeTargetOrg.get("name"),
                        boIdToId.get(mergeTargetOrg.getLong("parentorg.id")), mergeTargetOrg.get("simplename"),
                        mergeTargetOrg.get("adminorgtype"), mergeTargetOrg.get("establishmentdate"),
                        mergeTargetOrg.get("corporateorg"), mergeTargetOrg.get("tobedisableflag"),
                        mergeTargetOrg.get("adminorglayer"), mergeTargetOrg.get("adminorgfunction"),
                        mergeTargetOrg.get("companyarea"), mergeTargetOrg.get("city"),
                        mergeTargetOrg.get("workplace"), mergeTargetOrg.get("detailaddress"),
                        mergeTargetOrg.get("index"), dataEntity.getLong("org.id"),
                        mergeTargetOrg.get("description"),  type2ChangeType.get(entryName),
                        dy.getLong(entryName+"_changescene.id"), dy.getLong(entryName+"_changereason.id"),
                        dy.get(entryName+"_changedescription"), "2",RequestContext.get().getCurrUserId());
                for (int idx = 0; idx < type2PropArray.get(entryName).length; idx++) {
                    dynamicObject.set(type2PropArray.get(entryName)[idx], values.get(idx));
                }
                resultDynamicObjectList.add(dynamicObject);

            }
        }
        return  resultDynamicObjectList;
    }

    /**
     * 判断是否需要更新
     * @param batchOrgEntryEntityDynArr
     * @param newDynamicObjectList
     * @return
     */
    private Map<String, List<Long>> isNeedUpdate(DynamicObject[] batchOrgEntryEntityDynArr, List<DynamicObject> newDynamicObjectList) {
        // The returned lists hold the group ids (beforesplitorgid for split, aftermergeorgid for
        // merge) whose stored rows match the page exactly. Matching new rows are removed from
        // newDynamicObjectList in place.
        Map<String, List<Long>> result = new HashMap<>(16);
        List<Long> noNeedUpdateMergeIdList =  new ArrayList<>(10);
        List<Long> noNeedUpdateSplitIdList =  new ArrayList<>(10);
        List<DynamicObject> noNeddUpdateDyList =  new ArrayList<>(10);
        //老数据按变更类型分组
        Map<Long,List<DynamicObject>> byChangeType = Arrays.stream(batchOrgEntryEntityDynArr).collect(Collectors.groupingBy(entry -> entry.getLong("changetype.id")));
        // Sorting by the member column puts every head row (member column 0) first.
        // compareMergeOrSplit can then mark a group's id before it reaches that group's member
        // rows.
        List<DynamicObject> newSplitcollect = newDynamicObjectList.stream()
                .filter(temp -> temp.getLong("changetype") == CHANGE_TYPE_SPLIT)
                .sorted(Comparator.comparingLong(dyn -> dyn.getLong(AFTER_SPLIT_ORG_ID))).collect(Collectors.toList());
        if(newSplitcollect.size()>0) {
            compareMergeOrSplit(newSplitcollect, CHANGE_TYPE_SPLIT, byChangeType, noNeddUpdateDyList,noNeedUpdateSplitIdList);
        }
        List<DynamicObject> newMergecollect = newDynamicObjectList.stream()
                .filter(temp -> temp.getLong("changetype") == CHANGE_TYPE_MERGE)
                .sorted(Comparator.comparingLong(dyn -> dyn.getLong(BEFORE_MERGE_ORG_ID))).collect(Collectors.toList());
        if (newMergecollect.size()>0) {
            compareMergeOrSplit(newMergecollect, CHANGE_TYPE_MERGE, byChangeType, noNeddUpdateDyList,noNeedUpdateMergeIdList);
        }
        newDynamicObjectList.removeAll(noNeddUpdateDyList);
        result.put(BEFORE_SPLIT_ORG_ID,noNeedUpdateSplitIdList);
        result.put(AFTER_MERGE_ORG_ID,noNeedUpdateMergeIdList);
        return  result;

    }

    /**
     * For each head row, the new and stored rows of its group are matched by the key
     * "changeType_singleId". The group is unchanged only if both sides have the same row count and
     * the same sorted list of number, name, scene, reason and description strings. The head row is
     * then marked, its id recorded, and the member rows that follow are marked because the id is
     * now in the list.
     */
    private void compareMergeOrSplit(List<DynamicObject> newDynamicObjectList, Long changeType,Map<Long,List<DynamicObject>> byChangeType,List noNeddUpdateDyList,List noNeedUpdateMergeoOrSplitIdList) {
        Map<String, List<DynamicObject>> oldMap;
        Map<String, List<DynamicObject>> newMap;
        String mutilProperty,singleProperty;

        if (CHANGE_TYPE_MERGE.compareTo(changeType) == 0) {
            // When the bill has no stored rows of this type, the old map is empty. Every group
            // then has an old count of 0 against a new count of at least 1, so nothing is marked.
            List<DynamicObject> mergeDynamicObjects = byChangeType.get(CHANGE_TYPE_MERGE);
            oldMap = getOldMergeOrSplitMap(mergeDynamicObjects, AFTER_MERGE_ORG_ID);
            newMap = getNewMergeOrSplitMap(newDynamicObjectList, CHANGE_TYPE_MERGE, AFTER_MERGE_ORG_ID);
            mutilProperty = BEFORE_MERGE_ORG_ID;
            singleProperty = AFTER_MERGE_ORG_ID;
        } else {
            List<DynamicObject> splitDynamicObjects = byChangeType.get(CHANGE_TYPE_SPLIT);
            oldMap = getOldMergeOrSplitMap(splitDynamicObjects, BEFORE_SPLIT_ORG_ID);
            newMap = getNewMergeOrSplitMap(newDynamicObjectList, CHANGE_TYPE_SPLIT, BEFORE_SPLIT_ORG_ID);
            mutilProperty=AFTER_SPLIT_ORG_ID;
            singleProperty=BEFORE_SPLIT_ORG_ID;
        }
        for (DynamicObject newDy : newDynamicObjectList) {
            // Member rows skip the comparison. They are dropped only if their group's head row was
            // already found unchanged, which the sort in isNeedUpdate guarantees happens first.
            if (newDy.getLong("changetype") != changeType || newDy.getLong(mutilProperty) != 0) {
                if(noNeedUpdateMergeoOrSplitIdList.contains(newDy.getLong(singleProperty))){
                    noNeddUpdateDyList.add(newDy);
                }
                continue;
            }
            // This is never null here, because the head row itself belongs to its own group in
            // newMap.
            List<DynamicObject> newDynamicObjectMutilList = newMap.get(newDy.getLong("changetype") + "_" + newDy.getLong(singleProperty));
            int newbeforesplitorgSunm = newDynamicObjectMutilList.size();
            List<DynamicObject> oldDynamicObjectList = oldMap.get(newDy.getLong("changetype") + "_" + newDy.getLong(singleProperty));
            int oldbeforesplitorgSunm = oldDynamicObjectList==null? 0:oldDynamicObjectList.size();

            if (newbeforesplitorgSunm != oldbeforesplitorgSunm) {
                continue;
            }
            // New rows are read with the bare scene and reason field names, stored rows with the
            // ".id" paths. Sorting both lists makes the check independent of row order.
            List<String> newCollect = newDynamicObjectMutilList.stream()
                    .map(temp -> temp.getString("number") + temp.getString("name") + temp.getLong("changescene") + temp.getLong("changereason")+ temp.getString("changedescription"))
                    .sorted().collect(Collectors.toList());
            List<String> oldCollect = Lists.newArrayListWithCapacity(10);
            if(oldDynamicObjectList != null) {
                oldCollect = oldDynamicObjectList.stream()
                    .map(temp -> temp.getString("number") + temp.getString("name") + temp.getLong("changescene.id") + temp.getLong("changereason.id") + temp.getString("changedescription"))
                    .sorted().collect(Collectors.toList());
            }
            if (newCollect.equals(oldCollect)){
                noNeddUpdateDyList.add(newDy);
                long beforesplitorgid = newDy.getLong(singleProperty);
                noNeedUpdateMergeoOrSplitIdList.add(beforesplitorgid);
            }
        }
    }




    /**
     * Groups freshly built rows of the given change type by "changeType_value"; for example, three
     * merge rows into org 200 share the key "<merge type id>_200". Null or empty input gives an
     * empty map.
     */
    private Map<String, List<DynamicObject>> getNewMergeOrSplitMap(List<DynamicObject> dynamicObjects, Long changeType, String propName){
        if(dynamicObjects!=null && dynamicObjects.size() > 0) {
            Map<String, List<DynamicObject>> resultMap = dynamicObjects.stream().filter(dy -> dy.getLong("changetype") == changeType)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("changetype") + "_" + dy.getLong(propName)));
            return resultMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Same grouping for stored rows, whose change type is read through "changetype.id". Null or
     * empty input gives an empty map.
     */
    private Map<String, List<DynamicObject>> getOldMergeOrSplitMap(List<DynamicObject> dynamicObjects, String propName){
        if(dynamicObjects!=null && dynamicObjects.size() > 0) {
            Map<String, List<DynamicObject>> resultMap = dynamicObjects.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getLong("changetype.id") + "_" + dy.getLong(propName)));
            return resultMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Collects the parent-org ids of every member and single org on the merge/split entries, then
     * loads them in one query and maps each id to its sourcevid. If the set is empty or nothing is
     * found, the map stays empty.
     */
    private Map<Long, Long> getBoIdToIdMap(DynamicObject dataEntity) {
        Set<Long> allParenBoIds = Sets.newHashSetWithExpectedSize(16);
        for(String entryName:mergeAndSplit) {
            DynamicObjectCollection mergeEntities = dataEntity.getDynamicObjectCollection("entryentity_"+entryName);
            for (DynamicObject dy : mergeEntities) {
                DynamicObjectCollection toMergeOrg = dy.getDynamicObjectCollection(type2DynCollection.get(entryName));
                DynamicObject mergeTargetOrg = dy.getDynamicObject(type2Dyn.get(entryName));
                for (DynamicObject org : toMergeOrg) {
                    DynamicObject fBaseDataId = org.getDynamicObject("fbasedataid");
                    allParenBoIds.add(fBaseDataId.getLong("parentorg.id"));
                }
                allParenBoIds.add(mergeTargetOrg.getLong("parentorg.id"));
            }
        }

        Map<Long, Long> boIdToId;
        boIdToId = new HashMap<>(16);
        if (allParenBoIds.size() != 0) {
            DynamicObject[] orgDyById =
                AdminOrgBatchChgHelper.getOrgDyById("id,sourcevid", new ArrayList<>(allParenBoIds));
            if (orgDyById == null || orgDyById.length == 0) {
                return boIdToId;
            }
            // When two loaded records share an id, the first sourcevid is kept.
            boIdToId = Arrays.stream(orgDyById)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("sourcevid"), (v1, v2) -> v1));
        }
        return boIdToId;
    }

    /**
     * Numbers rows within each change type, continuing after the highest sequence already stored
     * for the bill and type. Only the first row of a type queries the database; later rows
     * increment the cached value. For example, with a stored maximum of 4, three rows of that type
     * get 5, 6 and 7. Reused stored rows in the list are renumbered the same way.
     */
    private void resetSequence(List<DynamicObject> needSaveEntryDynList) {
        Map<Long, Integer> map = Maps.newHashMapWithExpectedSize(3);
        needSaveEntryDynList.stream().forEach(dyn -> {
            long changeTypeId = dyn.getLong("changetype.id");
            // 兼容合并拆分entry,changtype 字段
            if (changeTypeId == 0) {
                changeTypeId = dyn.getLong("changetype");
            }
            if (Objects.isNull(map.get(changeTypeId))) {
                int sequence = 0;
                QFilter billIdFilter = new QFilter("billid", "=", dyn.get("billid"));
                QFilter changeTypeFilter = new QFilter("changetype.id", "=", changeTypeId);
                DynamicObject[] dys = batchOrgEntityHelper.query("sequence", new QFilter[] {billIdFilter, changeTypeFilter}, "sequence DESC", 1);
                if (dys != null && dys.length > 0) {
                    sequence = dys[0].getInt("sequence");
                }
                sequence++;
                dyn.set("sequence", sequence);
                map.put(changeTypeId, sequence);
            } else {
                Integer sequence = map.get(changeTypeId);
                sequence++;
                dyn.set("sequence", sequence);
                map.put(changeTypeId, sequence);
            }
        });
    }

    /**
     * Add-type rows hold the org id directly in "prefix_adminorg", while other rows reference it,
     * so their id is read through "prefix_adminorg.id".
     */
    public Long getAdminOrgId(DynamicObject entryEntityDynFromPage, String prefix) {
        // 新增分录直接取adminorg字段值
        String idFieldName = "adminorg.id";
        if (entryEntityDynFromPage.getLong(spliceTwoStringByUnderLine(prefix, "changetype.id")) == CHANGE_TYPE_ADD) {
            idFieldName = "adminorg";
        }
        String adminOrgFiledName = spliceTwoStringByUnderLine(prefix, idFieldName);
        return entryEntityDynFromPage.getLong(adminOrgFiledName);
    }

    /**
     * Takes everything after the first underscore of the row's entity name; for example
     * "entryentity_abc" gives "abc". A name without an underscore is returned whole, because
     * indexOf yields -1 and substring(0) keeps the full string.
     */
    public String getPrefixFromEntryEntityDyn(DynamicObject entryEntityDynFromPage) {
        String entryEntityName = entryEntityDynFromPage.getDynamicObjectType().getName();
        int underLineIndex = entryEntityName.indexOf("_");
        String prefix = entryEntityName.substring(underLineIndex + 1);
        return prefix;
    }

    /**
     * Fills a new entry row from the org's master record. It sets the fixed fields, a derived
     * index, the current user as creator and the cooperation rows. It then copies each extension
     * property by value type, and only properties PatternUtil.isExProperty accepts are copied.
     */
    public void assembleSaveEntryDyn(DynamicObject batchOrgEntryDyn, Long adminOrgId,
        DynamicObject basicInfoDyn, List<DynamicObject> coopDynList) {
        DataEntityPropertyCollection properties = batchOrgEntryDyn.getDataEntityType().getProperties();
        batchOrgEntryDyn.set("adminorg", adminOrgId);
        batchOrgEntryDyn.set("name", basicInfoDyn.get("name"));
        batchOrgEntryDyn.set("simplename", basicInfoDyn.get("simplename"));
        batchOrgEntryDyn.set("number", basicInfoDyn.get("number"));
        batchOrgEntryDyn.set("orgid", adminOrgId);
        batchOrgEntryDyn.set("adminorgtype", basicInfoDyn.getLong("adminorgtype.id"));
        batchOrgEntryDyn.set("parentorg", basicInfoDyn.getLong("parentorg.id"));
        batchOrgEntryDyn.set("establishmentdate", basicInfoDyn.get("establishmentdate"));
        batchOrgEntryDyn.set("adminorglayer", basicInfoDyn.get("adminorglayer"));
        batchOrgEntryDyn.set("corporateorg", basicInfoDyn.get("corporateorg"));
        batchOrgEntryDyn.set("adminorgfunction", basicInfoDyn.get("adminorgfunction"));
        batchOrgEntryDyn.set("companyarea", basicInfoDyn.get("companyarea"));
        batchOrgEntryDyn.set("city", basicInfoDyn.get("city"));
        batchOrgEntryDyn.set("workplace", basicInfoDyn.get("workplace"));
        batchOrgEntryDyn.set("detailaddress", basicInfoDyn.get("detailaddress"));
        // getOrgIndex replaces a missing or out-of-range index with one past the siblings'
        // highest.
        batchOrgEntryDyn.set("index", getOrgIndex(basicInfoDyn.getInt("index"), basicInfoDyn));
        batchOrgEntryDyn.set("description", basicInfoDyn.get("description"));
        batchOrgEntryDyn.set("positioning", basicInfoDyn.get("positioning"));
        batchOrgEntryDyn.set("mainduty", basicInfoDyn.get("mainduty"));
        batchOrgEntryDyn.set("tobedisabledate", basicInfoDyn.get("tobedisabledate"));
        batchOrgEntryDyn.set("industrytype", basicInfoDyn.get("industrytype"));
        batchOrgEntryDyn.set("creator",RequestContext.get().getCurrUserId());
        setCoopInfo(batchOrgEntryDyn, coopDynList);
        for (IDataEntityProperty property : properties) {
            // 非拓展字段不处理
            if (!PatternUtil.isExProperty(property.getName())) {
                continue;
            }
            Object obj = basicInfoDyn.get(property.getName());
            // 主数据当前字段为多选基础资料
            if (obj instanceof MulBasedataDynamicObjectCollection) {
                logger.info("assembleSaveEntryDyn the property name is {}", property.getName());
                DynamicObjectCollection doc = (DynamicObjectCollection)obj;
                // 按homs_batchorgentity的多选基础资料属性重新构建集合
                MulBasedataProp baseDataProp = (MulBasedataProp)MetadataServiceHelper
                        .getDataEntityType("homs_batchorgentity").getProperty(property.getName());
                DynamicObjectCollection entireProcessCollection = new DynamicObjectCollection();
                for (DynamicObject cooOrgId : doc) {
                    // 构建业务基础资料实体对对象
                    DynamicObject dy = new DynamicObject(baseDataProp.getDynamicCollectionItemPropertyType());
                    dy.set("fbasedataid", cooOrgId.get("fbasedataid"));
                    entireProcessCollection.add(dy);
                }
                batchOrgEntryDyn.set(property.getName(), entireProcessCollection);
            } else if (obj instanceof DynamicObjectCollection) {
                // 清空分录行主键
                DynamicObjectCollection collection = (DynamicObjectCollection)obj;
                // The rows of the master collection have their primary keys set to null in place,
                // and the collection is then set on the entry row for such a property.
                ISimpleProperty primaryKey = collection.getDynamicObjectType().getPrimaryKey();
                for (DynamicObject entryDy : collection) {
                    entryDy.set(primaryKey, null);
                }
                batchOrgEntryDyn.set(property.getName(), collection);
            } else {
                batchOrgEntryDyn.set(property.getName(), basicInfoDyn.get(property.getName()));
            }
        }
    }

    /**
     * Concatenates the rows of every entry listed by getEntryNameExcludeAdd into one collection.
     * Each row keeps its own entity type, which getPrefixFromEntryEntityDyn reads later.
     */
    public DynamicObjectCollection getEntryEntityDataFromPage(DynamicObject dataEntity) {
        List<String> entryEncludeAddName = BillEntryHelperEnum.getEntryNameExcludeAdd();
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        entryEncludeAddName.stream()
            .forEach(entryName -> dynColl.addAll(dataEntity.getDynamicObjectCollection(entryName)));
        return dynColl;
    }

    /**
     * Same concatenation over the entry names listed by getEntryNameExcludeMergeAndSplit.
     */
    public DynamicObjectCollection getEntryEntityDataExcludeMergeAndSplit(DynamicObject dataEntity) {
        List<String> entryExcludeMergeAndSplit = BillEntryHelperEnum.getEntryNameExcludeMergeAndSplit();
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        entryExcludeMergeAndSplit.stream()
            .forEach(entryName -> dynColl.addAll(dataEntity.getDynamicObjectCollection(entryName)));
        return dynColl;
    }

    /**
     * One id per row, in row order; duplicates are kept.
     */
    public List<Long> getAllEntryAdminOrgId(DynamicObjectCollection allEntryEntityDynsFromPage) {
        List<Long> adminOrgIdListFromPage = Lists.newArrayListWithExpectedSize(allEntryEntityDynsFromPage.size());
        allEntryEntityDynsFromPage.stream().forEach(dyn -> {
            String prefix = getPrefixFromEntryEntityDyn(dyn);
            Long adminOrgId = getAdminOrgId(dyn, prefix);
            adminOrgIdListFromPage.add(adminOrgId);
        });

        return adminOrgIdListFromPage;

    }

    /**
     * Adjusts the disable date only when the row's disable flag differs from the master record's.
     * Turning the flag on sets the bill's effective date, turning it off clears the date, and an
     * unchanged flag keeps the copied date.
     */
    private void setToBeDisableDate(DynamicObject dataEntity, List<DynamicObject> needSaveEntryDynList,
        Map<Long, DynamicObject> orgId2BasicInfoDynMap) {
        needSaveEntryDynList.forEach(needSaveEntryDyn -> {
            boolean toBeDisableFlag = needSaveEntryDyn.getBoolean("tobedisableflag");
            long adminOrgId = needSaveEntryDyn.getLong("adminorg.id");
            DynamicObject basicInfoDyn = orgId2BasicInfoDynMap.get(adminOrgId);
            boolean toBeDisableFlag4Master = basicInfoDyn.getBoolean("tobedisableflag");
            if (toBeDisableFlag != toBeDisableFlag4Master) {
                if (toBeDisableFlag) {
                    needSaveEntryDyn.set("tobedisabledate", dataEntity.getDate("effdt"));
                } else {
                    needSaveEntryDyn.set("tobedisabledate", null);
                }
            }
        });
    }

    /**
     * Writes the master record's boid on each row, looked up by the row's admin org.
     */
    private void setAdminOrgBoId(List<DynamicObject> needSaveEntryDynList,
        Map<Long, DynamicObject> orgId2BasicInfoDynMap) {
        needSaveEntryDynList.forEach(entryDyn -> {
            long adminOrgId = entryDyn.getLong("adminorg.id");
            DynamicObject basicInfoDyn = orgId2BasicInfoDynMap.get(adminOrgId);
            entryDyn.set("adminorgboid", basicInfoDyn.getLong("boid"));
        });
    }

    /**
     * Maps each page field to a homs_batchorgentity column by stripping the prefix. For example,
     * prefix "abc" turns "abc_name" into "name", and "isv_x_abc" becomes "isv_x" for an extension
     * field. Fields with neither form are skipped. Each mapped field is compared first and then
     * overwritten, so the comparison always sees the previous value.
     */
    public boolean coverdEntryValue(DynamicObject batchOrgEntityDyn, DynamicObject entryEntity,
                                 String prefix,String isvId) {
        boolean needSave = false;
        DataEntityPropertyCollection props = batchOrgEntityDyn.getDataEntityType().getProperties();
        DataEntityPropertyCollection properties = entryEntity.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String propName = property.getName();
            if (propName.equals("id")) {
                // The page row's id is carried over so that saving updates the matching stored
                // record.
                batchOrgEntityDyn.set("id", entryEntity.get("id"));
                continue;
            }
            String subPropName = propName;
            if (propName.startsWith(prefix)) {
                subPropName = propName.substring(prefix.length() + 1);
            }else if(propName.startsWith(isvId+"_") && propName.endsWith("_" + prefix)){
                subPropName = propName.substring(0, propName.length() - prefix.length()-1);
            }
            // 跳过不带前缀的字段，以及新增分录的adminorg字段
            if (propName.equals(subPropName) || ("add".equals(prefix) && "adminorg".equals(subPropName))) {
                continue;
            }
            IDataEntityProperty prop = props.get(subPropName);
            // Only columns that exist on homs_batchorgentity are compared, and a single difference
            // is enough to mark the row for saving.
            if(prop!= null && !compare(prop, prefix, isvId, batchOrgEntityDyn, entryEntity)){
                needSave= true;
            }
            batchOrgEntityDyn.set(subPropName, entryEntity.get(property.getName()));
        }
        return needSave;
    }

    /**
     * Builds one cooperation entry row per master cooperation record, with seq counting from 0.
     * When the list is empty or null, the row keeps whatever cooprelentryentity it already had.
     */
    private void setCoopInfo(DynamicObject batchOrgEntryDyn, List<DynamicObject> coopDynList) {
        // 设置协作关系信息
        if (!CollectionUtils.isEmpty(coopDynList)) {
            DynamicObjectCollection cooprelentryentityColl = new DynamicObjectCollection();
            HRBaseServiceHelper orgChgBillEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
            for (int i = 0; i < coopDynList.size(); i++) {
                DynamicObject orgCoopInfo = coopDynList.get(i);
                DynamicObject cooprelentryEntity =
                    orgChgBillEntryHelper.generateEmptyEntryDynamicObject("cooprelentryentity");
                cooprelentryEntity.set("seq", i);
                cooprelentryEntity.set("coopreltype", orgCoopInfo.get(COOP_REL_TYPE));
                cooprelentryEntity.set("cooporgteam", orgCoopInfo.get("cooporgteam"));
                cooprelentryEntity.set("cooprelid", orgCoopInfo.getLong("id"));
                cooprelentryentityColl.add(cooprelentryEntity);
            }
            batchOrgEntryDyn.set("cooprelentryentity", cooprelentryentityColl);
        }
    }

    /**
     * Returns the referenced object's id, or 0 when the reference is empty.
     */
    private Long getDynFieldLong(DynamicObject dyn, String field) {
        if (Objects.nonNull(dyn.getDynamicObject(field))) {
            return dyn.getLong(field + ".id");
        }
        return 0L;
    }

    /**
     * Keeps an index in 1..99999. Otherwise it takes one past the highest index among the
     * current-version siblings under the same parent, excluding the org itself, and falls back to
     * 1 when there are none. For example, siblings 3, 7 and 5 give 4, then 8, then still 8. The
     * bound stops raising the value once it has reached 100000.
     */
    private int getOrgIndex(Integer index, DynamicObject orgMasterInfo) {
        if (index == null || index < 1 || index > 99999) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            QFilter qFilter = new QFilter("parentorg",
                "=", orgMasterInfo.getLong("parentorg.id"))
                .and("id", "!=", orgMasterInfo.getLong("id"))
                .and("iscurrentversion",
                    "=","1");
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id, parentorg.id, index", qFilter.toArray());
            index = 1;
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                return index;
            }
            for (DynamicObject dy : dynamicObjects) {
                if (dy.getInt("index") >= index && index < 100000 ) {
                    index = dy.getInt("index") + 1;
                }
            }
        }
        return index;
    }

    /**
     * For example, "abc" and "name" give "abc_name".
     */
    public String spliceTwoStringByUnderLine(String oneString, String otherString) {
        StringBuilder sb = new StringBuilder();
        sb.append(oneString);
        sb.append("_");
        sb.append(otherString);
        return sb.toString();
    }

    /**
     * Called with an empty numberList, it draws code-rule numbers for adminorgHrDys and writes
     * them by id onto the matching rows of both lists. It then recurses with those numbers to
     * check them against haos_adminorgdetail. Rows whose numbers already exist are renumbered, and
     * the recursion ends once no generated number is found there, or when no org is left to number.
     */
    public static void setOrgNumber(List<DynamicObject> addDys, List<DynamicObject> adminorgHrDys, List<String> numberList){
        if(!CollectionUtils.isEmpty(numberList)){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            QFilter qFilter = new QFilter("number", "in", numberList);
            DynamicObject[] numberDys = hrBaseServiceHelper.query("number", new QFilter[]{qFilter});
            if(numberDys.length == 0){
                return;
            }
            // Only the rows whose number collided stay in adminorgHrDys. Recursing with an empty
            // list (the capacity argument adds no elements) sends them back through the generating
            // branch.
            Set<String> numberSet = Arrays.stream(numberDys).map(dynamicObject -> dynamicObject.getString("number")).collect(Collectors.toSet());
            Iterator<DynamicObject> iterator = adminorgHrDys.iterator();
            while (iterator.hasNext()){
                DynamicObject next = iterator.next();
                String number = next.getString("number");
                if(!numberSet.contains(number)){
                    iterator.remove();
                }
            }
            setOrgNumber(addDys, adminorgHrDys, new ArrayList<>(adminorgHrDys.size()));
        }else if (!CollectionUtils.isEmpty(adminorgHrDys)) {
            List<String> numbers = CodeRuleServiceHelper.getNumbers("haos_adminorgdetail", adminorgHrDys);
            Map<Long, String> numberMap = new HashMap<>(adminorgHrDys.size());
            // Numbers are matched to adminorgHrDys by position, and the resulting id-to-number map
            // then updates both lists.
            for(int i = 0; i < numbers.size(); i++){
                numberMap.put(adminorgHrDys.get(i).getLong("id"), numbers.get(i));
            }
            addDys.stream().forEach(addDy ->{
                Long entityId = addDy.getLong("id");
                if(numberMap.containsKey(entityId)){
                    addDy.set("number",  numberMap.get(entityId));
                }
            });
            adminorgHrDys.stream().forEach(adminorgHrDy ->{
                Long entityId = adminorgHrDy.getLong("id");
                if(numberMap.containsKey(entityId)){
                    adminorgHrDy.set("number",  numberMap.get(entityId));
                }
            });
            setOrgNumber(addDys, adminorgHrDys, numbers);
        }
    }
}
