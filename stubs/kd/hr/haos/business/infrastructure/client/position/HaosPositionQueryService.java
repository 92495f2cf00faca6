/* Stand-in for the admin-org app's HaosPositionQueryService (calls to the position app): the position versions (hbpm_positionhr) of each admin org in effect on a date, with name and leader flag, by number. */
package kd.hr.haos.business.infrastructure.client.position;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HaosPositionQueryService {

    public static Map<Long, List<DynamicObject>> queryPositionHisUnderAdminOrg(List<Long> orgIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        QFilter filter = new QFilter("adminorg", "in", orgIds).and("bsed", "<=", day).and("bsled", ">=", day);
        return Query.flat("hbpm_positionhr", "boid,adminorg,name,isleader", filter.toArray(), "number", -1).stream()
                .collect(Collectors.groupingBy(position -> position.getLong("adminorg")));
    }
}
