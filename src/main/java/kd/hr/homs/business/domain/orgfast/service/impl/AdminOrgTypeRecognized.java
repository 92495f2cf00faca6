/*
 * Maps a pair of organisation type codes, one before and one after a change, to an AdminTypeChange
 * value. The fixed table deduceNextType uses keys of the form "before->after" and covers every
 * pairing of the codes 1010, 1020, 1030 and 1040. recognized builds that key from two longs and
 * looks it up in the table.
 */
package kd.hr.homs.business.domain.orgfast.service.impl;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.homs.business.domain.orgfast.enums.AdminTypeChange;

public class AdminOrgTypeRecognized {
    /**
     * Filled once by an instance initializer and wrapped unmodifiable, so calling put or remove
     * through this reference throws UnsupportedOperationException.
     */
    public static Map<String, AdminTypeChange> deduceNextType = Collections
        .unmodifiableMap(new ConcurrentHashMap<String, AdminTypeChange>() {

            {
                put("1010->1010", AdminTypeChange.GROUP_TO_GROUP);
                put("1010->1020", AdminTypeChange.GROUP_TO_COMPANY);
                put("1010->1030", AdminTypeChange.GROUP_TO_ZONE);
                put("1010->1040", AdminTypeChange.GROUP_TO_DEPARTMENT);
                put("1020->1010", AdminTypeChange.COMPANY_TO_GROUP);
                put("1020->1020", AdminTypeChange.COMPANY_TO_COMPANY);
                put("1020->1030", AdminTypeChange.COMPANY_TO_ZONE);
                put("1020->1040", AdminTypeChange.COMPANY_TO_DEPARTMENT);
                put("1030->1010", AdminTypeChange.ZONE_TO_GROUP);
                put("1030->1020", AdminTypeChange.ZONE_TO_COMPANY);
                put("1030->1030", AdminTypeChange.ZONE_TO_ZONE);
                put("1030->1040", AdminTypeChange.ZONE_TO_DEPARTMENT);
                put("1040->1010", AdminTypeChange.DEPARTMENT_TO_GROUP);
                put("1040->1020", AdminTypeChange.DEPARTMENT_TO_COMPANY);
                put("1040->1030", AdminTypeChange.DEPARTMENT_TO_ZONE);
                put("1040->1040", AdminTypeChange.DEPARTMENT_TO_DEPARTMENT);
            }
        });

    /**
     * 根据组织的异动前以及异动后的类型判断组织属于哪种异动类型
     *
     * @param before 异动前组织类型
     * @param after  异动后组织类型
     * @return 异动类型
     */
    public static AdminTypeChange recognized(long before, long after) {
        // e.g. recognized(1020, 1040) builds "1020->1040" and returns COMPANY_TO_DEPARTMENT; any
        // pair outside the table returns null rather than throwing.
        StringBuilder key = new StringBuilder();
        key.append(before).append("->").append(after);
        return deduceNextType.get(key.toString());
    }
}
