/*
 * Stand-in for the admin-org app's StaffOccupyServiceImpl: the staff planned for an admin org or a
 * position is the sum of its haos_staff records in effect on the date; the places still free are
 * that less the people whose primary assignment (hrpi_empposorgrel) there is in effect.
 */
package kd.hr.haos.business.domain.staff.occupy.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.occupy.IStaffOccupyService;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class StaffOccupyServiceImpl implements IStaffOccupyService {

    @Override
    public Map<String, Map<String, Object>> queryUseStaffInfo(Date date, List<Long> orgIds) {
        return staffInfo("useorg", "adminorg", date, orgIds);
    }

    @Override
    public Map<String, Map<String, Object>> queryPositionStaffInfo(Date date, List<Long> positionIds) {
        return staffInfo("position", "position", date, positionIds);
    }

    private static Map<String, Map<String, Object>> staffInfo(String staffField, String assignmentField, Date date, List<Long> ids) {
        Date day = HRDateTimeUtils.truncateDate(date);
        Map<String, Map<String, Object>> result = new HashMap<>();
        QFilter staffFilter = new QFilter(staffField, "in", ids).and("startdate", "<=", day).and("enddate", ">=", day);
        for (DynamicObject staff : Query.flat("haos_staff", staffField + ",staffnum", staffFilter.toArray(), null, -1)) {
            Map<String, Object> info = result.computeIfAbsent(staff.getString(staffField), id -> new HashMap<>());
            info.merge("staffNum", staff.getInt("staffnum"), (sum, number) -> (int) sum + (int) number);
        }
        result.forEach((id, info) -> {
            QFilter assignmentFilter = new QFilter(assignmentField, "=", Long.parseLong(id)).and("isprimary", "=", "1")
                    .and("isdeleted", "=", "0").and("startdate", "<=", day).and("enddate", ">=", day);
            info.put("remainStaffNum", (int) info.get("staffNum") - Query.ids("hrpi_empposorgrel", assignmentFilter.toArray()).size());
        });
        return result;
    }
}
