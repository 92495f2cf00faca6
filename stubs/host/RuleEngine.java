/*
 * Part of the host stand-in: the rule service of the HR rule engine (brm). addPolicy stores a
 * policy and its rules as a brm_policy record; batchCallRuleEngineForOriginal runs each parameter
 * map ({serialNumber, policyId, params}) through its policy's rules in rule order and reports the
 * first rule whose filter condition the params meet; a policy unknown to the store gives response code
 * 404. A condition is a RuleConditionInfo JSON:
 * named conditions on a parameter, joined by and/or with brackets ("and" binding tighter). The
 * operator isOrIsSub, which needs the org tree, is not evaluated here.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class RuleEngine {

    private RuleEngine() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> addPolicy(Map<String, Object> policyMap) {
        DynamicObject policy = BusinessDataServiceHelper.newDynamicObject("brm_policy");
        Map<String, Object> response = new HashMap<>();
        try {
            for (String field : Arrays.asList("name", "number", "scene", "bizappid", "createbu", "results")) {
                policy.set(field, policyMap.get(field));
            }
            for (String entry : Arrays.asList("entryrulelist", "entrybulist")) {
                for (Map<String, Object> row : (List<Map<String, Object>>) policyMap.get(entry)) {
                    DynamicObject rowDy = policy.getDynamicObjectCollection(entry).addNew();
                    row.forEach(rowDy::set);
                    if (row.containsKey("filtercondition")) {
                        parse(String.valueOf(row.get("filtercondition")));
                    }
                }
            }
        } catch (RuntimeException e) {
            response.put("resultCode", "400");
            response.put("message", e.getMessage());
            return response;
        }
        Store.save(policy);
        response.put("resultCode", "200");
        response.put("policyId", policy.getLong("id"));
        return response;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> batchCallRuleEngineForOriginal(List<Map<String, Object>> inputs) {
        List<Map<String, Object>> results = new ArrayList<>(inputs.size());
        for (Map<String, Object> input : inputs) {
            Map<String, Object> result = new HashMap<>();
            result.put("serialNumber", input.get("serialNumber"));
            DynamicObject[] policies = Query.typed("brm_policy", null,
                    new QFilter("id", "=", input.get("policyId")).toArray(), null, 1);
            if (policies.length == 0) {
                result.put("responseCode", "404");
                result.put("message", "No policy " + input.get("policyId"));
            } else {
                Map<String, Object> params = (Map<String, Object>) input.get("params");
                Map<String, Object> policyResult = new HashMap<>();
                policyResult.put("policyId", policies[0].getLong("id"));
                policies[0].getDynamicObjectCollection("entryrulelist").stream()
                        .sorted((first, second) -> first.getInt("ruleorder") - second.getInt("ruleorder"))
                        .filter(rule -> matches(parse(rule.getString("filtercondition")), params)).findFirst()
                        .ifPresent(rule -> policyResult.put("ruleResults", Collections.singletonList(rule.getString("filterresult"))));
                result.put("responseCode", "200");
                result.put("policyResults", Collections.singletonList(policyResult));
            }
            results.add(result);
        }
        return results;
    }

    private static RuleConditionInfo parse(String condition) {
        return SerializationUtils.fromJsonString(RuleUtil.getNewestConditionValue(condition), RuleConditionInfo.class);
    }

    /** Whether the params meet the condition's expression. */
    static boolean matches(RuleConditionInfo condition, Map<String, Object> params) {
        Map<String, ConditionInfo> conditions = condition.getConditionList().stream()
                .collect(Collectors.toMap(ConditionInfo::getName, Function.identity()));
        List<Object> tokens = new ArrayList<>();
        List<ConditionExpressInfo> expressList = condition.getConditionExpressList();
        for (ConditionExpressInfo express : expressList) {
            brackets(tokens, express.getLeftBracket());
            tokens.add(test(conditions.get(express.getName()), params.get(conditions.get(express.getName()).getParam())));
            brackets(tokens, express.getRightBracket());
            // The last expression's connector joins nothing and is passed over.
            if (express != expressList.get(expressList.size() - 1) && express.getLogical() != null) {
                tokens.add(express.getLogical().trim());
            }
        }
        int[] position = {0};
        return tokens.isEmpty() || or(tokens, position);
    }

    private static void brackets(List<Object> tokens, String brackets) {
        for (char bracket : (brackets == null ? "" : brackets.trim()).toCharArray()) {
            tokens.add(String.valueOf(bracket));
        }
    }

    private static boolean or(List<Object> tokens, int[] position) {
        boolean result = and(tokens, position);
        while (position[0] < tokens.size() && "or".equals(tokens.get(position[0]))) {
            position[0]++;
            result = and(tokens, position) || result;
        }
        return result;
    }

    private static boolean and(List<Object> tokens, int[] position) {
        boolean result = unit(tokens, position);
        while (position[0] < tokens.size() && "and".equals(tokens.get(position[0]))) {
            position[0]++;
            result = unit(tokens, position) && result;
        }
        return result;
    }

    private static boolean unit(List<Object> tokens, int[] position) {
        Object token = tokens.get(position[0]++);
        if ("(".equals(token)) {
            boolean result = or(tokens, position);
            position[0]++;
            return result;
        }
        return (Boolean) token;
    }

    private static boolean test(ConditionInfo condition, Object actual) {
        String expected = condition.getValue();
        List<String> values = Arrays.stream(expected.split(",")).map(String::trim).collect(Collectors.toList());
        switch (condition.getOperators()) {
            case "==": return QFilter.equal(actual, expected);
            case "!=": return !QFilter.equal(actual, expected);
            case ">": return actual != null && QFilter.compare(actual, expected) > 0;
            case ">=": return actual != null && QFilter.compare(actual, expected) >= 0;
            case "<": return actual != null && QFilter.compare(actual, expected) < 0;
            case "<=": return actual != null && QFilter.compare(actual, expected) <= 0;
            case "in": return values.stream().anyMatch(value -> QFilter.equal(actual, value));
            case "not in": return values.stream().noneMatch(value -> QFilter.equal(actual, value));
            case "startsWith": return actual != null && actual.toString().startsWith(expected);
            case "endsWith": return actual != null && actual.toString().endsWith(expected);
            default: throw new UnsupportedOperationException("Rule operator " + condition.getOperators());
        }
    }
}
