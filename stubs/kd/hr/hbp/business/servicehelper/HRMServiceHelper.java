/*
 * Stand-in for the HR base platform's HRMServiceHelper: calls a service of another HR app; the
 * rule engine's (brm) policy and rule services are host.RuleEngine here, the permission service's
 * (hrcs) authorised orgs, also those a picker offers, come from PermissionServiceHelper, its
 * authorised structure projects from the structproject of the user's host_userperm records (all
 * where none names one), its prompt texts of a page's field from the hrcs_prompt records. The
 * position app's (hbpm) positions of admin orgs are the hbpm_positionhr versions in effect today, as rows whose leader flag travels
 * as "1"/"0"; the person app's (hrpi) people of positions are those whose assignment
 * (hrpi_empposorgrel) there is in effect on the date.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Query;
import host.RuleEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedStructResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HRMServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String service = appId + "." + serviceName + "." + methodName;
        switch (service) {
            case "brm.IBRMPolicyService.addPolicy":
                return RuleEngine.addPolicy((Map<String, Object>) params[0]);
            case "brm.IBRMRuleService.batchCallRuleEngineForOriginal":
                return RuleEngine.batchCallRuleEngineForOriginal((List<Map<String, Object>>) params[0]);
            case "hbpm.IPositionService.queryPositionByOrgIds":
                Date today = HRDateTimeUtils.truncateDate(new Date());
                QFilter positionFilter = new QFilter("adminorg", "in", params[0]).and("enable", "=", "1")
                        .and("bsed", "<=", today).and("bsled", ">=", today);
                return new HrApiResponse<>("200", Query.flat("hbpm_positionhr", "id,boid,name,isleader,adminorg.id",
                        positionFilter.toArray(), "number", -1));
            case "hrpi.IHRPIEmployeeService.getOrgHisPerson":
                Date day = HRDateTimeUtils.truncateDate((Date) params[0]);
                QFilter personFilter = new QFilter("position", "in", params[1]).and("isdeleted", "=", "0")
                        .and("startdate", "<=", day).and("enddate", ">=", day);
                return Query.flat("hrpi_empposorgrel", "position,employee.name name", personFilter.toArray(), null, -1)
                        .stream().map(row -> Map.<String, Object>of("name", row.getString("name"))).collect(Collectors.toList());
            case "hrcs.IHRCSBizDataPermissionService.getUserAdminOrgsF7":
            case "hrcs.IHRCSBizDataPermissionService.getAuthorizedAdminOrgSet":
                HasPermOrgResult permitted = PermissionServiceHelper.getAllPermOrgs((Long) params[0], "", (String) params[1],
                        (String) params[2], (String) params[3], true);
                return new AuthorizedOrgResult(permitted.hasAllOrgPerm(), permitted.getHasPermOrgs());
            case "hrcs.IHRCSBizDataPermissionService.getUserStructProjectsF7":
                List<Long> structs = Query.flat("host_userperm", "structproject", new QFilter("user", "=", params[0])
                        .and("structproject", ">", 0L).toArray(), null, -1).stream().map(row -> row.getLong("structproject")).collect(Collectors.toList());
                return new AuthorizedStructResult(structs.isEmpty(), structs);
            case "hrcs.IHRCSService.queryPromptForString":
                return Query.flat("hrcs_prompt", "content", new QFilter("page", "=", params[0]).and("field", "=", params[1]).toArray(), null, -1)
                        .stream().map(row -> row.getString("content")).collect(Collectors.toList());
            default:
                throw new UnsupportedOperationException("No HR service " + service);
        }
    }
}
