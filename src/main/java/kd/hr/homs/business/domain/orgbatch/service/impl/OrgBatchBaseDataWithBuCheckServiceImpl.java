/*
 * Checks that base data referenced by a batch organisation change bill fits the business unit of
 * the bill's organisation. Rows come from four entry entities. Merge and split rows are rebuilt as
 * homs_batchorgentity objects so that their scene and reason sit under the same property names as
 * the other rows. The cooperation-relation entries of the direct rows are also loaded. Everything
 * goes to a BaseDataWithBusinessUnitCheck builder, together with three static maps that share the
 * same property-path keys and translate each path into an entity type, a resource id and a display
 * name. The checker's CalibratorBean list is returned unchanged.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchValidateHelper;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;
import kd.hr.homs.business.utils.BaseDataWithBusinessUnitCheck;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 引用数据跨组织校验
 * 主要校验字段
 * 行政组织类型
 * 行政组织层级
 * 行政组织职能
 * 变动原因
 * 变动场景
 * 协作关系类型
 * 法律实体
 */
public class OrgBatchBaseDataWithBuCheckServiceImpl implements IOrgBatchBillCheckService {

    /**
     * 元数据属性-实体类型Id
     */
    public static Map<String,String> type2EntityType = Collections.unmodifiableMap(new ConcurrentHashMap<String,String>(){{
        // Keys are property paths on the checked rows. The dotted key points into the
        // cooperation-relation entry, which matches entryEntityName and the columns queried for
        // entryOrgs.
        put("adminorgtype", "haos_adminorgtype");
        put("adminorglayer", "haos_adminorglayer");
        put("adminorgfunction", "haos_adminorgfunction");
        put("changereason","haos_orgchangereason");
        put("changescene","haos_changescene");
        put("corporateorg","hbss_lawentity");
        put("cooprelentryentity.coopreltype","haos_teamcoopreltype");
    }});
    /**
     * 资源Map
     */
    public static Map<String,String> resourceMap = Collections.unmodifiableMap(new ConcurrentHashMap<String,String>(){{
        // Each resource id matches the one used for the same key in descriptionMap. The keys of
        // all three maps must stay in sync.
        put("adminorgtype", "OrgBaseDataCheck_1");
        put("adminorglayer", "OrgBaseDataCheck_2");
        put("adminorgfunction", "OrgBaseDataCheck_3");
        put("changereason","OrgBaseDataCheck_8");
        put("changescene","OrgBaseDataCheck_9");
        put("corporateorg","OrgBaseDataCheck_10");
        put("cooprelentryentity.coopreltype","OrgBaseDataCheck_11");
    }});
    /**
     * 属性描述map
     */
    public static Map<String,String> descriptionMap = Collections.unmodifiableMap(new ConcurrentHashMap<String,String>(){{
        // These labels are loaded once, when the class is initialised, not on each call.
        put("adminorgtype", ResManager.loadKDString("行政组织类型", "OrgBaseDataCheck_1", "odc-homs-business", new Object[0]));
        put("adminorglayer", ResManager.loadKDString("管理层级", "OrgBaseDataCheck_2", "odc-homs-business", new Object[0]));
        put("adminorgfunction", ResManager.loadKDString("行政组织职能", "OrgBaseDataCheck_3", "odc-homs-business", new Object[0]));
        put("changereason",ResManager.loadKDString("变动原因", "OrgBaseDataCheck_8", "odc-homs-business", new Object[0]));
        put("changescene",ResManager.loadKDString("变动场景", "OrgBaseDataCheck_9", "odc-homs-business", new Object[0]));
        put("corporateorg",ResManager.loadKDString("法律实体", "OrgBaseDataCheck_10", "odc-homs-business", new Object[0]));
        put("cooprelentryentity.coopreltype",ResManager.loadKDString("协作类型", "OrgBaseDataCheck_11", "odc-homs-business", new Object[0]));
    }});

    /**
     * These entry entities are checked directly. Merge and split rows use prefixed field names, so
     * they are converted separately below.
     */
    private static List<String> entryEntities = Arrays.asList("entryentity_add", "entryentity_info", "entryentity_parent", "entryentity_disable");

