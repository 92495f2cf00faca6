/* Stand-in for the admin-org app's OrgRepository: reads and saves admin-org versions (haos_adminorgdetail) in the host store; versions in effect or to take effect are those not current with data status 1 or 0. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Arrays;
import java.util.Collection;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgRepository extends HAOSBaseRepository {
    private static final OrgRepository INSTANCE = new OrgRepository();

    private OrgRepository() {
        super("haos_adminorgdetail");
    }

    public static OrgRepository getInstance() {
        return INSTANCE;
    }

    public HRBaseServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    public DynamicObject genEmptyDy() {
        return serviceHelper.generateEmptyDynamicObject();
    }

    public DynamicObject saveOne(DynamicObject org) {
        return Store.save(org);
    }

    /** The current data of the business objects. */
    public DynamicObject[] loadCurrentVersionOrgDys(Collection<Long> boIds) {
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "1")});
    }

    public DynamicObject[] queryOriginalByPks(String selectFields, Collection<Long> ids) {
        return serviceHelper.queryOriginalArray(selectFields, new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] loadByIds(Collection<Long> ids) {
        return serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] loadByPks(Collection<Long> ids) {
        return loadByIds(ids);
    }

    public DynamicObject[] loadByQFilter(QFilter filter) {
        return serviceHelper.loadDynamicObjectArray(filter.toArray());
    }

    public QFilter createEffectHisVersionQFilterIncludeFuture() {
        return new QFilter("iscurrentversion", "=", "0").and(new QFilter("datastatus", "in", Arrays.asList("1", "0")));
    }
}
