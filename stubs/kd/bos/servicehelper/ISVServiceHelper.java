/* Stand-in for the host platform's ISVServiceHelper: the environment's developer (ISV), from the host_param records "isvid" and "isvname" of the host store; null where none is set. */
package kd.bos.servicehelper;

import host.Query;
import kd.bos.entity.ISVInfo;
import kd.bos.orm.query.QFilter;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(param("isvid"), param("isvname"));
    }

    private static String param(String number) {
        return Query.flat("host_param", "value", new QFilter("number", "=", number).toArray(), null, 1).stream()
                .map(row -> row.getString("value")).findFirst().orElse(null);
    }
}
