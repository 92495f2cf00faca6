/*
 * Stand-in for the admin-org app's TeamCoopRelRepository: an org's affiliation relation
 * (haos_orgteamcooprel of relation type 1010, from the org to the team it belongs to) in the host
 * store, the one in effect on a day or the next one to start after it.
 */
package kd.hr.haos.business.domain.teamcoop.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TeamCoopRelRepository {
    private static final TeamCoopRelRepository INSTANCE = new TeamCoopRelRepository();
    private static final Long AFFILIATION = 1010L;
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");

    public static TeamCoopRelRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getAffiliationCoopRelBySourceOrg(Long orgBoId, Date date) {
        return serviceHelper.loadDynamicObject(new QFilter("org", "=", orgBoId), new QFilter("coopreltype", "=", AFFILIATION),
                new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date));
    }

    public DynamicObject queryAffiliationCoopRel(Long orgBoId, Date date) {
        DynamicObject[] next = serviceHelper.query("id,org,cooporgteam,coopreltype,bsed,bsled", new QFilter[] {new QFilter("org", "=", orgBoId),
                new QFilter("coopreltype", "=", AFFILIATION), new QFilter("bsed", ">", date)}, "bsed");
        return next.length == 0 ? null : next[0];
    }
}
