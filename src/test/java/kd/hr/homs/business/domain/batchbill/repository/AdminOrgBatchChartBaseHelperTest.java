package kd.hr.homs.business.domain.batchbill.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.Test;

class AdminOrgBatchChartBaseHelperTest {

    @Test
    void rowsWaitingToBeSavedNameTheirOrgsInCubeNodesAndMergeMessages() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j16.json");
        Store.loadJson("{\"homs_batchorgentity\": [{\"billid\": 9001, \"adminorg\": 100101, \"changetype\": 1030, \"name\": \"华东大区\","
                + " \"mergesplitstatus\": \"0\"}]}");
        HRBaseServiceHelper orgs = new HRBaseServiceHelper("haos_adminorgdetail");
        View view = new View(new HRBaseServiceHelper("homs_orgbatchchgbill").loadOne(9001L));
        List<DynamicObject> picked = Arrays.asList(orgs.loadOne(100101L), orgs.loadOne(100104L));
        assertEquals(Arrays.asList("华东大区 info", "财务部 parent"), AdminOrgBatchChartBaseHelper.getOrgNodes(picked, view).stream()
                .map(node -> node.getText() + " " + node.getChangeType()).collect(Collectors.toList()));
        // 华东公司 is also in bill 9002, which is being approved
        assertEquals(Collections.singletonList("华东大区存在其他在途调整，不可操作“合并组织”。"), AdminOrgBatchChartBaseHelper.checkMergeOrg(
                view.getModel().getDataEntity(), new java.util.HashSet<>(Collections.singletonList(100101L)), 0L, 0L));
    }
}
