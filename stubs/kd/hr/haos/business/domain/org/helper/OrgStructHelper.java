/*
 * Stand-in for the admin-org app's OrgStructHelper: an org's descendants through the long numbers
 * of the current structure rows (haos_adminorgstruct) of a structure project, and the structure
 * rows of an org put under a parent: one row per parent's row from the org's bsed on, below the
 * parent's long number and level (a row of its own where the org has no parent).
 */
package kd.hr.haos.business.domain.org.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Meta;
import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OrgStructHelper {

    /** The boids of the orgs and of all orgs below them. */
    public static Set<Long> getAllChildOrgIds(List<DynamicObject> orgs, Long structProject) {
        Set<Long> result = new LinkedHashSet<>();
        QFilter current = new QFilter("iscurrentversion", "=", "1").and("structproject", "=", structProject);
        for (DynamicObject org : orgs) {
            long boid = org.getLong("boid");
            result.add(boid);
            for (DynamicObject own : Query.flat("haos_adminorgstruct", "structlongnumber", new QFilter[] {current,
                    new QFilter("adminorg", "=", boid)}, null, -1)) {
                QFilter below = new QFilter("structlongnumber", "like", own.getString("structlongnumber") + "!%");
                Query.flat("haos_adminorgstruct", "adminorg", new QFilter[] {current, below}, null, -1)
                        .forEach(row -> result.add(row.getLong("adminorg")));
            }
        }
        return result;
    }

    public static DynamicObject[] buildAddOrgStructDys(List<OrgTreeNode> nodes, Map<Long, DynamicObject> orgMap, Long structProject) {
        List<DynamicObject> rows = new ArrayList<>();
        for (OrgTreeNode node : nodes) {
            Date start = HRDateTimeUtils.truncateDate(orgMap.get(node.getId()).getDate("bsed"));
            DynamicObject[] parentRows = Query.typed("haos_adminorgstruct", null, new QFilter[] {new QFilter("adminorg", "=", node.getParentId()),
                    new QFilter("structproject", "=", structProject), new QFilter("iscurrentversion", "=", "0"),
                    new QFilter("enddate", ">=", start)}, "startdate", -1);
            DynamicObject[] own = Query.typed("haos_adminorgstruct", "id", new QFilter[] {new QFilter("adminorg", "=", node.getId()),
                    new QFilter("structproject", "=", structProject), new QFilter("iscurrentversion", "=", "1")}, null, 1);
            for (DynamicObject parentRow : parentRows.length == 0 ? new DynamicObject[] {null} : parentRows) {
                DynamicObject row = new DynamicObject(Meta.type("haos_adminorgstruct"));
                row.set("boid", own.length == 0 ? 0L : own[0].getLong("id"));
                row.set("adminorg", node.getId());
                row.set("parentorg", parentRow == null ? 0L : node.getParentId());
                row.set("structproject", structProject);
                row.set("structlongnumber", (parentRow == null ? "" : parentRow.getString("structlongnumber") + "!") + node.getId());
                row.set("level", parentRow == null ? 1 : parentRow.getInt("level") + 1);
                row.set("startdate", parentRow == null || parentRow.getDate("startdate").before(start) ? start : parentRow.getDate("startdate"));
                row.set("enddate", parentRow == null ? HRDateTimeUtils.getSysMaxDate() : parentRow.getDate("enddate"));
                row.set("enable", "1");
                row.set("datastatus", "1");
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }
}
