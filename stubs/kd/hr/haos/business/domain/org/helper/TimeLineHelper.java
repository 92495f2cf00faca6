/* Stand-in for the admin-org app's TimeLineHelper: saves records as spans of their timelines (host.History.span). */
package kd.hr.haos.business.domain.org.helper;

import host.History;
import kd.bos.dataentity.entity.DynamicObject;

public class TimeLineHelper {

    public static void saveTimelineDys(String entityName, DynamicObject[] records) {
        for (DynamicObject record : records) {
            History.span(record);
        }
    }
}
