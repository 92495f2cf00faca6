/*
 * Stand-in for the admin-org app's HRPIRPCServiceHelper (calls to the person app): the people of
 * each admin org on a date (today where none is given), those whose primary assignment
 * (hrpi_empposorgrel) there is in effect and not deleted, with their names and head pictures. The
 * charge info of an org is one row per person in charge (on a leader position), with the org's
 * headcount, the person's number, name and head picture and the primary flag, or one row with
 * just the headcount where no one is in charge.
 */
package kd.hr.haos.business.infrastructure.client.person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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

    public static List<Map<String, Object>> getPersonCountAndChargeInfo(List<Long> orgIds, Date date) {
        Date day = HRDateTimeUtils.truncateDate(date == null ? new Date() : date);
        QFilter filter = new QFilter("adminorg", "in", orgIds).and("isprimary", "=", "1").and("isdeleted", "=", "0")
                .and("startdate", "<=", day).and("enddate", ">=", day);
        Map<Long, List<DynamicObject>> people = Query.flat("hrpi_empposorgrel", "adminorg,employee.number number,employee.name name,"
                + "employee.headsculpture headsculpture,position.isleader leader", filter.toArray(), "employee.number", -1).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("adminorg")));
        List<Map<String, Object>> result = new ArrayList<>();
        people.forEach((org, persons) -> {
            List<DynamicObject> inCharge = persons.stream().filter(person -> "1".equals(person.getString("leader"))).collect(Collectors.toList());
            for (DynamicObject person : inCharge.isEmpty() ? Collections.singletonList((DynamicObject) null) : inCharge) {
                Map<String, Object> row = new HashMap<>();
                row.put("adminorg", org);
                row.put("count", persons.size());
                if (person != null) {
                    row.put("isprimary", Boolean.TRUE);
                    row.put("number", person.getString("number"));
                    row.put("name", person.getString("name"));
                    row.put("headsculpture", person.getString("headsculpture"));
                }
                result.add(row);
            }
        });
        return result;
    }
}
