/*
 * Stand-in for the admin-org app's AdminOrgDetailHelper: whether HR has a root admin org, a current
 * haos_adminorgdetail version with no parent; whether an org's parameter lets it choose every org
 * (the admin-org app's "chooseallorg" parameter of the org); and the admin orgs a user may see on a
 * form (or of an entity), the user's host_userperm records for the form's entity, each with its
 * subordinates where the record says so (all orgs where the user has none).
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import host.Query;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;

public class AdminOrgDetailHelper {

    public static boolean existRoot() {
        QFilter filter = new QFilter("iscurrentversion", "=", "1").and("parentorg", "=", 0L);
        return !Query.ids("haos_adminorgdetail", filter.toArray()).isEmpty();
    }

    public boolean getOrgParameter(long orgId) {
        AppInfo app = AppMetadataCache.getAppInfo("haos");
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(app == null ? null : app.getId(), orgId), "chooseallorg"));
    }

    public static AuthorizedOrgResultWithSub getOrgAuthWithSub(IFormView view) {
        return getOrgAuthWithSub(view.getEntityId());
    }

    /** The same for an entity where no form view is at hand. */
    public static AuthorizedOrgResultWithSub getOrgAuthWithSub(String entityId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and(new QFilter("entity", "in", new String[] {"", entityId}));
        List<OrgSubInfo> orgs = Query.flat("host_userperm", "org,containssub", filter.toArray(), null, -1).stream().map(row -> {
            QFilter struct = new QFilter("adminorg", "=", row.getLong("org")).and("iscurrentversion", "=", "1")
                    .and("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT);
            String longNumber = Query.flat("haos_adminorgstruct", "structlongnumber", struct.toArray(), null, 1).stream()
                    .map(structRow -> structRow.getString("structlongnumber")).findFirst().orElse("");
            return new OrgSubInfo(row.getLong("org"), row.getBoolean("containssub"), longNumber, AdminOrgConstants.ADMINORG_STRUCT);
        }).collect(Collectors.toList());
        return new AuthorizedOrgResultWithSub(orgs.isEmpty(), orgs);
    }
}
