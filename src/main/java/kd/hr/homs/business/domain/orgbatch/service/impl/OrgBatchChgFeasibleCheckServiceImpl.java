/*
 * Checks the "adjust parent" and "change info" rows of a batch organisation bill against the
 * latest organisation versions, and stops the root organisation from being given a new parent.
 * check first collects boids from the cache model's own-enable list. It adds the organisations on
 * both sides of every merge and split row of the original bill, then turns them into a
 * boid-to-current-id map kept in a field. The two row checks read that map, so check must fill it
 * before they run. Each problem found adds a CalibratorBean to one shared result list, and no
 * check stops the others.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckDto;
import kd.hr.homs.business.domain.orgbatch.repository.OrgBatchBillCheckHelper;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 调整上级功能可行性
 *
 */
public class  OrgBatchChgFeasibleCheckServiceImpl implements IOrgBatchBillCheckService {

    /**
     * Set again on every call to check and read by both row checks; a row whose boid is not in the
     * map skips the outdated-version test.
     */
    private Map<Long, Long> boIdOrgIdMap;

    /**
     * Entry keys of the original bill whose organisations are added to the lookup; each key
     * selects a different pair of fields in check.
     */
    private static final String[] MERGE_SPLIT_ENTRY = {"entryentity_merge", "entryentity_split"};

    @Override
    public List<CalibratorBean> check(DynamicObject targetObject, OrgBatchCheckCacheModel cacheModel) {
        List<OrgBatchCheckDto> ownEnableOrgList = cacheModel.getOwnEnableOrgList();
        Set<Long> ownBoIdSet = Sets.newHashSetWithExpectedSize(ownEnableOrgList.size());
        for (OrgBatchCheckDto dto : ownEnableOrgList) {
            ownBoIdSet.add(dto.getOrgBoId());
        }
        // 归并组织/拆分组织，也要加入判断
        DynamicObject originalDynamicObject = cacheModel.getOriginalDynamicObject();
        // With no original bill, the loop ends at once and only the own-enable boids are looked
        // up.
        for (String entryEntryEntity : MERGE_SPLIT_ENTRY) {
            if (originalDynamicObject == null) {
                break;
            }
            for (DynamicObject dynamicObject : originalDynamicObject.getDynamicObjectCollection(entryEntryEntity)) {
                // Merge rows read to_merge_org and merge_target_org, split rows read
                // split_target_org and to_split_org, so both the source and the target
                // organisations end up in the boid set.
                DynamicObjectCollection toMergeOrg = dynamicObject.getDynamicObjectCollection("entryentity_merge".equals(entryEntryEntity) ? "to_merge_org" : "split_target_org");
                DynamicObject mergeTargetOrg = dynamicObject.getDynamicObject("entryentity_merge".equals(entryEntryEntity) ? "merge_target_org" : "to_split_org");
                for (DynamicObject mergeOrg : toMergeOrg) {
                    // The multi-valued field holds each organisation under fbasedataid, hence the
                    // extra getDynamicObject before reading boid.
                    ownBoIdSet.add(mergeOrg.getDynamicObject("fbasedataid").getLong("boid"));
                }
                ownBoIdSet.add(mergeTargetOrg.getLong("boid"));
            }
        }
        // The map must exist before the loop below, because both row checks call get on it.
        this.boIdOrgIdMap = OrgBatchBillCheckHelper.queryNewBoIdOrgIdMap(ownBoIdSet);

        List<CalibratorBean> result = new ArrayList<>();
        List<String> entryKeys = EntryEntityEnum.getEntryKeys();
        for (String entryKey : entryKeys) {
            // Only the parent entry and the info entry are checked here; every other entry key is
            // skipped.
            if (!HRStringUtils.equals(entryKey, EntryEntityEnum.parentEntry.getEntryKey()) &&
                    !HRStringUtils.equals(entryKey, EntryEntityEnum.infoEntry.getEntryKey())
            ){
                continue;
            }
            DynamicObjectCollection orgColl = targetObject.getDynamicObjectCollection(entryKey);
            for (DynamicObject dynamicObject : orgColl) {
                // Every row goes to both methods, but each returns at once unless entryKey is its
                // own entry, so each row is checked by just one of them.
                checkParentChg(entryKey, dynamicObject, result);
                checkInfoChg(entryKey, dynamicObject, result);
            }
        }
        return result;
    }


    //校验调整上级（不可调整根组织上级）
    private void checkParentChg(String entryKey, DynamicObject dynamicObject, List<CalibratorBean> result) {
        if (!HRStringUtils.equals(entryKey, EntryEntityEnum.parentEntry.getEntryKey())) {
            return;
        }
        DynamicObject adminorg = dynamicObject.getDynamicObject("adminorg");
        Long orgId = adminorg.getLong("id");
        Long boId = adminorg.getLong("boid");
        String orgName = adminorg.getString("name");
        Long newOrgId = this.boIdOrgIdMap.get(boId);
        // Example: the row holds version id 100 for boid 7, but the map gives 105 for boid 7, so
        // the row is reported as outdated and the user must start again from the latest data.
        if (!Objects.isNull(newOrgId) && !newOrgId.equals(orgId)){
            result.add(new CalibratorBean("OrgBatchChgFeasibleCheckServiceImpl_10", ResManager.loadKDString("“调整上级”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_10", "odc-homs-business"), orgName));
        }
        // This test runs whatever the version test found, so a single root row can add both
        // messages.
        if (boId.longValue() == OrgServiceUtil.getAdminRootOrgId()){
            result.add(new CalibratorBean("OrgChgFeasibleCheckServiceImpl_6", ResManager.loadKDString("根组织不允许“调整上级”。", "OrgChgFeasibleCheckServiceImpl_6", "odc-homs-business")));
        }
    }

    private void checkInfoChg(String entryKey, DynamicObject dynamicObject, List<CalibratorBean> result) {
        if (!HRStringUtils.equals(entryKey, EntryEntityEnum.infoEntry.getEntryKey())) {
            return;
        }
        DynamicObject adminorg = dynamicObject.getDynamicObject("adminorg");
        Long boId = adminorg.getLong("boid");
        Long orgId = adminorg.getLong("id");
        String orgName = adminorg.getString("name");
        Long newOrgId = this.boIdOrgIdMap.get(boId);
        // Same stale-version rule as the parent check, with the message naming the change-info tab
        // instead.
        if (!Objects.isNull(newOrgId) && !newOrgId.equals(orgId)){
            result.add(new CalibratorBean("OrgBatchChgFeasibleCheckServiceImpl_11", ResManager.loadKDString("“变更信息”页签下“%s”：当前组织已发生变化，请基于最新的信息进行调整。", "OrgBatchChgFeasibleCheckServiceImpl_11", "odc-homs-business"), orgName));
        }

    }

}
