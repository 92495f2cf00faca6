/*
 * Stand-in for the admin-org app's OrgFullNameServiceWrapper: an org's full name by the plainest
 * rule, the names of the levels of its structure long number from the top down, joined by "_".
 * A level is the version the map holds for that structure number; the org's own level is the org
 * when the map has none. An org's level takes part in full names when it has a structure number.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class OrgFullNameServiceWrapper {

    public Map<String, DynamicObject> createOrgLevelMap(String structLongNumber, Map<String, DynamicObject> versionsByStructNumber,
            DynamicObject org) {
        Map<String, DynamicObject> levels = new LinkedHashMap<>();
        for (String structNumber : structLongNumber.split("!")) {
            DynamicObject level = versionsByStructNumber.get(structNumber);
            if (level == null && structNumber.equals(org.getString("structnumber"))) {
                level = org;
            }
            if (level != null) {
                levels.put(structNumber, level);
            }
        }
        return levels;
    }

    public ILocaleString createOrgFullNameByRule(String structLongNumber, Map<String, DynamicObject> levels, DynamicObject org) {
        StringJoiner fullName = new StringJoiner("_");
        levels.values().forEach(level -> fullName.add(level.getString("name")));
        return new LocaleString(fullName.toString());
    }

    public boolean validOrgLevelDy(DynamicObject org) {
        String structNumber = org.getString("structnumber");
        return structNumber != null && !structNumber.isEmpty();
    }
}
