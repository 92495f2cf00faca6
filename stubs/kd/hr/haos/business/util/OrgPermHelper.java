/* Stand-in for the admin-org app's OrgPermHelper: the current user's HR permitted orgs for an entity, from the host's permissions (PermissionServiceHelper). */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgPermHelper {

    public static HasPermOrgResult getHRPermOrg(String entityName) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15",
                BizAppServiceHelp.getAppIdByFormNum(entityName), entityName, "47150e89000000ac", true);
    }
}
