/* Stand-in for the host platform's AbstractPKTempTable: a temporary table of primary keys (column FID) on the host's H2 database; close drops it. */
package kd.bos.db.pktemptable.service;

import java.util.List;

import host.Sql;

public class AbstractPKTempTable implements AutoCloseable {
    private final String name;

    public AbstractPKTempTable(String name, String columnType) {
        this.name = name;
        Sql.execute("create table " + name + " (FID " + columnType + " primary key)");
    }

    public String getName() {
        return name;
    }

    public void insert(List<?> keys) {
        keys.forEach(key -> Sql.execute("insert into " + name + " values (?)", key));
    }

    @Override
    public void close() {
        Sql.execute("drop table if exists " + name);
    }
}
