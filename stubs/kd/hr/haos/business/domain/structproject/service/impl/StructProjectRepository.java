/*
 * Stand-in for the admin-org app's StructProjectRepository: the struct projects (haos_structproject
 * records of the host store). A user's projects are the enabled ones created by an org the user
 * may see for haos_structproject, or all enabled ones across every area. The projects whose orgs
 * are synced are the enabled ones marked syncorg, all or those of given ids.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import java.util.List;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;

public class StructProjectRepository {
    private static final StructProjectRepository INSTANCE = new StructProjectRepository();

    public static StructProjectRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOneByStructProjectId(String selectFields, long structProjectId) {
        DynamicObject[] found = Query.typed("haos_structproject", selectFields, new QFilter("id", "=", structProjectId).toArray(), null, 1);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] queryAllStructArrBySyncorg() {
        return Query.typed("haos_structproject", null, new QFilter("enable", "=", "1").and("syncorg", "=", "1").toArray(), "number", -1);
    }

    public DynamicObject[] queryAllStructArrBySyncorg(List<Long> ids, String selectFields) {
        return Query.typed("haos_structproject", selectFields, new QFilter("enable", "=", "1").and("syncorg", "=", "1")
                .and("id", "in", ids).toArray(), "number", -1);
    }

    public DynamicObject[] getUserStructProject(boolean showAllArea) {
        QFilter filter = new QFilter("enable", "=", "1");
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("haos_structproject");
        if (!showAllArea && !permOrg.hasAllOrgPerm()) {
            filter.and("createorg", "in", permOrg.getHasPermOrgs());
        }
        return Query.typed("haos_structproject", "id,name,number", filter.toArray(), "number", -1);
    }
}
