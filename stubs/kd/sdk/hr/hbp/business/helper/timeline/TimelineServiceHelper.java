/*
 * Stand-in for the HR base platform's TimelineServiceHelper: each record becomes a span of its
 * business object's timeline over its startdate to enddate (host.History.span), in place of what
 * the other records held on those days. A record that ends before it starts is refused.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import host.History;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;

public class TimelineServiceHelper {

    public static HrApiResponse<TimelineResultInfo> createTimespans(String entityName, DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getDate("enddate").before(record.getDate("startdate"))) {
                return HrApiResponse.fail(entityName + ": a span must start on or before its end");
            }
        }
        for (DynamicObject record : records) {
            History.span(record);
        }
        return new HrApiResponse<>("200", new TimelineResultInfo());
    }
}
