/* Stand-in for the HR base platform's HRXKUtils: whether this is the special (XK) environment, from the host_param record "xk" of the host store. */
package kd.hr.hbp.common.util;

import host.Query;

public class HRXKUtils {

    public static boolean isXKEnvironment() {
        return "true".equals(Query.param("xk"));
    }
}
