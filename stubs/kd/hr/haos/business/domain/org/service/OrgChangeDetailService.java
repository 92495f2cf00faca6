/* Stand-in for the admin-org app's OrgChangeDetailService: saving a bill's change detail is recorded as a host_job record with the bill and its orgs. */
package kd.hr.haos.business.domain.org.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class OrgChangeDetailService {
    private final List<Long> boIds;

    public OrgChangeDetailService(List<Long> boIds) {
        this.boIds = boIds;
    }

    public void saveOrgChangeDetailForSplitAndMerge(DynamicObject bill, DynamicObject[] entries) {
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("id", Store.newId());
        job.put("job", "saveOrgChangeDetail of " + entries.length + " entries");
        job.put("bill", bill.getLong("id"));
        job.put("orgs", new TreeSet<>(boIds).toString());
        Store.put("host_job", job);
    }
}
