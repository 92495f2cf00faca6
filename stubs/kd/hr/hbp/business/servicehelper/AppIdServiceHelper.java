/* Stand-in for the HR base platform's AppIdServiceHelper: the app whose permissions apply to an entity; here the app the form was opened in. */
package kd.hr.hbp.business.servicehelper;

public class AppIdServiceHelper {

    public static String getPermAppId(String entryAppId, String entityNumber) {
        return entryAppId;
    }
}
