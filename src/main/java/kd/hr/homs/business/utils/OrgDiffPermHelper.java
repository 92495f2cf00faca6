/*
 * Looks up which admin orgs a user may access under the homs_orgdifftemp permission of the homs
 * app, using view type "01", and turns the result into an id filter for queries.
 */
package kd.hr.homs.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.homs.business.domain.batcheffect.service.impl.QueryHelper;

public class OrgDiffPermHelper {
	private static final String ADMIN_ORG_VIEW_TYPE = "01";

	public static HasPermOrgResult getHasPermOrg() {
		return getHasPermOrg(RequestContext.get().getCurrUserId());
	}

	public static HasPermOrgResult getHasPermOrg(long userId) {
		return getHasPermAdminOrg(userId, "homs", "homs_orgdifftemp", "47150e89000000ac");
	}

	private static HasPermOrgResult getHasPermAdminOrg(long userId, String appId, String entityNumber, String permId) {
		return PermissionServiceHelper.getAllPermOrgs(userId, ADMIN_ORG_VIEW_TYPE, appId, entityNumber, permId, false);
	}

	public static QFilter getPermOrgIdQFilter() {
		HasPermOrgResult hasPermOrg = getHasPermOrg();
		// Users with all-org permission get the filter from create1Equals1Filter instead of an id
		// list. Everyone else is limited to ids in their permitted orgs.
		if (hasPermOrg.hasAllOrgPerm()) {
			return QueryHelper.create1Equals1Filter();
		}
		return new QFilter("id","in",hasPermOrg.getHasPermOrgs());
	}
}
