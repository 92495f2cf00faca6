/*
 * Maps each requested boid to the name of the company its admin-org record belongs to, as of the
 * given date. It queries haos_adminorgdetail with an id filter plus the shared date filter from
 * OrgChartServiceHelper, and leaves out records whose standard admin-org type id is 1010 or 1020.
 */
package kd.hr.homs.business.domain.adminorgdetail.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;

public class LeftTreeNodeNameServiceImpl  {

    public Map<Long, String> getLeftTreeNodeNames(Set<Long> boIds, Date datefield, String structProjectId) {
        /* structProjectId未用到 */
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter orgIdFilter = new QFilter("boid", "in", boIds);
        DynamicObject[] orgInfos = serviceHelper.query("adminorgtype.adminorgtypestd.id,belongcompany.name,boid",
                new QFilter[]{orgIdFilter, OrgChartServiceHelper.getBaseCommonFilterWithDate(datefield)});

        Map<Long, String> result = Maps.newHashMapWithExpectedSize(orgInfos.length);
        for (DynamicObject orgInfo : orgInfos) {
            long adminOrgType = orgInfo.getLong("adminorgtype.adminorgtypestd.id");
            String belongCompanyName = orgInfo.getString("belongcompany.name");
            // A skipped boid is absent from the result rather than mapped to null, so callers must
            // treat a missing key as "no name". If two rows share a boid, the later row overwrites
            // the earlier one.
            if (Lists.newArrayList(1010L, 1020L).contains(adminOrgType)) {
                continue;
            }
            result.put(orgInfo.getLong("boid"), belongCompanyName);
        }
        return result;
    }
}
