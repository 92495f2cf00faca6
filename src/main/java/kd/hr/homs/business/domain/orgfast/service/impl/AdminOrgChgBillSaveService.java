/*
 * Reads the current-version state of admin organisations and copies it onto change-bill entry
 * objects. The query methods take a list of organisation ids and return maps keyed by id. One
 * holds the basic info rows; the other maps each entity key from AdminOrgHisDynKey to a sourcevid
 * for that org. The setter methods look up each entry's adminorg.boid in those maps and write the
 * before and after version ids, the original parent and the original name onto the entry. The
 * setters only read the maps passed in, so the queries must run first.
 */
package kd.hr.homs.business.domain.orgfast.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

import org.apache.curator.shaded.com.google.common.collect.Maps;

public class AdminOrgChgBillSaveService {
    /**
     * Value of datastatus that getCurVersionRelateHisVid ranks lower when one org has several
     * current-version rows.
     */
    public static final String TEMPSTATUS = "-3";
    /**
     * Shared instance returned by getInstance; the class keeps no per-call instance state, so all
     * callers can share it.
     */
    private static AdminOrgChgBillSaveService INSTANCE = new AdminOrgChgBillSaveService();
    private static final Log LOG = LogFactory.getLog(AdminOrgChgBillSaveService.class);

    public static AdminOrgChgBillSaveService getInstance() {
        return INSTANCE;
    }

    /**
     * 获取异动前 组织基本信息
     *
     * @param orgIdList 组织id
     * @return 组织id与当前版本组织基本信息的映射
     */
    public Map<Long, DynamicObject> getOrgBeforeChangeVersionBasicInfo(List<Long> orgIdList) {
        // Only rows flagged as current version are read, so each value is the org's live basic
        // info, and ids with no current row are absent from the result.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        QFilter filter = new QFilter("id", "in", orgIdList);
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = serviceHelper.query("id,parentorg,name,sourcevid", new QFilter[]{filter});
        // toMap throws IllegalStateException if two current rows share an id, so this relies on at
        // most one current version per id.
        return Stream.of(dynamicObjects).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
    }

