/* Stand-in for the admin-org app's OrgPermHelper: the HR orgs (business units) the current user may use, for any entity or for one, from the host's permissions (host_userperm records of app "hr"). */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgPermHelper {

    public static HasPermOrgResult getHRPermOrg() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", "hr", "", "", false);
    }

    public static HasPermOrgResult getHRPermOrg(String entityNumber) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", "hr", entityNumber, "", false);
    }
}
