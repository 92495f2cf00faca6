/* Stand-in for the host platform's ORM: hands out unique, increasing ids from the host store's sequence. */
package kd.bos.orm;

import host.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(entityName);
        }
        return ids;
    }

    public String genStringId(String entityName) {
        return String.valueOf(Store.newId());
    }

    public String[] genStringIds(String entityName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genStringId(entityName);
        }
        return ids;
    }
}
