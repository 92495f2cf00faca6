/* Stand-in for the admin-org app's ChangeTypeRepository: the org change types (haos_orgchangetype) of the host store. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class ChangeTypeRepository extends HAOSBaseRepository {
    private static final ChangeTypeRepository INSTANCE = new ChangeTypeRepository();

    private ChangeTypeRepository() {
        super("haos_orgchangetype");
    }

    public static ChangeTypeRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOriginalArrayAllByEnabled(String selectFields) {
        return serviceHelper.queryOriginalArray(selectFields, new QFilter("enable", "=", "1").toArray());
    }

    public DynamicObject[] loadByIds(Collection<Long> ids) {
        return serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }
}
