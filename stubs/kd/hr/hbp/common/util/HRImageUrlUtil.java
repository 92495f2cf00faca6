/* Stand-in for the HR base platform's HRImageUrlUtil: the full URL of a stored image, the image server of the host_param record "imageserver" before its path; with no server set, the path. */
package kd.hr.hbp.common.util;

import host.Query;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        String server = Query.param("imageserver");
        return server == null ? path : server + path;
    }
}
