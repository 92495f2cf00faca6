/* Stand-in for the position app's PositionQueryRepository: the number of positions (hbpm_positionhr versions in effect on a date) directly under each position. */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class PositionQueryRepository {
    private static final PositionQueryRepository INSTANCE = new PositionQueryRepository();

    public static PositionQueryRepository getInstance() {
        return INSTANCE;
    }

    public Map<Long, Integer> queryLowPositionCount(List<Long> positionIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        QFilter filter = new QFilter("parent", "in", positionIds).and("bsed", "<=", day).and("bsled", ">=", day);
        Map<Long, Integer> counts = new HashMap<>();
        for (DynamicObject position : Query.flat("hbpm_positionhr", "parent", filter.toArray(), null, -1)) {
            counts.merge(position.getLong("parent"), 1, Integer::sum);
        }
        return counts;
    }
}
