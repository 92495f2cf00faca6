/*
 * Detects a change of an org's standard admin-org type and runs the matching four-layer revise
 * strategy. isChanged compares the type ids of the historical and edited org and stores the
 * recognized AdminTypeChange in a field. execute then passes that field to FourLayerReviseFactory,
 * so isChanged must run first on the same instance. When the factory returns no strategy, execute
 * does nothing.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.homs.business.domain.orgfast.enums.AdminTypeChange;
import kd.hr.homs.business.domain.orgfast.service.impl.AdminOrgTypeRecognized;
import kd.hr.homs.business.domain.orgrevise.models.OrgReviseModel;
import kd.hr.homs.business.domain.orgrevise.service.IFourLayerRevise;
import kd.hr.homs.business.domain.orgrevise.service.IOrgReviseHandler;

public class OrgFourLayerReviseHandler implements IOrgReviseHandler {
    /**
     * This field is set on every isChanged call and read by execute, which ties both calls to one
     * instance.
     */
    private AdminTypeChange adminTypeChange;

    @Override
    public boolean isChanged(OrgReviseModel model) {
        boolean isChanged = false;
        List<String> changedProperties = new ArrayList<>(16);
        // The comparison uses the id reached through adminorgtype.adminorgtypestd, not the
        // adminorgtype id itself.
        long originalAdminOrgType = model.getHisDy(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()).getLong("adminorgtype.adminorgtypestd.id");
        long afterAdminOrgType = model.getDy().getLong("adminorgtype.adminorgtypestd.id");
        isChanged = isChanged || originalAdminOrgType != afterAdminOrgType;
        // The change kind is recognized even when the two ids are equal, so execute always has a
        // value from the latest comparison.
        adminTypeChange = AdminOrgTypeRecognized.recognized(originalAdminOrgType, afterAdminOrgType);
        boolean isCompany = false;
        return isChanged || changedProperties.size() != 0 || (isCompany && model.isNameChanged());
    }


    @Override
    public void execute(OrgReviseModel model) {
        // A null adminTypeChange, from calling execute before isChanged, is handed to the factory
        // unchanged.
        IFourLayerRevise fourLayerRevise = FourLayerReviseFactory.getFourLayerRevise(adminTypeChange);
        if (fourLayerRevise != null) {
            fourLayerRevise.revise(model);
        }
    }
}
