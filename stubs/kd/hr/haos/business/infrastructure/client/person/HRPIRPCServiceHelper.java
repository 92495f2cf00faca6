/* Stand-in for the admin-org app's HRPIRPCServiceHelper (calls to the person app): the people of each admin org on a date, those whose primary assignment (hrpi_empposorgrel) there is in effect and not deleted, with their names and head pictures. */
package kd.hr.haos.business.infrastructure.client.person;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HRPIRPCServiceHelper {

    public static Map<Long, List<Map<String, Object>>> getPersonCountAndChangeInfo(Set<Long> orgIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        QFilter filter = new QFilter("adminorg", "in", orgIds).and("isprimary", "=", "1").and("isdeleted", "=", "0")
                .and("startdate", "<=", day).and("enddate", ">=", day);
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (DynamicObject row : Query.flat("hrpi_empposorgrel", "adminorg,employee.name name,employee.headsculpture headsculpture",
                filter.toArray(), "employee.number", -1)) {
            Map<String, Object> person = new HashMap<>();
            person.put("name", row.getString("name"));
            person.put("headsculpture", row.getString("headsculpture"));
            result.computeIfAbsent(row.getLong("adminorg"), org -> new ArrayList<>()).add(person);
        }
        return result;
    }
}
