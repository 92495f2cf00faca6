/* Stand-in for the host platform's ISVServiceHelper: the environment's developer (ISV), from the host_param records "isvid" and "isvname" of the host store; null where none is set. */
package kd.bos.servicehelper;

import host.Query;
import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(Query.param("isvid"), Query.param("isvname"));
    }
}
