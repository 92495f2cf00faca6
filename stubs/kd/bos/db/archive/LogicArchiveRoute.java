/* Stand-in for the host platform's LogicArchiveRoute: the real database of an archive route; with no archive databases here, the route's own key. */
package kd.bos.db.archive;

public class LogicArchiveRoute {
    private final String routeKey;

    private LogicArchiveRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static LogicArchiveRoute of(String routeKey) {
        return new LogicArchiveRoute(routeKey);
    }

    public String getRealArchiveKey() {
        return routeKey;
    }
}
