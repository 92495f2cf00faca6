/*
 * Scheduled job that syncs platform organization data into HR. It passes the configured beforeDays
 * value to SynPlatform2HrHelper.synTransfer and logs the elapsed milliseconds.
 */
package kd.hr.homs.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.homs.business.domain.orgdifftemp.service.SynPlatform2HrHelper;

/**
 * 同步平台组织数据
 * 配置参数：
 *  beforeDays ： Integer
 */
public class SynOrgUnitTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(SynOrgUnitTask.class);
    private static final String BEFORE_DAYS = "beforeDays";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        LOG.info("SynOrgUnitTask start: {}", this.getClass().getName());
        long startTime = System.currentTimeMillis();
        synOrgUnitTask(map);
        LOG.info("SynOrgUnitTask end, cost time {} ms", System.currentTimeMillis() - startTime);
    }

    private void synOrgUnitTask(Map<String, Object> map) {
        // beforeDays is required. A missing key throws NullPointerException at toString, and a
        // value that is not an integer throws NumberFormatException.
        SynPlatform2HrHelper.synTransfer(Integer.parseInt(map.get(BEFORE_DAYS).toString()));
    }
}
