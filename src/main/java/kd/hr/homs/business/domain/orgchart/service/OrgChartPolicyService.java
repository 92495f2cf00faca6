/*
 * Registers a card colour rule policy with the HRMP "brm" service and runs batches of card
 * parameters against the rule engine. addPolicy builds a policy with one rule, whose filter
 * condition is the caller's string, scoped to the HR root org. It returns the new policy id, or 0
 * if the call does not succeed. batchCallRuleEngine turns each parameter object into a map and
 * sends the maps in chunks of 500. getMatchRuleResult and sceneResultIsMatch then keep the serial
 * numbers of the cards whose first policy result has rule results. A null, empty or non-200 engine
 * response aborts the whole batch with a KDBizException.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.model.OrgChartColorSchemaCallRuleEngineParamBo;

public class OrgChartPolicyService {

    private static Log LOG = LogFactory.getLog(OrgChartPolicyService.class);

    /**
     * 算法策略生成
     *
     * @return policyId 算法策略Id
     */
    public Long addPolicy(String ruleMapString) {
        long hrRootOrgId = OrgServiceUtil.getHRRootOrgId();
        // The generated id is reused as the suffix of both number and name, so each call gets a
        // distinct pair; for example, id 123 gives ORGCHART123 and card_color_schema123.
        long id = ORM.create().genLongId("homs_orgchart_new");
        String number = "ORGCHART" + id;
        String name = "card_color_schema" + id;
        long org = hrRootOrgId;
        // 规则结果集
        String results = "{\"resultList\":[{\"index\":0,\"displayParam\":\" \",\"param\":\"ismatch\",\"paramType\":\"boolean\",\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\" \",\"value\":\"false\",\"dateFormat\":\"\"}]}";
        // 规则实体集合
        Map<String, Object> rule = Maps.newHashMapWithExpectedSize(8);
        rule.put("rulename", name);
        rule.put("rulenumber", number);
        rule.put("ruleorder", 1);
        rule.put("filtercondition", ruleMapString);
        // The rule's own result sets ismatch to true, the reverse of the false value in the
        // policy-level results string.
        String filterresult = "{\"resultList\":[{\"index\":0,\"displayParam\":\" \",\"param\":\"ismatch\",\"paramType\":\"boolean\",\"operators\":\"==\",\"valueType\":\"2\",\"displayValue\":\" \",\"value\":\"true\",\"dateFormat\":\"\"}]}";
        rule.put("filterresult", filterresult);
        List<Map<String, Object>> entryrulelist = Collections.singletonList(rule);
        // 策略添加-作用范围
        Map<String, Object> entrybu = Maps.newHashMapWithExpectedSize(8);
        // Scope is the HR root org alone, because containssub is false and subordinate orgs are
        // not included.
        entrybu.put("entitybu", org);
        entrybu.put("containssub", false);
        List<Map<String, Object>> entrybulist = Collections.singletonList(entrybu);
        // 策略添加-实体
        Map<String, Object> policyMap = Maps.newHashMapWithExpectedSize(16);
        policyMap.put("name", name);
        policyMap.put("number", number);
        policyMap.put("createbu", org);
        policyMap.put("bizappid", "217WYC/L9U7E");
        policyMap.put("scene", 1891380309275109376L);
        policyMap.put("results", results);
        policyMap.put("entryrulelist", entryrulelist);
        policyMap.put("entrybulist", entrybulist);
        LOG.info("add_policy_start");
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMPolicyService", "addPolicy", new Object[] {policyMap});
        LOG.info("add_policy_end, responseMap{}", responseMap);
        // Only a resultCode of "200" counts as success, and policyId is then parsed from its
        // string form.
        if (responseMap != null && HRStringUtils.equals(responseMap.get("resultCode").toString(), "200")) {
            return Long.valueOf(responseMap.get("policyId").toString());
        }
        LOG.info("add_policy_over");
        // A null or non-200 response yields 0, so callers must treat 0 as a failed registration
        // rather than as an id.
        return 0L;
    }

    /**
     * Each matched scene result maps its serialNumber back through serialNumberToSmMap, so the
     * output keeps the engine's result order and leaves out unmatched entries.
     */
    private <T> List getMatchRuleResult(List<Map<String, Object>> sceneResultList, Map<String, T> serialNumberToSmMap) {
        LOG.info("batchCallRuleEngineForOriginal_result ={}", sceneResultList);
        if (CollectionUtils.isEmpty(sceneResultList)) {
            throwCallRuleException();
        }
        List<T> matchData = Lists.newArrayListWithExpectedSize(sceneResultList.size());
        for (Map<String, Object> sceneResult : sceneResultList) {
            if (sceneResultIsMatch(sceneResult)) {
                // A serialNumber that is absent from the map adds null to the result instead of
                // being skipped.
                String serialNumber = sceneResult.get("serialNumber").toString();
                matchData.add(serialNumberToSmMap.get(serialNumber));
            }
        }
        return matchData;
    }

    /**
     * 判断场景运行结果是否命中规则，仅取第一条策略结果
     */
    private boolean sceneResultIsMatch(Map<String, Object> sceneResult) {
        // A null entry or a non-200 responseCode throws and fails the whole batch, rather than
        // counting as a non-match.
        if (sceneResult == null || !HRStringUtils.equals(sceneResult.get("responseCode").toString(), "200")) {
            throwCallRuleException();
        }
        List<Map<String, Object>> policyResultList = (List<Map<String, Object>>) sceneResult.get("policyResults");
        // An entry with no policy results is a plain non-match, not an error.
        if (CollectionUtils.isEmpty(policyResultList)) {
            return false;
        }
        Map<String, Object> policyResultMap = policyResultList.get(0);
        // Only whether the first policy result has a ruleResults key is checked; its contents are
        // not inspected.
        return policyResultMap.containsKey("ruleResults");
    }

    private void throwCallRuleException() {
        throw new KDBizException(new ErrorCode("kd.hr.homs.business.service.orgchart.OrgChartPolicyService", ResManager.loadKDString("调用规则引擎失败。", "OrgChartPolicyService_0", "odc-homs-business", new Object[] {})), new Object[] {});
    }

    /**
     * 批量运行算法策略
     *
     * @param paramBoList 卡片参数集合
     *
     * @return 命中规则的卡片序列号
     */
    public List<String> batchCallRuleEngine(List<OrgChartColorSchemaCallRuleEngineParamBo> paramBoList) {
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(paramBoList.size());
        // Each serial number maps to itself, so getMatchRuleResult returns the serial numbers of
        // matched cards as strings.
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(paramBoList.size());
        for (OrgChartColorSchemaCallRuleEngineParamBo paramBo : paramBoList) {
            paramList.add(paramBo.toParamMap());
            resultMap.put(paramBo.getSerialNumber(), paramBo.getSerialNumber());
        }
        // Lists.partition gives consecutive views of at most 500 maps; for example, 1200 params
        // become chunks of 500, 500 and 200, which means three remote calls. An empty input makes
        // no call and returns an empty list.
        List<List<Map<String, Object>>> paramListList = Lists.partition(paramList, 500);
        List<String> result = Lists.newArrayListWithExpectedSize(paramBoList.size());
        for (List<Map<String, Object>> param : paramListList) {
            List<Map<String, Object>> sceneResult = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "batchCallRuleEngineForOriginal", new Object[] {param});
            // Matches from all chunks build up in chunk order, and an exception in a later chunk
            // discards the matches already collected.
            result.addAll(getMatchRuleResult(sceneResult, resultMap));
        }
        return result;
    }

}
