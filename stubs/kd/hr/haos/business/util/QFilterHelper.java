/* Stand-in for the admin-org app's QFilterHelper: the filter of records not deleted (isdeleted '0'). */
package kd.hr.haos.business.util;

import kd.bos.orm.query.QFilter;

public class QFilterHelper {

    public static QFilter createNoDeleteFilter() {
        return new QFilter("isdeleted", "=", "0");
    }
}
