/* Stand-in for the host platform's InteServiceHelper: a user's date format, the dateformat of the user's bos_user record in the host store, else yyyy-MM-dd. */
package kd.bos.servicehelper.inte;

import host.Query;
import kd.bos.orm.query.QFilter;

public class InteServiceHelper {

    public static String getDateFormat(long userId) {
        return Query.flat("bos_user", "dateformat", new QFilter("id", "=", userId).toArray(), null, 1).stream()
                .map(row -> row.getString("dateformat")).filter(format -> !format.isEmpty()).findFirst().orElse("yyyy-MM-dd");
    }
}
