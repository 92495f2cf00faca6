/*
 * Scheduled cleanup that removes batch org-change detail rows whose bill header no longer exists
 * and that were last modified at or before a cutoff three days back. execute runs the work inside
 * one required transaction. handleData collects the orphan detail IDs with a direct SQL query and
 * deletes them through the homs_batchorgentity entity. It then passes the admin-org IDs of the
 * rows with change type 1010 to AdminOrgBatchChgHelper.delAddMaster.
 */
package kd.hr.homs.business.application.task;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;

/**
 * 定时任务
 * 说明：删除孤儿数据，即修改时间在3天前且没有对应单据的批量调整明细数据，
 *      同时删除其中增设类型明细对应的行政组织
 */
public class DeleteOrgBatchEntityTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(DeleteOrgBatchEntityTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        LOG.info("DeleteOrgBatchEntityTask start:");
        // Any exception marks the transaction for rollback, is logged and is rethrown, so the
        // scheduler sees the failure and both deletions are rolled back together.
        try (TXHandle ts = TX.required()) {
            try {
                handleData();
            } catch (Exception e) {
                ts.markRollback();
                LOG.error(e);
                throw e;
            }

        }
        LOG.info("DeleteOrgBatchEntityTask end:");
    }

    private void handleData() {
        // 3天前
        LocalDate pastLocalDate = LocalDate.now().minusDays(3L);
        // LocalDate转Date
        Date queryDate = Date.from(pastLocalDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        final StringBuilder sql = new StringBuilder();
        // The left join with "t2.fid is null" keeps only entries that have no matching bill
        // header.
        sql.append("select t1.fentryid,t1.fadminorgid,t1.fchangetypeid ")
                .append( " from t_homs_orgchgbillentry t1 ")
                .append( " left join  t_homs_orgchgbill t2 on t1.fid = t2.fid ")
                .append( " where t1.fmodifytime <= {ts'")
                .append(HRDateTimeUtils.format(queryDate,"yyyy-MM-dd HH:mm:ss"))
                .append("'} and t2.fid is null");
        // 明细id
        Set<Long> idSet = new HashSet<>(16);
        // 行政组织id
        Set<Long> orgIdSet = new HashSet<>(16);
        // Sets drop any duplicate IDs the row loop adds, so each entry and each org is passed
        // once.
        try (DataSet dataSet = HRDBUtil.queryDataSet("DeleteOrgBatchEntityTask_algo", new DBRoute("hr"), sql.toString())){
            for (Row row : dataSet) {
                idSet.add(row.getLong("fentryid"));
                // 增设
                if (row.getLong("fchangetypeid") == 1010L){
                    orgIdSet.add(row.getLong("fadminorgid"));
                }
            }
        }
        HRBaseServiceHelper entityHelp = new HRBaseServiceHelper("homs_batchorgentity");
        // When a set is empty, its delete call is skipped entirely.
        if(!CollectionUtils.isEmpty(idSet)){
            entityHelp.delete(idSet.toArray(new Long[0]));
        }
        if(!CollectionUtils.isEmpty(orgIdSet)){
            AdminOrgBatchChgHelper.delAddMaster(new ArrayList<>(orgIdSet));
        }

    }
}
