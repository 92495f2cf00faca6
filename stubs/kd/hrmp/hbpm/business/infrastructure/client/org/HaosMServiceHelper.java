/* Stand-in for the position app's HaosMServiceHelper (calls to the admin-org app): the admin org versions (haos_adminorgdetail) in effect on a date, by boid. */
package kd.hrmp.hbpm.business.infrastructure.client.org;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HaosMServiceHelper {

    public static Map<Long, DynamicObject> adminOrgInfoQuery(List<Long> orgIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        QFilter filter = new QFilter("boid", "in", orgIds).and("iscurrentversion", "=", "0").and("bsed", "<=", day)
                .and("bsled", ">=", day);
        Map<Long, DynamicObject> orgs = new HashMap<>();
        Query.flat("haos_adminorgdetail", "boid,name,number", filter.toArray(), null, -1)
                .forEach(org -> orgs.put(org.getLong("boid"), org));
        return orgs;
    }
}
