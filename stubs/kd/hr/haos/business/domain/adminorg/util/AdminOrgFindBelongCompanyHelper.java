/*
 * Stand-in for the admin-org app's AdminOrgFindBelongCompanyHelper: an org's company is the org
 * itself when its type standard is company (1020), else the nearest org above it whose current
 * data is of that standard, found along the parents' current data.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.model.adminorg.FindBelongCompanyModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgFindBelongCompanyHelper {
    private static final long COMPANY = 1020L;

    public static Map<Long, Long> findBelongCompanyMap(List<FindBelongCompanyModel> addOrgs, List<FindBelongCompanyModel> changeOrgs) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        Map<Long, Long> companies = new HashMap<>();
        Stream.concat(addOrgs.stream(), changeOrgs.stream()).forEach(org -> {
            if (org.getTypeStdId() == COMPANY) {
                companies.put(org.getId(), org.getId());
                return;
            }
            DynamicObject parent = helper.loadOne(org.getParentId());
            for (int depth = 0; parent != null && depth < 50; depth++) {
                if (parent.getLong("adminorgtype.adminorgtypestd.id") == COMPANY) {
                    companies.put(org.getId(), parent.getLong("boid"));
                    return;
                }
                parent = parent.getLong("parentorg.boid") == 0L ? null : helper.loadOne(parent.getLong("parentorg.boid"));
            }
        });
        return companies;
    }
}
