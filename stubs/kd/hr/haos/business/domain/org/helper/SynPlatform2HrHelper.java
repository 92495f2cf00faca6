/*
 * Stand-in for the admin-org app's SynPlatform2HrHelper: initUnitOrgToHR copies one platform org
 * (bos_org) into haos_adminorgdetail as the current, enabled version of an admin org whose id and
 * boid are the platform org's id, valid from today to OrgDateTimeUtil.BSLED.
 */
package kd.hr.haos.business.domain.org.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SynPlatform2HrHelper {

    public static void initUnitOrgToHR(long orgId) {
        DynamicObject platformOrg = new HRBaseServiceHelper("bos_org").queryOne("name,number", new QFilter("id", "=", orgId).toArray());
        if (platformOrg == null) {
            throw new KDBizException("No platform org " + orgId);
        }
        DynamicObject adminOrg = BusinessDataServiceHelper.newDynamicObject("haos_adminorgdetail");
        adminOrg.set("id", orgId);
        adminOrg.set("boid", orgId);
        adminOrg.set("name", platformOrg.get("name"));
        adminOrg.set("number", platformOrg.get("number"));
        adminOrg.set("bsed", new Date());
        adminOrg.set("bsled", OrgDateTimeUtil.BSLED);
        adminOrg.set("iscurrentversion", "1");
        adminOrg.set("datastatus", "1");
        adminOrg.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[] {adminOrg});
    }
}
