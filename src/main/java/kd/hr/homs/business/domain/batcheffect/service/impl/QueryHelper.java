/*
 * Small static query helpers tied to the admin org entity. One builds a bare DynamicObject that
 * carries only an id. The other gives a filter that matches every row.
 */
package kd.hr.homs.business.domain.batcheffect.service.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QueryHelper {
    /**
     * Bound once to the admin org entity key. generateEmptySubEntityMasterDy uses only its entity
     * name.
     */
    private static HRBaseServiceHelper MASTER_DATA = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());

    private static List<String> PROPERTIES = Collections.singletonList("id");

    /**
     * Builds the sub-entity type from just the id property. Only id is set on the result.
     */
    public static DynamicObject generateEmptySubEntityMasterDy(long id) {
        DynamicObjectType subDataEntityType = EntityMetadataCache.getSubDataEntityType(MASTER_DATA.getEntityName(), PROPERTIES);
        DynamicObject adminOrg = new DynamicObject(subDataEntityType);
        adminOrg.set("id", id);
        return adminOrg;
    }

    /**
     * "1 = 1" holds for every row, so this filter narrows nothing.
     */
    public static QFilter create1Equals1Filter(){
        return new QFilter("1", "=", 1);
    }


}
