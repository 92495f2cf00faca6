/* Stand-in for the HR base platform's OrgServiceUtil: the platform's root admin org, the org at the top of view 01 of bos_adminorg_structure in the host store; the HR root org is the same org here. */
package kd.hr.hbp.business.util;

import host.Query;
import kd.bos.orm.query.QFilter;

public class OrgServiceUtil {

    public static long getAdminRootOrgId() {
        QFilter filter = new QFilter("view.number", "=", "01").and("parent", "=", 0L);
        return Query.flat("bos_adminorg_structure", "org", filter.toArray(), "level", 1).stream()
                .mapToLong(row -> row.getLong("org")).findFirst().orElse(0L);
    }

    public static long getHRRootOrgId() {
        return getAdminRootOrgId();
    }
}
