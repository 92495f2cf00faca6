/* Stand-in for the admin-org app's HAOSPermUtils: the query rule that scopes a permission look-up to one structure project. */
package kd.hr.haos.business.infrastructure.client.perm;

import java.util.HashMap;
import java.util.Map;

public class HAOSPermUtils {

    public static Map<String, Object> getStructProjectCustomInParam(String propKey, Long structProjectId) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("propkey", propKey);
        rule.put("structproject", structProjectId);
        return rule;
    }
}
