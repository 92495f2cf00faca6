/*
 * The developer (ISV) this environment belongs to, whose id prefixes the extension fields of the
 * app's entities.
 */
package kd.hr.homs.common.utils;

import kd.bos.servicehelper.ISVServiceHelper;

public class ISVUtils {

    public static String getIsvId() {
        return ISVServiceHelper.getISVInfo().getId();
    }
}
