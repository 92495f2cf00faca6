/*
 * Reads the org operate tasks (homs_orgoperatetask): each records an org whose change is being
 * carried out asynchronously, with the org's structure long number at the time, until the task
 * ends. One instance is shared, created on the first getInstance call by the nested holder class.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class OrgOperateTaskRepository extends HAOSBaseRepository {

    // 任务状态：进行中
    private static final String TASK_STATUS_ING = "0";

    private OrgOperateTaskRepository() {
        super("homs_orgoperatetask");
    }

    private static class Instance {
        private static final OrgOperateTaskRepository INSTANCE = new OrgOperateTaskRepository();
    }

    public static OrgOperateTaskRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 查询所有进行中的组织操作任务
     */
    public DynamicObject[] getAllOrgTaskByIng() {
        return serviceHelper.query("id,adminorgid,structlongnumber,taskstatus",
                new QFilter("taskstatus", "=", TASK_STATUS_ING).toArray());
    }
}
