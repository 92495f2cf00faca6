/* Stand-in for the admin-org app's OrgFullNameHelper: the full-name refresh job is recorded as a host_job record with the orgs it was handed (recordJob, for the other jobs handed to the admin-org app too). */
package kd.hr.haos.business.domain.org.helper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import host.Store;

public class OrgFullNameHelper {

    public static void dispatchUpdateOrgFullNameJob(Collection<Long> orgIds) {
        recordJob("updateOrgFullName", orgIds);
    }

    public static void recordJob(String name, Collection<Long> orgIds) {
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("id", Store.newId());
        job.put("job", name);
        job.put("orgs", new TreeSet<>(orgIds).toString());
        Store.put("host_job", job);
    }
}
