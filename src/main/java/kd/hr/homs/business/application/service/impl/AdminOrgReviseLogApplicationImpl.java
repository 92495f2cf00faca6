/*
 * Builds one readable sentence for each admin-org revise log detail shown on a page. getLogContent
 * loads the log headers for the page's IDs through the repository. It indexes their detail entries
 * by detail ID and their org entries by header ID. It then queries the revised business entities
 * once per entity name to fetch the after-values. Each page row is formatted from the pre-revision
 * validity dates, the field's display name and the new value. Rows whose field has no display
 * property are left out of the result.
 */
package kd.hr.homs.business.application.service.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.homs.business.application.service.IAdminOrgReviseLogApplication;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;

public class AdminOrgReviseLogApplicationImpl implements IAdminOrgReviseLogApplication {

    /**
     * Obtained once in the constructor via getInstance and reused for every call.
     */
    private AdminOrgReviseLogRepository adminOrgReviseLogRepository;

    public AdminOrgReviseLogApplicationImpl() {
        this.adminOrgReviseLogRepository = AdminOrgReviseLogRepository.getInstance();
    }

    public Map<Long, String> getLogContent(DynamicObjectCollection pageData) {
        // Page rows carry the header ID in "id" and the detail ID in "entryentity.id". Duplicate
        // header IDs collapse in the set, so each header is loaded once.
        Set<Long> reviseDataIdSet = pageData.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] reviseLogInfoArr = adminOrgReviseLogRepository.loadLogInfoById(reviseDataIdSet);
        // 原始行政组织修订日志详情
        Map<Long, DynamicObject> orgReviseDetailMap = Maps.newHashMapWithExpectedSize(reviseLogInfoArr.length);
        // 行政组织修订主表-原始行政组织信息Map
        Map<Long, DynamicObjectCollection> orgReviseOrgMap = Maps.newHashMapWithExpectedSize(reviseLogInfoArr.length);
        for (DynamicObject reviseLogInfo : reviseLogInfoArr) {
            DynamicObjectCollection reviseDetailList = reviseLogInfo.getDynamicObjectCollection("entryentity");
            reviseDetailList.forEach(reviseDetail -> {
                // id-修订日志
                DynamicObject object = orgReviseDetailMap.put(reviseDetail.getLong("id"), reviseDetail);
            });
            DynamicObjectCollection reviseOrgList = reviseLogInfo.getDynamicObjectCollection("orgentryentity");
            // Keyed by header ID, which is how each page row later finds its pre-revision org.
            orgReviseOrgMap.put(reviseLogInfo.getLong("id"), reviseOrgList);
        }
        // 获取修订前后数据的新值，根据实体名称分组处理
        Map<String, Map<Long, DynamicObject>> orgReviseDetailEntityNameMap = new HashMap<>(reviseLogInfoArr.length);
        // Grouping by entity name lets each entity be queried once for all of its details. For
        // example, three details on the same entity produce one query with six IDs, a before and
        // an after for each.
        orgReviseDetailMap.values().stream().collect(Collectors.groupingBy(entry -> entry.getString("reviseentityname"), Collectors.toList()))
                .forEach((entityName, reviseDetailList) -> {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
                    List<String> reviseFieldNameList = new ArrayList<>(reviseDetailList.size());
                    // 默认查询有效日期
                    reviseFieldNameList.add("bsed");
                    reviseFieldNameList.add("bsled");
                    List<Long> reviseBeforeAfter = new ArrayList<>(reviseDetailList.size());
                    // 将所有前后值添加到ID列表中，后面一次性查询即可
                    reviseDetailList.forEach(entry -> {
                        // Each detail adds its field to the select list, so the query returns
                        // every revised field of this entity alongside the validity dates.
                        reviseFieldNameList.add(entry.getString("revisefieldname"));
                        reviseBeforeAfter.add(entry.getLong("revisebefore"));
                        DynamicObjectCollection reviseAfterDynList = entry.getDynamicObjectCollection("reviseafter");
                        // The after-value is a base-data collection. Only its first element's
                        // fbasedataid_id is used, and 0L is used when the collection is empty, so
                        // the list always gets a before and an after entry per detail.
                        reviseBeforeAfter.add(CollectionUtils.isEmpty(reviseAfterDynList) ? 0L : reviseAfterDynList.get(0).getLong("fbasedataid_id"));
                    });
                    QFilter filter = new QFilter("id", "in", reviseBeforeAfter);
                    // Results are indexed by ID so the formatting loop can look up a detail's
                    // after-row directly.
                    Map<Long, DynamicObject> reviseEntityMap = Arrays.stream(helper.query(String.join(",", reviseFieldNameList), filter.toArray())).collect(Collectors.toMap(entity -> entity.getLong("id"), entity -> entity));
                    orgReviseDetailEntityNameMap.put(entityName, reviseEntityMap);
                });
        // k-id v-修订日志内容
        Map<Long, String> contentMap = new HashMap<>(pageData.size());
        // k-修订日志实体，v-日志实体所有字段
        Map<String, Map<String, IDataEntityProperty>> entityDisplayNameMap = AdminOrgReviseLogHelper.getPropertyNameFromEntity(orgReviseDetailEntityNameMap.keySet());
        // Only rows that reach the end of this loop get an entry, so callers must expect missing
        // keys for filtered fields.
        for (DynamicObject data : pageData) {
            long reviseDetailId = data.getLong("entryentity.id");
            DynamicObject detail = orgReviseDetailMap.get(reviseDetailId);
            String entityName = detail.getString("reviseentityname");
            String reviseFieldName = detail.getString("revisefieldname");
            Map<Long, DynamicObject> reviseEntityMap = orgReviseDetailEntityNameMap.get(entityName);
            Map<String, IDataEntityProperty> displayNameMap = entityDisplayNameMap.get(entityName);
            // A field with no display property in its entity is treated as filtered, and the row
            // is skipped without output.
            IDataEntityProperty prop = displayNameMap.get(reviseFieldName);
            // 此字段需要被过滤
            if (prop == null) {
                continue;
            }
            DynamicObjectCollection reviseOrgInfoList = orgReviseOrgMap.get(data.getLong("id"));
            // 修订前有效日期
            Date beforeEffDt = null;
            // 修订前失效日期
            Date beforeEndDt = null;
            String beforeEffDtStr = "";
            String beforeEndDtStr = "";
            // Only the first org entry's beforeorg supplies the date range. With no org entries or
            // no beforeorg, both date strings stay empty.
            if (!CollectionUtils.isEmpty(reviseOrgInfoList)) {
                DynamicObject reviseOrgBefore = reviseOrgInfoList.get(0).getDynamicObject("beforeorg");
                String dateRangeMsg = "";
                if (reviseOrgBefore != null) {
                    beforeEffDt = reviseOrgBefore.getDate("bsed");
                    beforeEndDt = reviseOrgBefore.getDate("bsled");
                    // Each date is formatted with the before-org's own entity name and its field
                    // key.
                    beforeEffDtStr = HRInteDateTimeUtil.formatDate(reviseOrgBefore.getDataEntityType().getName(), "bsed", beforeEffDt);
                    beforeEndDtStr = HRInteDateTimeUtil.formatDate(reviseOrgBefore.getDataEntityType().getName(), "bsled", beforeEndDt);
                }
            }
            DynamicObjectCollection reviseAfterDynList = detail.getDynamicObjectCollection("reviseafter");
            // The same first-element rule as in the query step picks the after-row. If that row is
            // absent from the query result, propVal stays empty.
            DynamicObject reviseAfter = reviseEntityMap.get(CollectionUtils.isEmpty(reviseAfterDynList) ? 0L : reviseAfterDynList.get(0).getLong("fbasedataid_id"));
            String propName = prop.getDisplayName().getLocaleValue();
            String propVal = "";
            if (reviseAfter != null) {
                propVal = AdminOrgReviseLogHelper.getFieldValueByProperty(reviseAfter, prop);
            }
            // The placeholders are filled in this order: pre-revision effective date, pre-revision
            // end date, field display name, new value.
            String msg = ResManager.loadKDString("“%1$s”~“%2$s”的历史记录的“%3$s”修订为“%4$s”。", "AdminOrgReviseLogApplicationImpl_0", "odc-homs-business");
            msg = String.format(msg, beforeEffDtStr, beforeEndDtStr,
                    propName, propVal);
            contentMap.put(reviseDetailId, msg);
        }
        return contentMap;
    }

}
