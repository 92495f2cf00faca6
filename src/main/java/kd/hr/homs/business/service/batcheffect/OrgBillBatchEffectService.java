/*
 * Applies a batch organization change bill to the organization master data, and later refreshes
 * organization full names. For each bill, batchEffect loads the bill's entries grouped by change
 * type. It then runs the add, basic-info change, structure change and disable steps in that order.
 * Each step prepares organization records and passes them to a platform operation (submit and
 * audit, confirmchange, or disableorg) with permission checks skipped. A failed operation throws a
 * KDBizException that stops the remaining steps and any later bills. afterBatchEffect, run after
 * the bills have taken effect, schedules the full-name refresh for the touched organizations and
 * all their descendants.
 */
package kd.hr.homs.business.service.batcheffect;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.service.OrgChangeDetailService;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.service.history.util.HisModelCopyUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.batchbill.service.OrgBatchValidateHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * Holds no instance state, so one instance can serve several calls; all data is read and written
 * through repositories and operation services on each call.
 */
public class OrgBillBatchEffectService {

    private static final Log LOGGER = LogFactory.getLog(OrgBillBatchEffectService.class);

    /**
     * Bills are processed one after another and each is applied fully before the next starts, so a
     * later bill that throws leaves the earlier bills in the array already applied.
     */
    public void batchEffect(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            Date effDate = bill.getDate("effdt");
            // The date is checked before any entry is loaded, so a bill without "effdt" throws
            // before any of its organizations are touched.
            if (effDate == null) {
                throw new KDBizException(
                    ResManager.loadKDString("生效日期不能为空", "OrgBillBatchEffectService_0", "odc-homs-business"));
            }
            long billId = bill.getLong("id");
            // Entries are grouped by the id of their "changetype", and each step below picks its
            // group by one of the CHANGE_SCENE constants; a scene with no entries yields null from
            // get, which every step treats as nothing to do.
            Map<Long, List<DynamicObject>> billEntryOrgDyMap = getBillEntryOrgDyMap(billId);
            // 查询出变更批量更新父级的组织当前版本dy,key boid
            Map<Long, DynamicObject> orgBoIdMap = getAllCurrentVersionParentDyMap(billEntryOrgDyMap);
            // 新增组织生效
            newAddOrgEffect(billEntryOrgDyMap.get(OrgBatchChgBillConstants.CHANGE_SCENE_ADD), billId, effDate);
            // 变更组织（基本信息）生效
            confirmChangeOrgEffect(billEntryOrgDyMap.get(OrgBatchChgBillConstants.CHANGE_SCENE_INFO), orgBoIdMap, billId,
                effDate);
            // 变更组织（组织结构）生效
            confirmChangeOrgEffect(billEntryOrgDyMap.get(OrgBatchChgBillConstants.CHANGE_SCENE_PARENT), orgBoIdMap,
                billId, effDate);
            // 禁用组织生效
            disableOrgEffect(billEntryOrgDyMap.get(OrgBatchChgBillConstants.CHANGE_SCENE_DISABLE), billId, effDate);
            // The entries are loaded again here, after all the operations have run, rather than
            // reusing the grouped map; every entry is included regardless of change type.
            DynamicObject[] datas = OrgBatchValidateHelper.BATCHORGENTITY_HELPER
                .loadDynamicObjectArray(new QFilter[] {new QFilter("billid", "=", billId)});
            // One boid is taken per entry, so an organization that appears in several entries
            // appears several times in the list.
            List<Long> boidList =
                Arrays.stream(datas).map(dy -> dy.getLong("adminorg.boid")).collect(Collectors.toList());
            OrgChangeDetailService orgChgDetailService = new OrgChangeDetailService(boidList);
            // 组织拆分和合并完成之后,相对于组织的变化明细
            orgChgDetailService.saveOrgChangeDetailForSplitAndMerge(bill, datas);
            // 将单据状态更新为已生效
            auditBill(billId);
        }
    }

    /**
     *
     * 业务单据确认和生效之后再执行的操作
     */
    public void afterBatchEffect(DynamicObject[] bills) {
        List<DynamicObject> orgDys = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            // 查询出当前单据所有的分录
            Map<Long, List<DynamicObject>> billEntryOrgDyMap = getBillEntryOrgDyMap(billId);
            // Entries of every change type are included, and organizations from all bills go into
            // one list, so the child lookup and the refresh job run once for the whole batch.
            for (List<DynamicObject> entry : billEntryOrgDyMap.values()) {
                for (DynamicObject orgEntry : entry) {
                    DynamicObject orgDy = orgEntry.getDynamicObject("adminorg");
                    if (orgDy != null) {
                        orgDys.add(orgDy);
                    }
                }
            }
        }
        // 获取组织以及全部子组织id
        Set<Long> allChildOrgIds = OrgStructHelper.getAllChildOrgIds(orgDys, AdminOrgConstants.ADMINORG_STRUCT);
        // 刷新组织全名
        OrgFullNameHelper.dispatchUpdateOrgFullNameJob(allChildOrgIds);
    }

    /**
     * 变更组织（基本信息/组织结构）生效
     */
    private void confirmChangeOrgEffect(List<DynamicObject> confirmChangeOrgEntity,
        Map<Long, DynamicObject> orgBoIdMap, long billId, Date effDate) {
        // A null list means the bill has no entry of this change type.
        if (confirmChangeOrgEntity == null || confirmChangeOrgEntity.isEmpty()) {
            return;
        }
        // 查询出组织数据库dy
        Map<Long, DynamicObject> dbOrgMap = getDbDyMap(confirmChangeOrgEntity);
        // 需要变更组织的dy数组
        List<DynamicObject> confirmChangeOrgDys = Lists.newArrayListWithExpectedSize(confirmChangeOrgEntity.size());
        // 创建复制类工具
        HisModelCopyUtil hisModelCopyUtil = new HisModelCopyUtil();
        for (DynamicObject confirmChangeOrg : confirmChangeOrgEntity) {
            // 变更组织
            DynamicObject orgDy = confirmChangeOrg.getDynamicObject("adminorg");
            // The database map is keyed by each loaded record's "id", while the lookup uses the
            // entry organization's "boid", so an entry is matched only when the two values are
            // equal; unmatched entries are skipped without a log message.
            long orgId = orgDy.getLong("boid");
            DynamicObject dbOrgDy = dbOrgMap.get(orgId);
            if (dbOrgDy == null) {
                continue;
            }

            // The update is made on a temporary-version copy of the stored record, not on the
            // stored record itself, and the entry's fields are then copied over it, so any field
            // the entry carries replaces the stored value.
            DynamicObject copyDy =
                hisModelCopyUtil.copyTempVersionData(dbOrgDy, OrgRepository.getInstance().getServiceHelper());
            HRDynamicObjectUtils.copy(confirmChangeOrg, copyDy);
            // 父组织取当前版本
            DynamicObject parentOrgVersionDy = confirmChangeOrg.getDynamicObject("parentorg");
            // The entry's parent is replaced by the record found in orgBoIdMap under the parent's
            // boid; if that map has no such key, get returns null and the organization is saved
            // without a parent, just as when the entry has no parent.
            if (parentOrgVersionDy != null) {
                copyDy.set("parentorg", orgBoIdMap.get(parentOrgVersionDy.getLong("boid")));
            } else {
                copyDy.set("parentorg", null);
            }
            copyDy.set("bsed", effDate);
            // Every confirmed change is written as enabled, whatever value the copied entry held.
            copyDy.set("enable", "1");
            copyDy.set("billid", billId);
            confirmChangeOrgDys.add(copyDy);
        }
        // Reached when every entry was skipped because its organization was not found.
        if (confirmChangeOrgDys.isEmpty()) {
            return;
        }
        // The options mark the call as a batch apply from the batch change bill and skip the data
        // and special data permission checks; every step builds the same set.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("orgPermEntity", "homs_orgbatchchgbill");
        operateOption.setVariableValue("batchApply", "batchApply");
        OperationServiceImpl opImpl = new OperationServiceImpl();
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());

        OperationResult operationResult =
            opImpl.localInvokeOperation("confirmchange", confirmChangeOrgDys.toArray(new DynamicObject[0]),
                operateOption);
        // All error and validation messages are joined with no separator into one exception, so a
        // failure here aborts the rest of batchEffect for this bill, including the later steps and
        // the status update.
        if (!operationResult.isSuccess()) {
            StringBuilder errorMsg = new StringBuilder();
            List<IOperateInfo> errorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo operateInfo : errorOrValidateInfo) {
                errorMsg.append(operateInfo.getMessage());
            }
            throw new KDBizException(errorMsg.toString());
        }
    }

    /**
     * 禁用组织生效
     */
    private void disableOrgEffect(List<DynamicObject> disableOrgEntity, long billId, Date effDate) {
        if (disableOrgEntity == null || disableOrgEntity.isEmpty()) {
            return;
        }
        // 查询出组织数据库dy
        Map<Long, DynamicObject> dbOrgMap = getDbDyMap(disableOrgEntity);
        // 需要禁用组织的dy数组
        List<DynamicObject> disableOrgDys = Lists.newArrayListWithExpectedSize(disableOrgEntity.size());
        for (DynamicObject disableOrgEntry : disableOrgEntity) {
            // 禁用组织
            DynamicObject orgDy = disableOrgEntry.getDynamicObject("adminorg");
            long orgId = orgDy.getLong("boid");
            // Uses the same id-versus-boid lookup as confirmChangeOrgEffect.
            DynamicObject dbOrgDy = dbOrgMap.get(orgId);
            if (dbOrgDy == null) {
                continue;
            }
            // Unlike the change step, this modifies the stored record directly and passes it to
            // the operation; only the change fields, the business start date and the bill id are
            // taken from the entry.
            dbOrgDy.set("changescene", disableOrgEntry.get("changescene"));
            dbOrgDy.set("changereason", disableOrgEntry.get("changereason"));
            dbOrgDy.set("changetype", disableOrgEntry.get("changetype"));
            dbOrgDy.set("changedescription", disableOrgEntry.get("changedescription"));
            dbOrgDy.set("bsed", effDate);
            dbOrgDy.set("billid", billId);
            disableOrgDys.add(dbOrgDy);
        }
        if (disableOrgDys.isEmpty()) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("orgPermEntity", "homs_orgbatchchgbill");
        operateOption.setVariableValue("batchApply", "batchApply");
        OperationServiceImpl opImpl = new OperationServiceImpl();
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        OperationResult operationResult =
            opImpl.localInvokeOperation("disableorg", disableOrgDys.toArray(new DynamicObject[0]), operateOption);
        if (!operationResult.isSuccess()) {
            StringBuilder errorMsg = new StringBuilder();
            List<IOperateInfo> errorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo operateInfo : errorOrValidateInfo) {
                errorMsg.append(operateInfo.getMessage());
            }
            throw new KDBizException(errorMsg.toString());
        }
    }

    /**
     * 新增组织生效
     */
    private void newAddOrgEffect(List<DynamicObject> newAddOrgEntity, long billId, Date effDate) {
        if (newAddOrgEntity == null || newAddOrgEntity.isEmpty()) {
            return;
        }

        Map<Long, DynamicObject> dbOrgMap = getDbDyMap(newAddOrgEntity);

        // 需要提交和审核的dy数组
        List<DynamicObject> addOrgDys = Lists.newArrayListWithExpectedSize(newAddOrgEntity.size());
        for (DynamicObject addOrgEntry : newAddOrgEntity) {
            // 新增组织
            DynamicObject orgDy = addOrgEntry.getDynamicObject("adminorg");
            if (orgDy == null) {
                LOGGER.error("OrgBillBatchEffectService.newAddOrgEffect orgDy is empty");
                continue;
            }
            // New organizations are looked up by the entry organization's "id" rather than its
            // "boid", unlike in the change and disable steps.
            long orgId = orgDy.getLong("id");
            DynamicObject dbOrgDy = dbOrgMap.get(orgId);
            if (dbOrgDy == null) {
                LOGGER.error("OrgBillBatchEffectService.newAddOrgEffect dbOrgDy is empty");
                continue;
            }
            // 将分录的变更信息写入dbdy
            dbOrgDy.set("bsed", effDate);
            dbOrgDy.set("changescene", addOrgEntry.get("changescene"));
            dbOrgDy.set("changereason", addOrgEntry.get("changereason"));
            dbOrgDy.set("changetype", addOrgEntry.get("changetype"));
            dbOrgDy.set("billid", billId);
            // The cooperation relation entries are taken over from the bill entry as a whole.
            dbOrgDy.set("cooprelentryentity", addOrgEntry.get("cooprelentryentity"));
            addOrgDys.add(dbOrgDy);
        }
        if (addOrgDys.isEmpty()) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("orgPermEntity", "homs_orgbatchchgbill");
        operateOption.setVariableValue("batchApply", "batchApply");
        OperationServiceImpl opImpl = new OperationServiceImpl();
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        // 提交
        OperationResult submitResult =
            opImpl.localInvokeOperation("submit", addOrgDys.toArray(new DynamicObject[0]), operateOption);
        // Audit is attempted only after submit has succeeded; a failed submit throws here and
        // nothing is audited.
        if (!submitResult.isSuccess()) {
            StringBuilder errorMsg = new StringBuilder();
            List<IOperateInfo> errorOrValidateInfo = submitResult.getAllErrorOrValidateInfo();
            for (IOperateInfo operateInfo : errorOrValidateInfo) {
                errorMsg.append(operateInfo.getMessage());
            }
            throw new KDBizException(errorMsg.toString());
        }
        // 审核
        OperationResult auditResult =
            opImpl.localInvokeOperation("audit", addOrgDys.toArray(new DynamicObject[0]), operateOption);
        // Audit runs on the same objects that were just submitted, with the same options.
        if (!auditResult.isSuccess()) {
            StringBuilder errorMsg = new StringBuilder();
            List<IOperateInfo> errorOrValidateInfo = auditResult.getAllErrorOrValidateInfo();
            for (IOperateInfo operateInfo : errorOrValidateInfo) {
                errorMsg.append(operateInfo.getMessage());
            }
            throw new KDBizException(errorMsg.toString());
        }
    }

    /**
     * 查询出数据库最新的dy,key为id
     */
    private Map<Long, DynamicObject> getDbDyMap(List<DynamicObject> entryDys) {
        // The set removes repeated organization ids, so two entries for the same organization
        // produce only one query key.
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(entryDys.size());
        // 获取分录中的组织id
        for (DynamicObject entryOrg : entryDys) {
            long orgId = PropertyGetUtils.getDyBdPropId(entryOrg, "adminorg");
            orgIds.add(orgId);
        }
        OrgRepository orgRepository = OrgRepository.getInstance();
        // Two lookups are made: the entry ids are first resolved to their boid, and the records
        // are then loaded by those boids. For example, entry ids 11 and 12 that share boid 10 both
        // give 10, and the map then holds whatever loadByIds returns for 10, keyed by its id.
        List<Long> boIds = Arrays.stream(orgRepository.queryOriginalByPks("boid", orgIds)).map(dy -> dy.getLong("boid"))
            .collect(Collectors.toList());
        // 查询出当前版本生效的数据
        DynamicObject[] dbOrgDys = orgRepository.loadByIds(boIds);
        // Collectors.toMap throws IllegalStateException if two loaded records share an id.
        return Arrays.stream(dbOrgDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }

    /**
     * Loads every entry of the bill, of all change types.
     */
    private Map<Long, List<DynamicObject>> getBillEntryOrgDyMap(Long billId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter filter = new QFilter("billid", "=", billId);
        DynamicObject[] entries = helper.loadDynamicObjectArray(new QFilter[] {filter});
        // groupingBy creates keys only for change types that actually occur, so the map never
        // holds an empty list.
        return Arrays.stream(entries).collect(Collectors.groupingBy(dy -> dy.getLong("changetype.id")));
    }

    public void auditBill(long billId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        // Only the billstatus field is loaded, and updateOne writes that object back; if no bill
        // has this id, nothing happens.
        DynamicObject billDy = serviceHelper.loadOne("billstatus", new QFilter("id", "=", billId).toArray());
        if (billDy != null) {
            billDy.set("billstatus", "C");
            serviceHelper.updateOne(billDy);
        }
    }

    private Map<Long, DynamicObject> getAllCurrentVersionParentDyMap(Map<Long, List<DynamicObject>> entryValues) {
        // Parents are gathered from entries of every change type, not only from structure changes,
        // and the same boid may be added more than once.
        List<Long> parentOrgBoIds = Lists.newArrayListWithExpectedSize(10);
        for (Map.Entry<Long, List<DynamicObject>> entry : entryValues.entrySet()) {
            for (DynamicObject entryValue : entry.getValue()) {
                DynamicObject parentOrgDy = entryValue.getDynamicObject("parentorg");
                if (parentOrgDy != null) {
                    parentOrgBoIds.add(parentOrgDy.getLong("boid"));
                }
            }
        }
        OrgRepository orgRepository = OrgRepository.getInstance();
        // Records are loaded by boid but keyed by their own id; confirmChangeOrgEffect looks up
        // this key with a parent's boid.
        DynamicObject[] dbOrgDys = orgRepository.loadByIds(parentOrgBoIds);
        return Arrays.stream(dbOrgDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }
}