    /**
     * 获取组织id 最新版本相关的 版本id信息
     *
     * @param orgIdList 组织id
     * @return 组织id与各关联实体版本id的映射
     */
    public Map<Long, Map<String, Long>> getOrgRelateVersion(List<Long> orgIdList) {
        Map<Long, Map<String, Long>> infoMap = new HashMap<>(orgIdList.size());
        StringBuilder sb = new StringBuilder();
        sb.append("select org.fid,org.fsourcevid as orgsourcevid,st.fsourcevid as structsourcevid,gp.fsourcevid as groupsourcevid,");
        sb.append(" dt.fsourcevid as detpsourcevid,cy.fsourcevid as companysourcevid ");
        sb.append(" from t_haos_adminorg org ");
        sb.append(" left join t_haos_adminstruct st on org.fboid = st.fadminorgid and org.fiscurrentversion = st.fiscurrentversion ");
        sb.append(" left join t_haos_admingroup gp on org.fboid = gp.fadminorgid and org.fiscurrentversion = gp.fiscurrentversion ");
        sb.append(" left join t_haos_admindept dt on org.fboid = dt.fadminorgid and org.fiscurrentversion = dt.fiscurrentversion ");
        sb.append(" left join t_haos_admincompany cy on org.fboid = cy.fadminorgid and org.fiscurrentversion = cy.fiscurrentversion ");
        sb.append(" where  org.fiscurrentversion = '1' and org.fid in ( ");

        // One ? placeholder is added per id and the trailing comma is then removed; e.g. three ids
        // give "in ( ?,?,?)", bound to orgIdList in order.
        orgIdList.forEach(org -> sb.append('?').append(','));
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        // try-with-resources closes the DataSet; any failure during the query or the iteration is
        // logged and rethrown as KDBizException whose message carries the current trace id, so the
        // log entry can be matched.
        try (DataSet rs = HRDBUtil.queryDataSet("getOrgRelateVersion", new DBRoute("hr"), sb.toString(), orgIdList.toArray(new Long[]{}))) {
            rs.forEach(data -> {
                // computeIfAbsent keeps one inner map per fid; if the join returns several rows
                // for one org, later rows overwrite earlier values.
                Map<String, Long> map = infoMap.computeIfAbsent(data.getLong("fid"), k -> new HashMap<>(8));
                map.put(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), data.getLong("orgsourcevid"));
                map.put(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), data.getLong("structsourcevid"));
                map.put(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), data.getLong("groupsourcevid"));
                map.put(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(), data.getLong("detpsourcevid"));
                map.put(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), data.getLong("companysourcevid"));
            });
            return infoMap;
        } catch (Exception e) {
            LOG.error(e);
            String message = String.format(ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "AdminOrgChgBillSaveService_0", "odc-homs-business", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getOrgRelateVersion", message));
        }
    }

    /**
     * Returns the same shape as getOrgRelateVersion but fills only the ADMIN_ORG_KEY entry, taken
     * from getCurVersionRelateHisVid; an org with no current row still gets an inner map, holding
     * a null value.
     */
    public Map<Long, Map<String, Long>> getOrgRelateVersionInfo(List<Long> orgIdList) {

        Map<Long, Long> orgBasicInfoHisVersionMap = this.getCurVersionRelateHisVid(orgIdList, AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), "id");

        Map<Long, Map<String, Long>> map = new HashMap<>(orgIdList.size());
        for (Long orgId :orgIdList) {
            // A map is found here only when orgIdList repeats an id, and the existing inner map is
            // then reused.
            Map<String, Long> entityHisVersionMap = map.get(orgId);
            if (Objects.isNull(entityHisVersionMap)) {
                entityHisVersionMap = new HashMap<>(5);
            }
            entityHisVersionMap.put(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), orgBasicInfoHisVersionMap.get(orgId));
            map.put(orgId, entityHisVersionMap);
        }
        return map;
    }

    /**
     * 获取组织与关联实体现有版本的历史信息
     *
     * @param orgIdList  组织id
     * @param entityNumber 实体编码
     * @param orgFieldName id字段名称
     * @return 组织id与版本id的映射
     */
    private Map<Long, Long> getCurVersionRelateHisVid(List<Long> orgIdList, String entityNumber, String orgFieldName) {
        // Maps each org id to the sourcevid of its current-version row in the given entity, with
        // orgFieldName as both the filter field and the map key.
        Map<Long, Long> map = Maps.newHashMapWithExpectedSize(orgIdList.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter filter = new QFilter(orgFieldName, "in", orgIdList);
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = serviceHelper.query(orgFieldName + "," + "sourcevid" + "," + "datastatus", new QFilter[]{filter});
        for (DynamicObject dyn : dynamicObjects) {
            // A row is written when the org has no value yet or its status is not TEMPSTATUS, so a
            // normal row replaces a temporary one but a temporary row never replaces an existing
            // value; e.g. rows (temporary, 5) then (normal, 7) give 7, and (normal, 7) then
            // (temporary, 5) also give 7.
            if (map.get(dyn.getLong(orgFieldName)) == null || !AdminOrgChgBillSaveService.TEMPSTATUS.equals(dyn.getString("datastatus")) ) {
                map.put(dyn.getLong(orgFieldName), dyn.getLong("sourcevid"));
            }
        }
        return map;
    }


    /**
     * 记录异动前关联信息版本id
     *
     * @param billEntryDynObjArr dy对象
     * @param oldVersionMap       异动前版本map
     */
    public void setBeforeBillEntryVersionId(DynamicObject[] billEntryDynObjArr, Map<Long, Map<String, Long>> oldVersionMap, Map<Long, DynamicObject> oldOrgBasicInfo) {
        // Each entry is matched by adminorg.boid; each block is skipped only when its whole map is
        // empty, so a non-empty map must hold every entry's org.
        for (DynamicObject dy : billEntryDynObjArr) {
            Long orgId = dy.getLong("adminorg.boid");
            if(!ObjectUtils.isEmpty(oldVersionMap)){
                Map<String, Long> beforeMap = oldVersionMap.get(orgId);
                dy.set("beforebaseinfoid", beforeMap.get(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
                dy.set("beforestructid", beforeMap.get(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey()));
                dy.set("beforedepartmentid", beforeMap.get(AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey()));
                dy.set("beforecompanyid", beforeMap.get(AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey()));
                dy.set("beforegroupid", beforeMap.get(AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey()));
            }
            if(!ObjectUtils.isEmpty(oldOrgBasicInfo)){
                // parentorg is copied as the raw field value, whereas
                // setBeforeAndAfterChgVersionId stores the parent's id.
                dy.set("oriparentorg",oldOrgBasicInfo.get(orgId).get("parentorg"));
                dy.set("orgoriname",oldOrgBasicInfo.get(orgId).get("name"));
            }
        }
    }

    /**
     * 记录异动前、异动后关联信息版本id
     *
     * @param billEntryDynObjArr 异动单分录
     * @param newOrgRelateVersionMap   异动后组织关联信息id集合
     * @param oldOrgRelateVersionMap   异动前组织关联信息id集合
     */
    public void setBeforeAndAfterChgVersionId(DynamicObject[] billEntryDynObjArr,
                                              Map<Long, Map<String, Long>> newOrgRelateVersionMap, Map<Long, Map<String, Long>> oldOrgRelateVersionMap,
                                              Map<Long, DynamicObject> oldOrgBasicInfo) {
        // Entries without adminorg.boid are logged and skipped; the others get the before
        // base-info id, the original parent id and name, and the after base-info id.
        for (DynamicObject dynamicObject : billEntryDynObjArr) {
            Object org = dynamicObject.get("adminorg.boid");
            LOG.info(String.format("==setBeforeAndAfterChgVersionId==org:%s", org));
            if(org == null){
                LOG.info(String.format("==setBeforeAndAfterChgVersionId==dynamicObject:%s", dynamicObject));
                continue;
            }
            // The boid value is cast to Long, so the field must hold a Long.
            long orgId = (Long) org;
            if(!ObjectUtils.isEmpty(oldOrgRelateVersionMap)){
                Map<String, Long> oldEntityNumberVersionMap = oldOrgRelateVersionMap.get(orgId);
                dynamicObject.set("beforebaseinfoid", oldEntityNumberVersionMap.get(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
            }

            if(!ObjectUtils.isEmpty(oldOrgBasicInfo)){

                // Stores the parent's id as a long and the name as a string from the pre-change
                // basic info row.
                dynamicObject.set("oriparentorg", oldOrgBasicInfo.get(orgId).getLong("parentorg.id"));
                dynamicObject.set("orgoriname", oldOrgBasicInfo.get(orgId).getString("name"));
            }
            if(!ObjectUtils.isEmpty(newOrgRelateVersionMap)) {
                Map<String, Long> newEntityNumberVersionMap = newOrgRelateVersionMap.get(orgId);
                // When the new map has no inner map for this org, afterbaseinfoid is left
                // unchanged.
                if(!ObjectUtils.isEmpty(newEntityNumberVersionMap)) {
                    dynamicObject.set("afterbaseinfoid", newEntityNumberVersionMap.get(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
                }
            }
        }
    }



}
