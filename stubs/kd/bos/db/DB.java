/* Stand-in for the host platform's DB: runs SQL on the host's H2 database (host.Sql), whatever the route. */
package kd.bos.db;

import host.Sql;

public class DB {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Sql.query(sql, params, handler::handle);
    }
}
