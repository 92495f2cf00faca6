/* Stand-in for the HR base platform's HRXKUtils: whether this is the special (XK) environment, from the host_param record "xk" of the host store. */
package kd.hr.hbp.common.util;

import host.Query;
import kd.bos.orm.query.QFilter;

public class HRXKUtils {

    public static boolean isXKEnvironment() {
        return Query.flat("host_param", "value", new QFilter("number", "=", "xk").toArray(), null, 1).stream()
                .anyMatch(row -> "true".equals(row.getString("value")));
    }
}
