/*
 * Stand-in for the host platform's PrivacyCenterServiceHelper: the privacy centre masks sensitive
 * fields by its rules. A field is masked here when a host_privacy record names its entity and
 * field; its value is then shown with every character but the first of each ';'-separated part as
 * '*'.
 */
package kd.bos.servicehelper.privacy;

import host.Query;
import kd.bos.orm.query.QFilter;

public class PrivacyCenterServiceHelper {

    public static boolean isDesensitizeField(String entity, String field, String lang, String scene, Object extra) {
        QFilter filter = new QFilter("entity", "=", entity).and("field", "=", field);
        return !Query.ids("host_privacy", filter.toArray()).isEmpty();
    }

    public static Object getDesensitizeValue(String entity, String field, String lang, String scene, Object extra, String value) {
        return value == null || !isDesensitizeField(entity, field, lang, scene, extra) ? value
                : value.replaceAll("(?<=[^;])[^;]", "*");
    }
}
