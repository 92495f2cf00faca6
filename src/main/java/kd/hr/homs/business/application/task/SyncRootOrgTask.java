/*
 * Job meant to run until it succeeds once: it copies the platform's root administrative
 * organization into HR, then disables its own schedule.
 */
package kd.hr.homs.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.serviceImpl.ScheduleManagerImpl;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.domain.org.helper.SynPlatform2HrHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRXKUtils;

/**
 * 同步顶级组织到人力云
 */
public class SyncRootOrgTask extends AbstractTask {

    private static Log LOGGER = LogFactory.getLog(SyncRootOrgTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        LOGGER.info("SyncRootOrgTask execute start.");
        // 检查人力云是否已有顶级行政组织，有则关闭定时任务
        if (AdminOrgDetailHelper.existRoot()) {
            LOGGER.info("Root adminorg is exist.");
            disableTask();
            return;
        }

        // 校验是否特殊环境
        if (HRXKUtils.isXKEnvironment()) {
            LOGGER.info("SyncRootOrgTask execute end. XK environment.");
            // Returning here leaves the schedule enabled, so this check repeats on every run in
            // that environment.
            return;
        }

        // 获取平台顶级组织ID
        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        // 从平台获取顶级行政组织同步到人力云
        SynPlatform2HrHelper.initUnitOrgToHR(rootOrgId);

        // Reached only after the sync returns. If initUnitOrgToHR throws, the schedule stays
        // enabled and the next run tries again.
        disableTask();
        LOGGER.info("SyncRootOrgTask execute end.");
    }

    private void disableTask() {
        LOGGER.info("SyncRootOrgTask disable schedule start.");
        ScheduleManager scheduleManager = new ScheduleManagerImpl();
        // Disables the schedule identified by this fixed ID. This is reached both when a root
        // already exists and after a successful sync.
        scheduleManager.disableSchedule("5+9K8CSIW90N");
        LOGGER.info("SyncRootOrgTask disable schedule end.");
    }

}
