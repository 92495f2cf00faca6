/*
 * Stand-in for the host platform's CodeRuleServiceHelper: an entity's code rule is its host_coderule
 * record of the host store (entity, prefix, sequence). A number is the prefix and the next value of
 * the sequence, which the record keeps; an entity without a rule gives no numbers (null).
 */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.History;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    public static boolean isExist(String entity, DynamicObject data, String orgId) {
        return rule(entity) != null;
    }

    public static synchronized List<String> getNumbers(String entity, List<DynamicObject> data) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> rule = rule(entity);
            if (rule == null) {
                numbers.add(null);
                continue;
            }
            int sequence = ((Number) rule.getOrDefault("sequence", 0)).intValue() + 1;
            History.replace("host_coderule", rule, "sequence", sequence);
            numbers.add(rule.get("prefix") + String.valueOf(sequence));
        }
        return numbers;
    }

    private static Map<String, Object> rule(String entity) {
        return Store.records("host_coderule").stream().filter(rule -> entity.equals(rule.get("entity"))).findFirst().orElse(null);
    }
}
