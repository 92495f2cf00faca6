/* Stand-in for the admin-org app's OrgBatchBillHelper: the long name of an org in a structure project on a date, the names of the orgs above it on its structure row, joined by "_". */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgBatchBillHelper {

    public static String getOrgLongName(long boid, Date date, String structProjectId) {
        QFilter filter = new QFilter("adminorg", "=", boid).and("structproject", "=", Long.valueOf(structProjectId))
                .and(OrgStructRepository.createDateQFilter(date));
        DynamicObject struct = new HRBaseServiceHelper("haos_adminorgstruct").queryOne("structlongnumber", filter.toArray());
        if (struct == null) {
            return "";
        }
        List<Long> path = Arrays.stream(struct.getString("structlongnumber").split("!")).map(Long::valueOf).collect(Collectors.toList());
        DynamicObject[] orgs = AdOrgRepository.getInstance().queryOrgInfoByBoId("boid,name", path);
        return path.stream().map(id -> Arrays.stream(orgs).filter(org -> org.getLong("boid") == id).map(org -> org.getString("name"))
                .findFirst().orElse("")).collect(Collectors.joining("_"));
    }
}
