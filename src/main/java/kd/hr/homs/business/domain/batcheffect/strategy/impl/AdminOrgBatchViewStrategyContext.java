/*
 * Routes each audit status string to its view strategy, either to adjust the form's controls or to
 * ask whether the form is editable. Strategies live in one static map that is filled on first use
 * and shared by all calls. Every lookup goes through StrategyInstanceHolder. When no strategy
 * exists for a status, the form is left unchanged and editability is false.
 */
package kd.hr.homs.business.domain.batcheffect.strategy.impl;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.homs.business.domain.batcheffect.strategy.IAdminOrgBatchViewStrategy;

public class AdminOrgBatchViewStrategyContext {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgBatchViewStrategyContext.class);

    /**
     * Shared by every caller and filled by StrategyInstanceHolder. Keys are the audit status
     * strings.
     */
    private static Map<String, IAdminOrgBatchViewStrategy> strategyMap = new ConcurrentHashMap<>(16);

    public static void handleViewElementByAuditStatus(final String auditStatus, IFormView formView){
        // 获取状态对应的策略类并处理
        Map<String, IAdminOrgBatchViewStrategy> strategyMapInstance = StrategyInstanceHolder.getStrategyMapInstance();
        // A null or unknown auditStatus gives no strategy, so the view is left as it is.
        IAdminOrgBatchViewStrategy batchViewStrategy = Objects.isNull(auditStatus) ? null : strategyMapInstance.get(auditStatus);
        if(Objects.nonNull(batchViewStrategy)){
            LOGGER.info("handleViewElementByAuditStatus batchViewStrategy type:{}", batchViewStrategy.getClass().getName());
            batchViewStrategy.handleViewElement(formView);
            LOGGER.info("handleViewElementByAuditStatus handleViewElement end!");
            // Runs after the strategy so that show-parameter changes it made, such as custom
            // params, are cached with the form.
            formView.cacheFormShowParameter();
            return;
        }
        LOGGER.warn("%s strategy handle view element class is null !",auditStatus);
    }

    public static boolean isEdit(final String auditStatus, IFormView formView){
        Map<String, IAdminOrgBatchViewStrategy> strategyMapInstance = StrategyInstanceHolder.getStrategyMapInstance();
        IAdminOrgBatchViewStrategy batchViewStrategy = Objects.isNull(auditStatus) ? null : strategyMapInstance.get(auditStatus);
        if(Objects.nonNull(batchViewStrategy)){
            return batchViewStrategy.isEdit(formView);
        }
        // A null or unknown status is treated as not editable.
        return false;
    }

    private static class StrategyInstanceHolder{
        static synchronized Map<String, IAdminOrgBatchViewStrategy> getStrategyMapInstance(){
            // The map is filled only when empty, so every later call reuses the same strategy
            // instances.
            if(strategyMap.isEmpty()){
                strategyMap.put("A",new AdminOrgBatchSaveViewStrategy());
                strategyMap.put("G",new AdminOrgBatchRejectToSubmitViewStrategy());
                strategyMap.put("B",new AdminOrgBatchSubmitViewStrategy());
                // C and E map to separate instances of the same strategy class, so both statuses
                // get identical view handling.
                strategyMap.put("C",new AdminOrgBatchAuditViewStrategy());
                strategyMap.put("D",new AdminOrgBatchAuditingViewStrategy());
                strategyMap.put("E",new AdminOrgBatchAuditViewStrategy());
                strategyMap.put("F",new AdminOrgBatchDiscardViewStrategy());
            }
            return strategyMap;
        }
    }
}
