/*
 * Tests the batch chart checks that decide whether chosen orgs may be disabled, given a new
 * parent, have their info changed or be split within a bill. The disable, parent and info checks
 * return null when the choice passes and otherwise one message naming the fault. checkSplitOrg
 * returns a list with one message per failing org, in the order the orgs were picked. Each test
 * reloads the base data and two more fixtures, so the records of other bills are visible to the
 * checks.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.model.OrgChartCheckVO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminOrgBatchChartHelperTest {
    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("homs_orgbatchchgbill");

    @BeforeEach
    void load() {
        Store.clear();
        Store.load("example/data/batch-base.json");
        Store.load("example/data/j12.json");
        Store.load("example/data/j16.json");
    }

    /**
     * Wraps the ids in a set, because the checks take the chosen orgs as a set.
     */
    private static Set<Long> orgs(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void disableParentAndInfoChecksPassAGoodChoiceAndNameEachFault() {
        DynamicObject bill = BILLS.loadOne(9001L);
        // Against bill 9001, org 100101 may be disabled. A parent-change conflict, the root org
        // and an org outside the bill's managing org each give their own message.
        assertNull(AdminOrgBatchChartHelper.checkDisableOrg(orgs(100101L), bill));
        assertEquals("财务部存在本单调整上级中，不可停用组织。", AdminOrgBatchChartHelper.checkDisableOrg(orgs(100104L), bill));
        assertEquals("根组织不可操作“停用组织”。", AdminOrgBatchChartHelper.checkDisableOrg(orgs(100100L), bill));
        assertEquals("“海外部”不在组织体系管理组织“人力业务单元”下，不可停用组织。", AdminOrgBatchChartHelper.checkDisableOrg(orgs(100107L), bill));
        assertNull(AdminOrgBatchChartHelper.checkParentOrg(orgs(100105L), bill, 100101L));
        assertEquals("上级组织“上海分部”在本单中已停用，请修改。", AdminOrgBatchChartHelper.checkParentOrg(orgs(100105L), bill, 100102L));
        assertEquals("“华东公司”存在审批中的“变更信息”记录，不可调整上级。", AdminOrgBatchChartHelper.checkParentOrg(orgs(100101L), bill, 100100L));
        assertEquals("根组织不可操作“调整上级”。", AdminOrgBatchChartHelper.checkParentOrg(orgs(100100L), bill, 100101L));
        assertNull(AdminOrgBatchChartHelper.checkInfoOrg(orgs(100105L), bill));
        assertEquals("“海外部”不在组织体系管理组织“人力业务单元”下，不可变更信息。", AdminOrgBatchChartHelper.checkInfoOrg(orgs(100107L), bill));
    }

    /**
     * Builds the check object that the split check takes from the org detail record: id, name and
     * enable status, which the status fault reads.
     */
    private static OrgChartCheckVO picked(long orgId) {
        DynamicObject org = new HRBaseServiceHelper("haos_adminorgdetail").loadOne(orgId);
        OrgChartCheckVO vo = new OrgChartCheckVO();
        vo.setOrgId(orgId);
        vo.setOrgName(org.getString("name"));
        vo.setEnable(org.getString("enable"));
        return vo;
    }

    @Test
    void splitCheckListsEveryFaultAndSkipsTheSplitBeingEdited() {
        DynamicObject bill = BILLS.loadOne(9004L);
        assertEquals(Arrays.asList("运营二部存在拆分组织记录，不可操作“拆分组织”。", "测试一部存在合并组织记录，不可操作“拆分组织”。",
                "华东公司存在其他在途调整，不可操作“拆分组织”。", "共享中心业务状态不为“已启用”，不可操作“拆分组织”。"),
                AdminOrgBatchChartHelper.checkSplitOrg(bill, Arrays.asList(picked(100125L), picked(100121L), picked(100101L), picked(100105L)), null));
        // With null as the last argument, org 100125 fails for an existing split record; with
        // 100124 passed instead, the same org yields no messages.
        assertEquals(Collections.emptyList(), AdminOrgBatchChartHelper.checkSplitOrg(bill, Collections.singletonList(picked(100125L)), 100124L));
    }
}
