/* Stand-in for the admin-org app's AdminOrgTypeRepository: the admin-org types (haos_adminorgtype) of each platform org pattern. */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class AdminOrgTypeRepository extends HAOSBaseRepository {
    private static final AdminOrgTypeRepository INSTANCE = new AdminOrgTypeRepository();

    private AdminOrgTypeRepository() {
        super("haos_adminorgtype");
    }

    public static AdminOrgTypeRepository getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<DynamicObject>> queryOrgPatternToAdminTypeMap() {
        return Arrays.stream(serviceHelper.loadDynamicObjectArray(null))
                .collect(Collectors.groupingBy(type -> type.getLong("orgpattern.id")));
    }
}
