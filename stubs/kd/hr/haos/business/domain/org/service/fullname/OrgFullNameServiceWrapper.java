/*
 * Stand-in for the admin-org app's OrgFullNameServiceWrapper: whether an org's level takes part in
 * full names, which here is whether the org has a layer (adminorglayer).
 */
package kd.hr.haos.business.domain.org.service.fullname;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgFullNameServiceWrapper {

    public boolean validOrgLevelDy(DynamicObject org) {
        return org.getDynamicObject("adminorglayer") != null;
    }
}
