/*
 * Copies a revised admin org type onto the new version record and sets the ownership fields the
 * type implies.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.homs.business.domain.batcheffect.models.EffectBillConstant;
import kd.hr.homs.business.domain.batcheffect.service.impl.QueryHelper;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;

public class OrgTypeReviseHandler implements IOrgReviseHandler {

    @Override
    public boolean isChanged(OrgReviseModel model) {
        return model.getDy().getLong("adminorgtype.id") != model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getLong("adminorgtype.id");
    }

    @Override
    public void execute(OrgReviseModel model) {
        long newOrgTypeStd = model.getDy().getLong("adminorgtype.adminorgtypestd.id");
        long oldOrgTypeStd = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getLong("adminorgtype.adminorgtypestd.id");
        // True only when the standard type moves between the self-owned and follow company sets,
        // in either direction; OrgSubReviseHandler.isChanged reads this flag to decide whether
        // descendants must be recalculated.
        model.setOrgTypeStdChanged((EffectBillConstant.BELONG_COMPANY_SELF_TYPE.contains(newOrgTypeStd) && EffectBillConstant.BELONG_COMPANY_FOLLOW_TYPE.contains(oldOrgTypeStd))
                || (EffectBillConstant.BELONG_COMPANY_SELF_TYPE.contains(oldOrgTypeStd) && EffectBillConstant.BELONG_COMPANY_FOLLOW_TYPE.contains(newOrgTypeStd)));
        DynamicObject newDy = model.getNewDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), model.getDy().getLong("id"));
        newDy.set("adminorgtype", model.getDy().get("adminorgtype"));
        // A self-owned type makes the org its own belonging company, referenced by its boid.
        if (EffectBillConstant.BELONG_COMPANY_SELF_TYPE.contains(newOrgTypeStd)) {
            newDy.set("belongcompany", QueryHelper.generateEmptySubEntityMasterDy(model.getDy().getLong("boid")));
        }
        // belongdept is always written: the org's own boid when the standard type is 1040,
        // otherwise null, which clears any earlier value.
        DynamicObject belongDeptDy = null;
        if (1040L == newOrgTypeStd) {
            belongDeptDy = QueryHelper.generateEmptySubEntityMasterDy(model.getDy().getLong("boid"));
        }
        newDy.set("belongdept", belongDeptDy);
    }
}
