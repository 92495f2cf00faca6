/* Stand-in for the HR base platform's HRMServiceHelper: calls a service of another HR app; the rule engine's (brm) policy and rule services are host.RuleEngine here, the permission service's (hrcs) authorised orgs come from PermissionServiceHelper. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Map;

import host.RuleEngine;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRMServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String service = appId + "." + serviceName + "." + methodName;
        switch (service) {
            case "brm.IBRMPolicyService.addPolicy":
                return RuleEngine.addPolicy((Map<String, Object>) params[0]);
            case "brm.IBRMRuleService.batchCallRuleEngineForOriginal":
                return RuleEngine.batchCallRuleEngineForOriginal((List<Map<String, Object>>) params[0]);
            case "hrcs.IHRCSBizDataPermissionService.getAuthorizedAdminOrgSet":
                HasPermOrgResult permitted = PermissionServiceHelper.getAllPermOrgs((Long) params[0], "", (String) params[1],
                        (String) params[2], (String) params[3], true);
                return new AuthorizedOrgResult(permitted.hasAllOrgPerm(), permitted.getHasPermOrgs());
            default:
                throw new UnsupportedOperationException("No HR service " + service);
        }
    }
}
