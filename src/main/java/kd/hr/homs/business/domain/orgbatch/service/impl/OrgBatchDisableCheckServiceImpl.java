/*
 * Checks the cooperation relations of a batch bill against the orgs that are or will be disabled.
 * The bill's add, parent and info rows, with their cooperation relations, go to
 * OrgBatchValidateHelper.checkOrgDisabled together with the boids of the orgs in the cache model's
 * disable and to-be-disabled maps, and the disable rows of the other open bills in the cache
 * model's bill list. Each cooperation org that this bill disables, that is already disabled, or
 * that another bill is disabling gives one CalibratorBean naming the row's org and that org.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchValidateHelper;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 图形化停用组织校验：协作组织已停用或将被停用
 */
public class OrgBatchDisableCheckServiceImpl implements IOrgBatchBillCheckService {

    @Override
    public List<CalibratorBean> check(DynamicObject data, OrgBatchCheckCacheModel cacheModel) {
        List<DynamicObject> entryEntity = new ArrayList<>(16);
        for (EntryEntityEnum entry : Arrays.asList(EntryEntityEnum.addEntry, EntryEntityEnum.parentEntry, EntryEntityEnum.infoEntry)) {
            entryEntity.addAll(data.getDynamicObjectCollection(entry.getEntryKey()));
        }
        // 本单据停用及待停用的组织
        Set<Long> disableOrgIds = new HashSet<>(16);
        for (Map<Long, String> orgMap : Arrays.asList(cacheModel.getOwnDisableOrgIdMap(), cacheModel.getOwnTobeDisableOrgIMap())) {
            if (orgMap != null) {
                disableOrgIds.addAll(orgMap.keySet());
            }
        }
        List<Long> disableBoIds = Arrays.stream(OrgBatchValidateHelper.ADMIN_ORG.queryOriginalArray("boid",
                new QFilter("id", "in", disableOrgIds).toArray())).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        // 其他单据中停用的组织
        List<Long> otherDisableEntryIds = cacheModel.getBillOrgList() == null ? new ArrayList<>(0) : cacheModel.getBillOrgList().stream()
                .filter(dto -> EntryEntityEnum.disableEntry.getChangeTypeId().equals(dto.getChangeTypeId())
                        && !dto.getBillId().equals(cacheModel.getCurrentBillId()))
                .map(dto -> dto.getEntryId()).collect(Collectors.toList());
        List<DynamicObject> inProgressDeleteData = Arrays.asList(OrgBatchValidateHelper.BATCHORGENTITY_HELPER.query("adminorg",
                new QFilter("id", "in", otherDisableEntryIds).toArray()));
        List<CalibratorBean> result = new ArrayList<>(16);
        OrgBatchValidateHelper.checkOrgDisabled(entryEntity, disableBoIds, inProgressDeleteData).forEach((name, found) ->
            found.forEach((type, coops) -> coops.forEach(coop -> result.add(calibrator(type, name, coop.getString("cooporgteam.name"))))));
        return result;
    }

    private CalibratorBean calibrator(String type, String orgName, String coopOrgName) {
        if (OrgBatchValidateHelper.OWN_BILL_DISABLE.equals(type)) {
            return new CalibratorBean("OrgBatchDisableCheckServiceImpl_1", ResManager.loadKDString("“%1$s”的协作组织“%2$s”将在本单据中停用。",
                    "OrgBatchDisableCheckServiceImpl_1", "odc-homs-business"), orgName, coopOrgName);
        }
        if (OrgBatchValidateHelper.DISABLE.equals(type)) {
            return new CalibratorBean("OrgBatchDisableCheckServiceImpl_2", ResManager.loadKDString("“%1$s”的协作组织“%2$s”已停用。",
                    "OrgBatchDisableCheckServiceImpl_2", "odc-homs-business"), orgName, coopOrgName);
        }
        return new CalibratorBean("OrgBatchDisableCheckServiceImpl_3", ResManager.loadKDString("“%1$s”的协作组织“%2$s”正在其他单据中停用。",
                "OrgBatchDisableCheckServiceImpl_3", "odc-homs-business"), orgName, coopOrgName);
    }
}
