/* Stand-in for the host platform's PKTempTableServiceFactory: makes temporary primary-key tables of long, string or long string keys on the host's H2 database. */
package kd.bos.db.pktemptable.service;

import host.Store;
import kd.bos.db.DBRoute;

public class PKTempTableServiceFactory {

    public static PKTempTableServiceFactory getService(DBRoute route) {
        return new PKTempTableServiceFactory();
    }

    public AbstractPKTempTable createPKLong(boolean autoClean) {
        return new AbstractPKTempTable("tk_pk" + Store.newId(), "bigint");
    }

    public AbstractPKTempTable createPKString(boolean autoClean) {
        return new AbstractPKTempTable("tk_pk" + Store.newId(), "varchar(36)");
    }

    public AbstractPKTempTable createPKBigString(boolean autoClean) {
        return new AbstractPKTempTable("tk_pk" + Store.newId(), "varchar(255)");
    }
}
