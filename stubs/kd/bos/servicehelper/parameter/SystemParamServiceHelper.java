/*
 * Stand-in for the host platform's SystemParamServiceHelper: an app's parameters per org are the
 * host_appparam records of the host store (app id, org, parameter name and value). A value
 * "true"/"false" reads as a Boolean and a JSON object as a map; any other as its text.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    /** The parameters of each org, keyed by the org's id as text. */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam, List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>(orgIds.size());
        for (DynamicObject row : Query.flat("host_appparam", "org,name,value", new QFilter[] {
                new QFilter("app", "=", appParam.getAppId() == null ? "" : appParam.getAppId()), new QFilter("org", "in", orgIds)}, null, -1)) {
            result.computeIfAbsent(row.getString("org"), org -> new HashMap<>()).put(row.getString("name"), value(row.getString("value")));
        }
        return result;
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String name) {
        return loadBatchAppParameterByOrgFromCache(appParam, java.util.Collections.singletonList(appParam.getOrgId()))
                .getOrDefault(String.valueOf(appParam.getOrgId()), new HashMap<>()).get(name);
    }

    private static Object value(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text != null && text.startsWith("{") ? JSON.parseObject(text) : text;
    }
}
