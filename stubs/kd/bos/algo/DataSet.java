/* Stand-in for the host platform's DataSet: the rows a SQL query gave, read once in order. */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    @Override
    void close();
}
