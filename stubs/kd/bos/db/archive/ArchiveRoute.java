/* Stand-in for the host platform's ArchiveRoute: maps a route to its archive route; there are no archive databases here, so a route maps to itself. */
package kd.bos.db.archive;

public class ArchiveRoute {

    public static String getMapRoute(String routeKey) {
        return routeKey;
    }
}
