/*
 * One org-chart card sent to the rule engine to be matched against a card colour schema's policy:
 * the card's serial number, the schema's policy id and the card's field values by rule parameter.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;
import java.util.Map;

public class OrgChartColorSchemaCallRuleEngineParamBo {

    /**
     * 卡片序列号
     */
    private final String serialNumber;

    /**
     * 颜色方案的算法策略Id
     */
    private final Long policyId;

    /**
     * 卡片字段值，key为规则参数
     */
    private final Map<String, Object> params;

    public OrgChartColorSchemaCallRuleEngineParamBo(String serialNumber, Long policyId, Map<String, Object> params) {
        this.serialNumber = serialNumber;
        this.policyId = policyId;
        this.params = params;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 规则引擎入参
     */
    public Map<String, Object> toParamMap() {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("serialNumber", serialNumber);
        paramMap.put("policyId", policyId);
        paramMap.put("params", params);
        return paramMap;
    }
}
