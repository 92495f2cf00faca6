/*
 * Implements the org revise service extension point and does nothing in beforeSaveAdminOrg, so a
 * save goes ahead without any change to the args.
 */
package kd.hr.homs.business.domain.batcheffect.ext;

import kd.sdk.hr.homs.formplugin.extpoint.IOrgReviseServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.OrgReviseServiceEventArgs;

public class DefaultOrgReviseServiceExtend implements IOrgReviseServiceExtPlugin {


    @Override
    public void beforeSaveAdminOrg(OrgReviseServiceEventArgs args) {

    }
}
