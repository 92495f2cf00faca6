/*
 * Applies a revised parent org to the new org version and to its team-cooperation relation.
 * execute builds stub objects that hold only the parent's boid and sets them as the org's
 * parentorg and the relation's cooporgteam. When the historical org had no parent, it looks up an
 * affiliation relation at the revised version's end date. Unless that relation starts the day
 * after that end, it adds a copy of the relation to cover the gap, pointing at that relation's
 * team.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.teamcoop.service.impl.TeamCoopRelRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;

public class OrgParentReviseHandler implements IOrgReviseHandler {
    @Override
    public boolean isChanged(OrgReviseModel model) {
        return model.isParentChanged();
    }

    @Override
    public void execute(OrgReviseModel model) {
        DynamicObject dy = model.getDy();
        DynamicObject newDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), dy.getLong("id"));
        Long parentBoId = dy.getLong("parentorg.boid");
        // The stub has the org's own type and sets both id and boid to the parent's boid, so it
        // refers to the parent by business id only.
        DynamicObject parentOrgDy = new DynamicObject(newDy.getDynamicObjectType());
        parentOrgDy.set("id", parentBoId);
        parentOrgDy.set("boid", parentBoId);
        newDy.set("parentorg", parentOrgDy);

        // This requires the model to hold a historical haos_orgteamcooprel record, and its id
        // selects the new-version relation.
        DynamicObject newCoopRelDy = model.getNewDy("haos_orgteamcooprel", model.getHisDy("haos_orgteamcooprel").getLong("id"));
        DynamicObject coopOrgTeam = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
        coopOrgTeam.set("id", parentBoId);
        newCoopRelDy.set("cooporgteam", coopOrgTeam);
        // A boid of 0 means the historical version had no parent; only then is the gap handling
        // below needed.
        if (model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getLong("parentorg.boid") == 0) {
            // 如果原上级组织为空，判断修订本身是否为合并修订
            Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("bsled"));
            DynamicObject coopDy = TeamCoopRelRepository.getInstance().queryAffiliationCoopRel(dy.getLong("boid"), endDate);
            // endDate now holds the day after the revised version ends, for example day 41 for a
            // version ending on day 40.
            endDate = HRDateTimeUtils.addDay(endDate, 1);
            if (coopDy != null) {
                // If the affiliation relation starts on day 41 it directly follows the version,
                // which marks a merge revise, and nothing more is added.
                if (coopDy.getDate("bsed").compareTo(endDate) == 0) {
                    // 如果是合并修订就不特殊处理
                    return;
                }
                // If the relation starts on day 60 instead, the copy covers day 41 to 59 and
                // points at that relation's cooporgteam id.
                DynamicObject otherRelDy = new DynamicObject(newCoopRelDy.getDynamicObjectType());
                HRDynamicObjectUtils.copy(newCoopRelDy, otherRelDy);
                otherRelDy.set("bsed", endDate);
                otherRelDy.set("bsled", HRDateTimeUtils.addDay(coopDy.getDate("bsed"), -1));
                DynamicObject orgTeam = new DynamicObject(coopOrgTeam.getDynamicObjectType());
                orgTeam.set("id", coopDy.getLong("cooporgteam"));
                otherRelDy.set("cooporgteam", orgTeam);
                model.setResultDy(otherRelDy);
            }
        }
    }
}
