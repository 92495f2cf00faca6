/*
 * Registers a rule condition with OrgChartPolicyService and runs card data through it. The first
 * test reads a condition and a map of cards from one fixture, expects a positive policy id, and
 * expects card1 and card2 back from the batch call. The second shows the two failure forms:
 * addPolicy returns 0 for a condition it cannot parse, and the batch call throws KDBizException
 * for policy id -1.
 */
package kd.hr.homs.business.domain.orgchart.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.exception.KDBizException;
import kd.hr.homs.common.model.OrgChartColorSchemaCallRuleEngineParamBo;
import org.junit.jupiter.api.Test;

class OrgChartPolicyServiceTest {

    private final OrgChartPolicyService service = new OrgChartPolicyService();

    @Test
    void registeredPolicyPicksMatchingCards() throws Exception {
        Store.clear();
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/data/j22.json")), "UTF-8"));
        Long policyId = service.addPolicy(input.getString("condition"));
        assertTrue(policyId > 0);
        List<OrgChartColorSchemaCallRuleEngineParamBo> cards = new ArrayList<>();
        // Each card's key in the fixture becomes its serial, so the batch call answers with the
        // serials of the cards that match.
        input.getJSONObject("cards").forEach((serial, card) ->
                cards.add(new OrgChartColorSchemaCallRuleEngineParamBo(serial, policyId, (JSONObject) card)));
        assertEquals(Arrays.asList("card1", "card2"), service.batchCallRuleEngine(cards));
    }

    @Test
    void failedCallsAreZeroOrKDBizException() {
        assertEquals(0L, service.addPolicy("not a condition"));
        assertThrows(KDBizException.class, () -> service.batchCallRuleEngine(Collections.singletonList(
                new OrgChartColorSchemaCallRuleEngineParamBo("card1", -1L, Collections.emptyMap()))));
    }
}
