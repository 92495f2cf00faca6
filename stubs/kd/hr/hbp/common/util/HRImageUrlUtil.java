/* Stand-in for the HR base platform's HRImageUrlUtil: the full URL of a stored image, the image server of the host_param record "imageserver" before its path; with no server set, the path. */
package kd.hr.hbp.common.util;

import host.Query;
import kd.bos.orm.query.QFilter;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return Query.flat("host_param", "value", new QFilter("number", "=", "imageserver").toArray(), null, 1).stream()
                .map(row -> row.getString("value") + path).findFirst().orElse(path);
    }
}
