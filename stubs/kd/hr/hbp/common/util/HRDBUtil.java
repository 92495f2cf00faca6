/* Stand-in for the HR base platform's HRDBUtil: runs SQL on the host's H2 database (host.Sql). */
package kd.hr.hbp.common.util;

import host.Sql;
import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class HRDBUtil {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Sql.query(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(sql, params);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Sql.query(sql, params, handler::handle);
    }
}
