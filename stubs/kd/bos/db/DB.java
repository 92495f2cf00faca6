/* Stand-in for the host platform's DB: runs SQL on the host's H2 database (host.Sql), whatever the route. */
package kd.bos.db;

import host.Sql;
import kd.bos.algo.DataSet;

public class DB {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Sql.query(sql, params, handler::handle);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return Sql.query(sql.getSql(), sql.getParams());
    }
}
