/* Stand-in for the admin-org app's AdminOrgDetailHelper: whether HR has a root admin org, a current haos_adminorgdetail version with no parent. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import host.Query;
import kd.bos.orm.query.QFilter;

public class AdminOrgDetailHelper {

    public static boolean existRoot() {
        QFilter filter = new QFilter("iscurrentversion", "=", "1").and("parentorg", "=", 0L);
        return !Query.ids("haos_adminorgdetail", filter.toArray()).isEmpty();
    }
}
