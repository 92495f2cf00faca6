/*
 * Stand-in for the host platform's PermissionServiceHelper: a user's permitted orgs are the
 * host_userperm records of the host store that name the user (and, where they name them, the app,
 * entity, and permission item: a record with an item grants its org for that item only); a user with
 * no record for the app and entity is permitted every org. Permission items of an entity are the
 * permitem values of those records; a user with none listed for the entity has every item.
 */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber,
                                                  String permItemId, boolean includeOrgPermItem) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("app", "in", new String[] {"", appId}))
                .and(new QFilter("entity", "in", new String[] {"", entityNumber}));
        List<DynamicObject> records = Query.flat("host_userperm", "org,permitem", filter.toArray(), null, -1);
        List<Long> orgs = records.stream().filter(row -> row.getString("permitem").isEmpty() || row.getString("permitem").equals(permItemId))
                .map(row -> row.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(records.isEmpty(), orgs);
    }

    public static boolean checkPermission(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("entity", "=", entityNumber))
                .and(new QFilter("permitem", "!=", ""));
        List<String> items = Query.flat("host_userperm", "permitem", filter.toArray(), null, -1).stream()
                .map(row -> row.getString("permitem")).collect(Collectors.toList());
        return items.isEmpty() || items.contains(permItemId);
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return checkPermission(userId, "", appId, entityNumber, permItemId);
    }

    public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        return checkPermission(userId, orgViewType, appId, entityNumber, permItemId);
    }
}
