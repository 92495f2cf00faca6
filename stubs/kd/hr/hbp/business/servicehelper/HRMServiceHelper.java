/* Stand-in for the HR base platform's HRMServiceHelper: calls a service of another HR app; the rule engine's (brm) policy and rule services are host.RuleEngine here. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Map;

import host.RuleEngine;

public class HRMServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String service = appId + "." + serviceName + "." + methodName;
        switch (service) {
            case "brm.IBRMPolicyService.addPolicy":
                return RuleEngine.addPolicy((Map<String, Object>) params[0]);
            case "brm.IBRMRuleService.batchCallRuleEngineForOriginal":
                return RuleEngine.batchCallRuleEngineForOriginal((List<Map<String, Object>>) params[0]);
            default:
                throw new UnsupportedOperationException("No HR service " + service);
        }
    }
}
