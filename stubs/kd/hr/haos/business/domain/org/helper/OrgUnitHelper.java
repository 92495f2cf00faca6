/* Stand-in for the admin-org app's OrgUnitHelper: the sync of changed orgs to the platform's org units is recorded as a host_job record with the orgs it was handed. */
package kd.hr.haos.business.domain.org.helper;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgUnitHelper {

    public static void syncOrgUpdate(DynamicObject[] orgs) {
        OrgFullNameHelper.recordJob("syncOrgUpdate", Arrays.stream(orgs).map(org -> org.getLong("boid")).collect(Collectors.toList()));
    }
}