    /**
     * 校验方法
     *
     * @param data            数据
     * @param checkCacheModel 校验缓存模型
     * @return 校验返回list
     */
    @Override
    public List<CalibratorBean> check(DynamicObject data, OrgBatchCheckCacheModel checkCacheModel) {
        // The bill's organisation gives the business unit that every referenced base data record
        // is checked against.
        long orgId = data.getLong("org.id");
        String orgName = data.getString("org.name");
        // One collection per direct entry entity. The merge and split collections are appended to
        // this list later.
        List<DynamicObjectCollection> orgCheck = entryEntities.stream().map(data::getDynamicObjectCollection)
                .collect(Collectors.toList());
        // Loads cooperation-relation type and team for the direct rows only, found by id across
        // all four entity collections. Merge and split rows are added afterwards, so they are not
        // included.
        DynamicObject[] entryOrgs = OrgBatchValidateHelper.BATCHORGENTITY_HELPER.query("cooprelentryentity.coopreltype, cooprelentryentity.cooporgteam",
                new QFilter[]{new QFilter("id", "in", orgCheck.stream().flatMap(Collection::stream).map(dy -> dy.getLong("id")).collect(Collectors.toList()))});
        //合并、拆分
        DynamicObjectCollection mergeDys = data.getDynamicObjectCollection("entryentity_merge");
        DynamicObjectCollection splitDys = data.getDynamicObjectCollection("entryentity_split");
        //合并原组织处理changeScene,changeReason
        DynamicObjectCollection mergeEntityCollection = new DynamicObjectCollection();
        // For example, a merge row with merge_origin_id 100 becomes an object with id 100 whose
        // changescene and changereason come from merge_changescene and merge_changereason. The
        // checker then reads it under the usual keys.
        for (DynamicObject mergeDy : mergeDys) {
            DynamicObject mergeDyEntity = new DynamicObject(MetadataServiceHelper.getDataEntityType("homs_batchorgentity"));
            long mergeId = mergeDy.getLong("merge_origin_id");
            mergeDyEntity.set("id", mergeId);
            mergeDyEntity.set("changescene", mergeDy.getDynamicObject("merge_changescene"));
            mergeDyEntity.set("changereason", mergeDy.getDynamicObject("merge_changereason"));
            mergeEntityCollection.add(mergeDyEntity);
        }
        // Only scene and reason are copied, so merge origins are checked for those two properties
        // only.
        orgCheck.add(mergeEntityCollection);
        //拆分原组织处理changeScene,changeReason
        DynamicObjectCollection splitEntityCollection = new DynamicObjectCollection();
        // Same conversion as for merges, using split_origin_id and the split_ prefixed fields.
        for (DynamicObject splitDy : splitDys) {
            DynamicObject splitDyEntity = new DynamicObject(MetadataServiceHelper.getDataEntityType("homs_batchorgentity"));
            long splitId = splitDy.getLong("split_origin_id");
            splitDyEntity.set("id", splitId);
            splitDyEntity.set("changescene", splitDy.getDynamicObject("split_changescene"));
            splitDyEntity.set("changereason", splitDy.getDynamicObject("split_changereason"));
            splitEntityCollection.add(splitDyEntity);
        }
        orgCheck.add(splitEntityCollection);
        // The entry entity name and the coopRelEntry rows let the checker resolve the
        // cooperation-relation key. The three maps tell it which entity type, message resource and
        // label belong to each property path.
        return new BaseDataWithBusinessUnitCheck.BaseDataWithBusinessUnitCheckBuilder()
                .orgName(orgName)
                .orgId(orgId)
                .coopRelEntry(entryOrgs)
                .systemType("odc-homs-business")
                .entryEntityName("cooprelentryentity")
                .addAllCheckDynamicCollectionObject(orgCheck)
                .metaPropToDescription(descriptionMap)
                .metaPropToEntityType(type2EntityType)
                .metaPropToResourceId(resourceMap)
                .build().check().getResult();
    }
}
