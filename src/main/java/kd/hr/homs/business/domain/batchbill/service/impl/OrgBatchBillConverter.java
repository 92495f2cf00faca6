/*
 * Turns a batch organization change bill into the object the check services read and fills the
 * cache model with the orgs the bill touches. For batch checks, processDynamicObject builds an
 * empty bill and fills each entry other than merge and split. A row is taken from a saved
 * homs_batchorgentity record when its org has a merge or split status row, and copied field by
 * field otherwise. After each entry, loadOwnOrgCache sorts that entry's rows into disabled,
 * to-be-disabled and enabled caches. Chart checks read the bill's entries directly. Both paths end
 * by loading every parent org's current version into a map keyed by boid.
 */
package kd.hr.homs.business.domain.batchbill.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;

/**
 * Holds only static methods and no state; every cache they fill lives in the
 * OrgBatchCheckCacheModel passed in.
 */
public class OrgBatchBillConverter {

    /**
     * 处理变动单数据，生成校验用的单据对象，剔除合并拆分状态为1的分录数据
     * @param targetObject 单据数据动态对象
     * @param cacheModel 缓存模型
     * @return 校验用的单据对象
     */
    public static DynamicObject processDynamicObject(DynamicObject targetObject,OrgBatchCheckCacheModel cacheModel) {
        // homs_batchorgentity rows serve two roles: they supply the merge and split status per
        // org, and they are the template for the converted entry rows.
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // These maps and the list are shared by all entries. Each loadOwnOrgCache call adds to
        // them and stores the same growing collections in the cache again.
        Map<Long,String> ownDisableOrgIMap = Maps.newHashMapWithExpectedSize(10);
        Map<Long,String> ownTobeDisableOrgIMap = Maps.newHashMapWithExpectedSize(10);
        List<OrgBatchCheckDto> ownEnableOrgList = Lists.newArrayListWithExpectedSize(10);
        List<String> entryKeys = EntryEntityEnum.getEntryKeys();
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        // Only org, id, billno, effdt and the entries are copied onto this empty bill, so its
        // other header fields keep their defaults.
        DynamicObject newCheckObj = billHelper.generateEmptyDynamicObject();
        //拷贝单据信息到checkObject里
        newCheckObj.set("org",targetObject.getDynamicObject("org"));
        QFilter billIdFilter = new QFilter("billid", "=", targetObject.getLong("id"));
        // Only this bill's rows whose mergesplitstatus is "0" or "1" are loaded.
        QFilter filter = billIdFilter.and(new QFilter("mergesplitstatus", "in", Arrays.asList("0", "1")));
        DynamicObject[] objects = baseHelper.loadDynamicObjectArray(filter.toArray());
        // Keyed by adminorg id. Collectors.toMap throws IllegalStateException if two loaded rows
        // share the same org id.
        Map<Long, DynamicObject> unSafeAndDeleteDataMap = Arrays.stream(objects).collect(Collectors.toMap(entry -> entry.getLong("adminorg.id"), entry -> entry));
        Set<Long> parentIds = Sets.newHashSetWithExpectedSize(16);
        //循环所有的分录信息
        for (String entryKey: entryKeys){
            // Merge and split entries are neither converted nor cached here; their original rows
            // are copied at the end.
            if (HRStringUtils.equals(EntryEntityEnum.splitEntry.getEntryKey(),entryKey) || HRStringUtils.equals(EntryEntityEnum.mergeEntry.getEntryKey(),entryKey)){
                continue; //合并/拆分分录不校验
            }
            DynamicObjectCollection newColl = new DynamicObjectCollection();
            DynamicObjectCollection oriEntryColl = targetObject.getDynamicObjectCollection(entryKey);
            String prefix = EntryEntityEnum.getPrefixByEntryKey(entryKey);
            oriEntryColl.forEach(oriEntry -> {
                // In the add entry the adminorg field is read as a plain long, while other entries
                // read the id of the referenced org.
                long entryOrgId = HRStringUtils.equals(EntryEntityEnum.addEntry.getEntryKey(), entryKey)?
                    oriEntry.getLong(prefix + "adminorg"):oriEntry.getLong(prefix + "adminorg.id");
                // Parent boids are collected for every row, including rows that are later replaced
                // or dropped.
                parentIds.add(oriEntry.getLong(prefix + "parentorg.boid"));
                //判断该组织是否已有合并拆分状态数据
                if (unSafeAndDeleteDataMap.containsKey(entryOrgId)) {
                    DynamicObject data = unSafeAndDeleteDataMap.get(entryOrgId);
                    String status = data.getString("mergesplitstatus");
                    if (HRStringUtils.equals("0", status)) {
                        if (HRStringUtils.equals(EntryEntityEnum.addEntry.getEntryKey(),entryKey)){
                            //新增分录回填组织id，方便后面根据id比较
                            data.set("adminorg",entryOrgId);
                        }
                        newColl.add(data);
                    }
                    // This return only ends the current lambda call, so it acts like continue for
                    // the next row.
                    return;
                }
                newColl.add(converterEntityField(baseHelper, entryKey, oriEntry));
            });
            newCheckObj.set(entryKey,newColl);

            //加载缓存
            loadOwnOrgCache(entryKey,newColl,ownDisableOrgIMap,ownTobeDisableOrgIMap,ownEnableOrgList,cacheModel);
        }

        // The parent lookup is skipped when no rows were seen. toMap throws if two loaded orgs
        // share one boid.
        if(parentIds.size() != 0){
            cacheModel.setParentBoIdDyMap(Arrays.stream(OrgRepository.getInstance().loadCurrentVersionOrgDys(parentIds)).
                collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity())));
        }

        copyTargetObjectToCheckObject(targetObject, newCheckObj);

        // 合并/拆分分录不校验，直接拷贝原分录数据
        newCheckObj.set("entryentity_merge",targetObject.get("entryentity_merge"));
        newCheckObj.set("entryentity_split",targetObject.get("entryentity_split"));
        return newCheckObj;
    }

    /**
     * 处理分录缓存
     * @param entryKey 分录标识
     * @param entryColl 分录数据
     * @param cacheModel 缓存模型
     */
    public static void loadOwnOrgCache(String entryKey,DynamicObjectCollection entryColl,Map<Long,String> ownDisableOrgIMap,Map<Long,String> ownTobeDisableOrgIMap,List<OrgBatchCheckDto> ownEnableOrgList,OrgBatchCheckCacheModel cacheModel){
        // Disabled rows are keyed by org id with the org name, so a repeated id keeps only the
        // last name.
        if (HRStringUtils.equals(EntryEntityEnum.disableEntry.getEntryKey(),entryKey)){
            //存放在禁用/停用分录中的数据
            entryColl.forEach(oriEntry->{
                ownDisableOrgIMap.put(oriEntry.getLong("adminorg.id"),oriEntry.getString("adminorg.name"));
            });
            cacheModel.setOwnDisableOrgIdSet(ownDisableOrgIMap);
        }else {
            //其余分录数据放入启用列表
            entryColl.forEach(entry->ownEnableOrgList.add(putOwnEnableFieldMap(entry,cacheModel.getOperateType(),
                cacheModel.getEffectDate())));
            cacheModel.setOwnEnableOrgList(ownEnableOrgList);

            // Only the parent and info entries are scanned for the to-be-disabled flag.
            if (HRStringUtils.equals(EntryEntityEnum.parentEntry.getEntryKey(),entryKey) || HRStringUtils.equals(EntryEntityEnum.infoEntry.getEntryKey(),entryKey)){
                for (DynamicObject dy:entryColl){
                    if (dy.getBoolean("tobedisableflag")){
                        //待停用标志为true的组织
                        ownTobeDisableOrgIMap.put(dy.getLong("adminorg.id"),dy.getString("adminorg.name"));
                    }
                }
                cacheModel.setOwnTobeDisableOrgIMap(ownTobeDisableOrgIMap);
            }
        }
        // Each call builds a new set, so this holds the boids of the most recent parent entry
        // passed in.
        if (HRStringUtils.equals(EntryEntityEnum.parentEntry.getEntryKey(),entryKey)){
            Set<Long> set = Sets.newHashSetWithExpectedSize(entryColl.size());
            entryColl.forEach(entry->{
                set.add(entry.getLong("adminorg.boid"));
            });
            cacheModel.setParentEntryIds(set);
        }
    }

    /**
     * 处理分录变更数据的缓存--图形化校验
     * @param targetObject 单据数据动态对象
     * @param cacheModel 缓存模型
     */
    public static void loadOwnOrgCacheForChart(DynamicObject targetObject ,OrgBatchCheckCacheModel cacheModel ){
        // Starts from the list already in the cache so earlier rows are kept; a null or empty list
        // is replaced with a new one.
        List<OrgBatchCheckDto> ownEnableOrgList = cacheModel.getOwnEnableOrgList();
        if (CollectionUtils.isEmpty(ownEnableOrgList)){
            ownEnableOrgList = Lists.newArrayListWithExpectedSize(10);
        }
        List<String> entryKeys = EntryEntityEnum.getEntryKeys();
        Set<Long> parentIds = Sets.newHashSetWithExpectedSize(10);
        // Unlike the batch path, merge and split rows do enter the enable cache here, and the
        // parent lookup runs even when no parent ids were collected.
        for (String entryKey: entryKeys){
            DynamicObjectCollection orgColl = targetObject.getDynamicObjectCollection(entryKey);
            loadOwnEnableOrgCache(orgColl,ownEnableOrgList,cacheModel);
            if (!(HRStringUtils.equals(EntryEntityEnum.splitEntry.getEntryKey(),entryKey)) && !HRStringUtils.equals(EntryEntityEnum.mergeEntry.getEntryKey(),entryKey)){
                //父组织缓存
                for (DynamicObject entryDy : orgColl){
                    // Field names are read without a prefix, so the chart bill's entry rows must
                    // use plain names.
                    long parentBoId = entryDy.getLong("parentorg.boid");
                    parentIds.add(parentBoId);
                }
            }
        }
        //父组织缓存
        cacheModel.setParentBoIdDyMap(Arrays.stream(OrgRepository.getInstance().loadCurrentVersionOrgDys(parentIds)).
                collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity())));
    }

    /**
     * 加载分录中的数据到启用缓存里
     * @param entryColl 分录数据
     * @param ownEnableOrgList 启用组织列表
     * @param cacheModel 缓存模型
     */
    public static void loadOwnEnableOrgCache(DynamicObjectCollection entryColl,List<OrgBatchCheckDto> ownEnableOrgList,OrgBatchCheckCacheModel cacheModel){
        // Ids are gathered once before the loop. Example: with entry ids {5, 7} in the list, rows
        // 7 and 9 add only 9. Two rows with the same new id would both be added.
        Set<Long> entryIdSet = ownEnableOrgList.stream().map(OrgBatchCheckDto::getEntryId).collect(Collectors.toSet());
        entryColl.forEach(entry->{
            if (!(entryIdSet.contains(entry.getLong("id")))){//已存在跳过，防止多次添加
                ownEnableOrgList.add(putOwnEnableFieldMap(entry,cacheModel.getOperateType(),cacheModel.getEffectDate()));
            }
        });
        cacheModel.setOwnEnableOrgList(ownEnableOrgList);
    }

    /**
     * 拷贝字段到新收集数据的动态对象
     * @param targetObject 单据数据动态对象
     * @param newCheckObj 新收集数据的动态对象
     */
    public static void copyTargetObjectToCheckObject(DynamicObject targetObject, DynamicObject newCheckObj) {
        // Only these three header fields are copied; entries are set separately by the caller.
        newCheckObj.set("id",targetObject.get("id"));
        newCheckObj.set("billno",targetObject.get("billno"));
        newCheckObj.set("effdt",targetObject.get("effdt"));
    }

    /**
     * 把启用字段放缓存里
     * @param operateType 操作类型
     * @param effectDate 生效日期
     * @return 启用组织数据
     */
    public static OrgBatchCheckDto putOwnEnableFieldMap(DynamicObject dynamicObject, int operateType, Date effectDate){
        // All fields are read by plain names, so the row must already be a converted or saved
        // homs_batchorgentity row, or use names without a prefix.
        OrgBatchCheckDto checkDto = new OrgBatchCheckDto();
        checkDto.setEntryId(dynamicObject.getLong("id"));
        long changeTypeId = dynamicObject.getLong("changescene.orgchangetype.id");
        //变动类型1010且操作类型为2时，组织id取adminorg字段，生效日期取传入日期
        if (changeTypeId == 1010L && operateType == 2){
            Long orgId = dynamicObject.getLong("adminorg");
            checkDto.setOrgId(orgId);
            checkDto.setOrgBoId(orgId);
            checkDto.setOrgBsed(effectDate);
        }else {
            checkDto.setOrgId(dynamicObject.getLong("adminorg.id"));
            checkDto.setOrgBoId(dynamicObject.getLong("adminorg.boid"));
            checkDto.setOrgBsed(dynamicObject.getDate("adminorg.bsed"));
        }
        checkDto.setChangeTypeId(changeTypeId);
        // Each nested path is resolved through the referenced data on the row.
        checkDto.setOrgTypeStdId(dynamicObject.getLong("adminorgtype.adminorgtypestd.id"));
        checkDto.setParentOrgId(dynamicObject.getLong("parentorg.id"));
        checkDto.setParentOrgBoId(dynamicObject.getLong("parentorg.boid"));
        checkDto.setNumber(dynamicObject.getString("number"));
        checkDto.setName(dynamicObject.getString("name"));
        checkDto.setOrgNameObj(dynamicObject.get("name"));
        return checkDto;
    }

    /**
     * 转换字段，按新对象的属性拷贝分录字段值
     * @param baseHelper
     * @param entryKey 分录标识
     * @param dynamicObject 原分录数据
     * @return 转换之后的分录数据
     */
    public static DynamicObject converterEntityField(HRBaseServiceHelper baseHelper,String entryKey,DynamicObject dynamicObject){

        // A new row of the helper's entity is created each time, so no state is shared between
        // converted rows.
        DynamicObject newObj = baseHelper.generateEmptyDynamicObject();

        DataEntityPropertyCollection properties = newObj.getDataEntityType().getProperties();
        // Property names of the target row decide which source fields can be copied.
        Set<String> propSet = properties.stream().map(property -> property.getName()).collect(Collectors.toSet());

        // Reads the entry's field names from the homs_orgbatchchgbill metadata; an empty result
        // leaves only the id copied.
        List<String> fields = getFormFields("homs_orgbatchchgbill", entryKey);
        String prefix =  EntryEntityEnum.getPrefixByEntryKey(entryKey);
        //循环剔除多余的字段值
        for (String field: fields){
            // Strips the entry prefix: a field named prefix plus "name" is copied into "name", and
            // fields without the prefix, or whose stripped name the target lacks, are dropped.
            if (!field.startsWith(prefix)) {
                continue;
            }
            String subField = field.substring(prefix.length());
            if (propSet.contains(subField)){
                newObj.set(subField,dynamicObject.get(field));
            }
        }
        // Set last, so the row keeps the original entry id whatever the field loop copied.
        newObj.set("id",dynamicObject.get("id"));
        return newObj;
    }

    /**
     * 获取单据的表单字段name集合
     * @param entityName  指定的实体名称
     * @param entryName  指定的分录名称
     * @return  指定实体的分录表单字段name集合
     */
    public static List<String> getFormFields(String entityName, String entryName) {
        // Each missing piece of metadata (no entities, no such entry, no fields) returns an empty
        // list instead of throwing.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
        if (CollectionUtils.isEmpty(allEntities)) {
            return new ArrayList<>(10);
        }
        EntityType entityType = allEntities.get(entryName);
        if (entityType == null) {
            return new ArrayList<>(10);
        }
        Map<String, IDataEntityProperty> allFields = entityType.getFields();
        if (CollectionUtils.isEmpty(allFields)) {
            return new ArrayList<>(10);
        }
        return new ArrayList<>(allFields.keySet());
    }
}
