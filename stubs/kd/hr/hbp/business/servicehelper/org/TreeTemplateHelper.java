/* Stand-in for the HR base platform's TreeTemplateHelper: the filter of orgs (by a boid property) a user may see: each permitted org, and the orgs below it on the current structure rows where its subordinates come with it. */
package kd.hr.hbp.business.servicehelper.org;

import java.util.LinkedHashSet;
import java.util.Set;

import host.Query;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;

public class TreeTemplateHelper {

    public static QFilter getPermStructLongNumberFilter(AuthorizedOrgResultWithSub permitted, String property) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (OrgSubInfo org : permitted.getHasPermOrgsWithSub()) {
            orgs.add(org.getOrgId());
            if (org.isContainsSub()) {
                QFilter below = new QFilter("structlongnumber", "like", org.getLongStructNumber() + "!%").and("iscurrentversion", "=", "1");
                Query.flat("haos_adminorgstruct", "adminorg", below.toArray(), null, -1).forEach(row -> orgs.add(row.getLong("adminorg")));
            }
        }
        return new QFilter(property, "in", orgs);
    }
}
