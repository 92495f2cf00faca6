/*
 * Keeps the to-be-disabled date consistent when a revision toggles an admin org version's
 * to-be-disabled flag. When the flag is set, all stored versions of the same business object are
 * sorted by start date, and the date is taken from the earliest version in the last run of flagged
 * versions. If no version is flagged, the revised version's own start date is used. Clearing the
 * flag clears the date.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;

public class OrgTobeDisableFlagReviseHandler implements IOrgReviseHandler {
    @Override
    public boolean isChanged(OrgReviseModel model) {
        return model.getDy().getBoolean("tobedisableflag") != model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getBoolean("tobedisableflag");
    }

    @Override
    public void execute(OrgReviseModel model) {
        DynamicObject dy = model.getDy();
        DynamicObject newDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), dy.getLong("id"));
        newDy.set("tobedisableflag", dy.get("tobedisableflag"));
        if (dy.getBoolean("tobedisableflag")) {
            DynamicObject[] allHisAdminOrg = AdOrgRepository.getInstance().load(new QFilter("boid", "=",
                    model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getLong("boid")));
            Arrays.sort(allHisAdminOrg, Comparator.comparing(dyn -> dyn.getDate("bsed")));
            // The newest version may be unflagged without ending the scan; e.g. flags F,T,T,F by
            // start date: i=3 is passed over, i=2 and i=1 set index, i=0 breaks, leaving index 1.
            int index = -1;
            for (int i = allHisAdminOrg.length - 1; i >= 0; i--) {
                if (allHisAdminOrg[i].getBoolean("tobedisableflag")) {
                    index = i;
                } else if (!allHisAdminOrg[i].getBoolean("tobedisableflag")
                        && i != allHisAdminOrg.length - 1) {
                    break;
                }
            }
            if (index >= 0 && index < allHisAdminOrg.length) {
                newDy.set("tobedisabledate", allHisAdminOrg[index].getDate("tobedisabledate"));
            } else {
                newDy.set("tobedisabledate",
                        model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getDate("bsed"));
            }
        } else {
            newDy.set("tobedisabledate", null);
        }
    }
}
