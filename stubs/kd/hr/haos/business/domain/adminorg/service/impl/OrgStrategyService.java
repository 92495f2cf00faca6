/* Stand-in for the admin-org app's OrgStrategyService: the move of orgs between org-tree strategies is recorded as a host_job record with the orgs it was handed. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.hr.haos.business.domain.adminorg.models.StrategyChangeBo;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;

public class OrgStrategyService {
    private static final OrgStrategyService INSTANCE = new OrgStrategyService();

    public static OrgStrategyService getInstance() {
        return INSTANCE;
    }

    public void changeOrgStrategy(List<StrategyChangeBo> changes) {
        OrgFullNameHelper.recordJob("changeOrgStrategy", changes.stream().map(StrategyChangeBo::getOrgTeamId).collect(Collectors.toList()));
    }
}
