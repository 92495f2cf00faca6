/*
 * Compares an edited org version with the stored one: compare gives the listed fields whose values
 * differ, a blank value counting as empty.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.business.utils.OrgChgUtil;

public class AdminOrgReviseCompareService {

    public static List<String> compare(DynamicObject dy, DynamicObject hisDy, List<String> properties) {
        return OrgChgUtil.getChangeProperties(hisDy, dy, properties);
    }
}
