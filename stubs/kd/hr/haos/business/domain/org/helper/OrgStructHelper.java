/* Stand-in for the admin-org app's OrgStructHelper: an org's descendants through the long numbers of the current structure rows (haos_adminorgstruct) of a structure project. */
package kd.hr.haos.business.domain.org.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class OrgStructHelper {

    /** The boids of the orgs and of all orgs below them. */
    public static Set<Long> getAllChildOrgIds(List<DynamicObject> orgs, Long structProject) {
        Set<Long> result = new LinkedHashSet<>();
        QFilter current = new QFilter("iscurrentversion", "=", "1").and("structproject", "=", structProject);
        for (DynamicObject org : orgs) {
            long boid = org.getLong("boid");
            result.add(boid);
            for (DynamicObject own : Query.flat("haos_adminorgstruct", "structlongnumber", new QFilter[] {current,
                    new QFilter("adminorg", "=", boid)}, null, -1)) {
                QFilter below = new QFilter("structlongnumber", "like", own.getString("structlongnumber") + "!%");
                Query.flat("haos_adminorgstruct", "adminorg", new QFilter[] {current, below}, null, -1)
                        .forEach(row -> result.add(row.getLong("adminorg")));
            }
        }
        return result;
    }
}
