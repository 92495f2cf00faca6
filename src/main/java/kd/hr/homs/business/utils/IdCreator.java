/*
 * Hands out long ids pre-generated in batches of 1000 for haos_adminorgdetail, and requests a
 * fresh batch once every id in the current one has been used.
 */
package kd.hr.homs.business.utils;

import kd.bos.orm.ORM;

public class IdCreator {

    long[] ids;
    int i = 0;
    private static int MAX = 1000;

    public IdCreator() {
        ids = ORM.create().genLongIds("haos_adminorgdetail", MAX);
    }

    public long getId() {
        if (i >= MAX) {
            ids = ORM.create().genLongIds("haos_adminorgdetail", MAX);
            i = 0;
        }
        return ids[i++];
    }

}
