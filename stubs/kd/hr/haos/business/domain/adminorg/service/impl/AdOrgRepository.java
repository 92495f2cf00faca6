/* Stand-in for the admin-org app's AdOrgRepository: the current data of admin orgs by boid, from the host store. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class AdOrgRepository extends HAOSBaseRepository {
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    private AdOrgRepository() {
        super("haos_adminorgdetail");
    }

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOrgInfoByBoId(String selectFields, Collection<Long> boIds) {
        return serviceHelper.query(selectFields, new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "1")});
    }
}
