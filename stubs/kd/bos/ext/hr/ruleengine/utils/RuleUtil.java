/* Stand-in for the host platform's RuleUtil: a stored condition is one condition JSON, or a JSON array of its versions, the newest last. */
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class RuleUtil {

    public static String getNewestConditionValue(String conditions) {
        if (!conditions.trim().startsWith("[")) {
            return conditions;
        }
        JSONArray versions = JSON.parseArray(conditions);
        return versions.isEmpty() ? "" : JSON.toJSONString(versions.get(versions.size() - 1));
    }
}
