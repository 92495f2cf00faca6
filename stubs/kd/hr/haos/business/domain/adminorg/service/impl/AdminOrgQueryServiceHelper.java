/* Stand-in for the admin-org app's AdminOrgQueryServiceHelper: whether the current user may click to see a masked field in clear, a host_privacy record naming the field and the user as viewer. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import host.Query;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;

public class AdminOrgQueryServiceHelper {

    public static boolean checkClickView(String entity, String field) {
        QFilter filter = new QFilter("entity", "=", entity).and("field", "=", field)
                .and("viewer", "=", RequestContext.get().getCurrUserId());
        return !Query.ids("host_privacy", filter.toArray()).isEmpty();
    }
}
