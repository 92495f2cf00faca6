/*
 * Reports batch bill rows that cannot go ahead because an organisation operation task is still
 * running on the row's own organisation, an organisation above it, or one below it. check takes
 * the running tasks from the cache model and returns an empty list when there are none. Otherwise
 * it passes every row of every entry except add, merge and split to checkOperateTask. That method
 * walks the tasks in order, adds at most one message per row, and stops at the first match.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.models.OrgBatchCheckCacheModel;
import kd.hr.homs.business.domain.orgbatch.service.IOrgBatchBillCheckService;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.common.model.CalibratorBean;

/**
 * 组织批量变更异步任务：当前或上级组织正在变更
 *
 */
public class OrgBatchOperateTaskCheckServiceImpl implements IOrgBatchBillCheckService {
    private static final Log LOG = LogFactory.getLog(OrgBatchOperateTaskCheckServiceImpl.class);

    @Override
    public List<CalibratorBean> check(DynamicObject targetObject, OrgBatchCheckCacheModel cacheModel) {
        List<CalibratorBean> result = Lists.newArrayListWithCapacity(3);
        List<String> entryKeys = EntryEntityEnum.getEntryKeys();
        DynamicObject[] operateTaskIng = cacheModel.getOperateTaskArr();
        // With no running tasks there is nothing to match, so the entries are not read at all.
        if (operateTaskIng.length == 0) {
            return result;
        }
        for (String entryKey : entryKeys) {
            // Add, merge and split rows are never compared with the running tasks.
            if (HRStringUtils.equals(entryKey, EntryEntityEnum.addEntry.getEntryKey()) ||
                    HRStringUtils.equals(entryKey, EntryEntityEnum.mergeEntry.getEntryKey()) ||
                    HRStringUtils.equals(entryKey, EntryEntityEnum.splitEntry.getEntryKey())) {
                continue;
            }
            DynamicObjectCollection orgColl = targetObject.getDynamicObjectCollection(entryKey);
            for (DynamicObject dynamicObject : orgColl) {
                checkOperateTask(dynamicObject, result, operateTaskIng, entryKey);
            }
        }
        return result;
    }

    private void checkOperateTask(DynamicObject entityDy, List<CalibratorBean> result, DynamicObject[] operateTaskIng, String entryKey) {
        //目标节点当前组织
        DynamicObject adminorgDy = entityDy.getDynamicObject("adminorg");
        Long orgId = adminorgDy.getLong("boid");
        String orgStructLongNumber = adminorgDy.getString("structlongnumber");
        for (DynamicObject orgOperateTask : operateTaskIng) {
            // The row's boid is compared with the task's adminorgid id; a match means this
            // organisation itself is being changed.
            if (orgId.equals(orgOperateTask.getLong("adminorgid.id"))) {
                //2.1如果当前组织正在变更中，则
                result.add(new CalibratorBean("FastOrgOperateTaskCheckServiceImpl_0", ResManager.loadKDString("该组织正在执行“变更”，请稍后进行操作。可通过“组织发展云>组织管理>组织快速维护”点击“更多>查看组织变动异步处理结果”查看处理进度。", "FastOrgOperateTaskCheckServiceImpl_0", "odc-homs-business")));
                // Returning here keeps the message count at one per row even if later tasks would
                // also match.
                return;
            }
            // Ancestor and descendant matches apply only to parent and info rows; other entries
            // only catch a direct match.
            if (HRStringUtils.equals(entryKey, EntryEntityEnum.parentEntry.getEntryKey())
                    || HRStringUtils.equals(entryKey, EntryEntityEnum.infoEntry.getEntryKey())) {
                //2.2如果上级或下级组织正在变更中，则
                String operateTaskStructLongNumber = orgOperateTask.getString("structlongnumber");
                DynamicObject adminorg = orgOperateTask.getDynamicObject("adminorgid");
                if (orgId.equals(adminorg.getLong("id"))) {
                    continue;
                }
                // Example: the row's structlongnumber is "001002003" and the task's is "001002",
                // so the task organisation sits above the row and the row is blocked.
                if (orgStructLongNumber.startsWith(operateTaskStructLongNumber)) {
                    result.add(new CalibratorBean("FastOrgOperateTaskCheckServiceImpl_1", ResManager.loadKDString("因上级组织“%1$s”/“%2$s”变更同步更新本组织的信息，该动作尚未完成，请稍后进行操作。可通过“组织发展云>组织管理>组织快速维护”点击“更多>查看组织变动异步处理结果”查看处理进度。", "FastOrgOperateTaskCheckServiceImpl_1", "odc-homs-business"), adminorg.getString("name"),
                            adminorg.getString("number")
                    ));
                    return;
                } else if (operateTaskStructLongNumber.startsWith(orgStructLongNumber)) {
                    result.add(new CalibratorBean("FastOrgOperateTaskCheckServiceImpl_2", ResManager.loadKDString("因本组织变更需要同步处理下级组织的信息，但是这些下级组织在组织“%1$s”/“%2$s”变更事务中尚未完成，请稍后进行操作。可通过“组织发展云>组织管理>组织快速维护”点击“更多>查看组织变动异步处理结果”查看处理进度。", "FastOrgOperateTaskCheckServiceImpl_2", "odc-homs-business"), adminorg.getString("name"),
                            adminorg.getString("number")
                    ));
                    return;
                }
            }
        }
    }
}
