/* Stand-in for the HR base platform's HRDBUtil: runs SQL on the host's H2 database (host.Sql). */
package kd.hr.hbp.common.util;

import host.Sql;
import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;

public class HRDBUtil {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Sql.query(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(sql, params);
    }
}
