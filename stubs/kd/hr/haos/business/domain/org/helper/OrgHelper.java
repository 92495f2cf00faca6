/* Stand-in for the admin-org app's OrgHelper: clears fields of admin-org records (haos_adminorgdetail) in the host store, by the ids of the orgs handed in. */
package kd.hr.haos.business.domain.org.helper;

import java.util.List;
import java.util.Map;

import host.History;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class OrgHelper {

    public static void cleanOrgHisFields(List<DynamicObject> orgs, boolean isCurrent, List<String> fields) {
        for (DynamicObject org : orgs) {
            for (String field : fields) {
                Map<String, Object> record = Store.get("haos_adminorgdetail", org.getPkValue());
                if (record != null && record.get(field) != null) {
                    History.replace("haos_adminorgdetail", record, field, null);
                }
            }
        }
    }
}
