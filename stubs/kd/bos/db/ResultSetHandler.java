/* Stand-in for the host platform's ResultSetHandler: what a caller does with a query's result set. */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws Exception;
}
