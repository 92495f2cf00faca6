/*
 * Tests the scheme, filter-list, log and struct helpers behind the org chart page. A shared View
 * with two custom controls records what the helpers show or send. Each test reloads the chart
 * fixture as user 1, with struct project 1010 in the page cache. Scheme tests save through
 * OrgChartJobs, read schemes back, make one the default, try deletes with and without rights, and
 * check which parts of a saved scheme fail against the user's org permissions. Other tests cover
 * filter lists per user, operation log rows, struct long numbers and same-day parsing.
 */
package kd.hr.homs.business.domain.orgchart.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import example.OrgChartJobs;
import host.Query;
import host.Store;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.common.model.OrgChartQueryParam;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommonOrgChartServiceHelperTest {
    private static final String FORM = "homs_orgchart_new";

    /**
     * customcontrolap1 receives the default-scheme reply and customcontrolap the save result, and
     * the tests read each control's recorded data.
     */
    private final View view = new View().addControl(new CustomControl("customcontrolap1")).addControl(new CustomControl("customcontrolap"));

    @BeforeEach
    void load() {
        Store.clear();
        Store.load("example/data/orgchart.json");
        RequestContext.get().setCurrUserId(1L);
        // Every test starts with struct project 1010 in the page cache, the same project value
        // that the scheme calls below pass.
        view.getPageCache().put("STRUCT_PROJECT_KEY", "1010");
    }

    private static List<String> names(List<JSONObject> items) {
        return items.stream().map(item -> item.getString("name")).collect(Collectors.toList());
    }

    /**
     * Saves a scheme named after its root and types, reads the user's first scheme back and parses
     * it into query parameters. It then checks them against the user's org and form permissions.
     * The result joins the label of each failing part, each ending in 、, and is empty when all
     * parts pass.
     */
    private String check(String root, String types) {
        OrgChartJobs.saveScheme(view, FORM, root + " " + types, root, "2024-06-01", types);
        FilterScheme scheme = OrgChartServiceHelper.getScheme(FORM, RequestContext.get().getUserId(), false).get(0);
        OrgChartQueryParam param = OrgChartServiceHelper.analyzeScheme(scheme);
        return OrgChartServiceHelper.checkSchemeNew(OrgChartServiceHelper.getSchemeSearchChartData(param), root,
                AdminOrgDetailHelper.getOrgAuthWithSub(OrgChartJobs.ADMIN_ORG), OrgPermHelper.getHRPermOrg(FORM), "1010");
    }

    @Test
    void schemesSavedRefusedMadeDefaultAndDeleted() {
        // Only the first of these four names is accepted. The reserved name, a 101-character name
        // over the 100 limit, and a name that differs from the first only in case each give an
        // error.
        for (String name : new String[] {"HD View", "常用条件过滤", "长".repeat(101), "hd view"}) {
            OrgChartJobs.saveScheme(view, FORM, name, "100001", "2024-06-01", "1010");
        }
        // A root org that does not exist on the query date is refused with a tip instead of an
        // error, and the last send to customcontrolap carries code 500.
        OrgChartJobs.saveScheme(view, FORM, "旧组织", "999", "2024-06-01", "1010");
        assertEquals(Arrays.asList("error: 方案名称不能为“常用条件过滤”，请修改。", "error: 字段“方案名称”输入长度超出限定范围[0，100]",
                "error: 方案名称重复，请检查。", "tip: 查询日期为“2024-06-01”时，对应的查询组织不存在，请重新选择。"), view.getShown());
        assertEquals("500", ((Map<?, ?>) view.getControl("customcontrolap").getRecorded().get("data")).get("code"));
        // Fetches the id of the one scheme saved above, for the default and delete calls that
        // follow.
        String id = OrgChartServiceHelper.getSchemeWithFilter(FORM, "1", true, "1010").get(0).getId();
        CommonOrgChartServiceHelper.setDefaultScheme("{\"schemeId\": \"" + id + "\", \"isDefault\": true}", view, FORM);
        Map<?, ?> sent = (Map<?, ?>) view.getControl("customcontrolap1").getRecorded().get("data");
        assertEquals(Arrays.asList("setDefaultScheme", "yyyy/MM/dd"), Arrays.asList(sent.get("orgChart"), sent.get("dateFormat")));
        assertEquals("100001", OrgChartServiceHelper.analyzeScheme(OrgChartServiceHelper.getDefaultSchemeWithFilter(FORM, "1", "1010"))
                .getCurrentOrgChartRootNodeId());
        // Fixture scheme 1401 is refused with a no-permission error, which becomes the fifth shown
        // message.
        CommonOrgChartServiceHelper.deleteScheme("{\"schemeId\": \"1401\"}", view, FORM);
        assertEquals("error: 无方案权限，不允许操作。", view.getShown().get(4));
        CommonOrgChartServiceHelper.deleteScheme("{\"schemeId\": \"" + id + "\"}", view, FORM);
        // After the saved scheme is deleted, only fixture scheme 1401 is left, and no
        // homs_strprotofilter rows still refer to the deleted id.
        assertEquals(Collections.singletonList(1401L), Query.ids("host_filterscheme", null));
        assertTrue(Query.ids("homs_strprotofilter", new QFilter("scheme", "=", id).toArray()).isEmpty());
    }

    @Test
    void schemeCheckNamesEachFailingPart() {
        // For root 100001, types 1010 and 1030 pass, adding 1050 fails the org type part, and user
        // 2 fails on the query org for root 100000.
        assertEquals("", check("100001", "1010,1030"));
        assertEquals("行政组织类型、", check("100001", "1010,1050"));
        RequestContext.get().setCurrUserId(2L);
        assertEquals("查询组织、", check("100000", "1010"));
    }

    @Test
    void filterPanelListsFollowPermissions() {
        // User 1 sees three org types, two classifications and three cooperation relation types.
        // User 2 sees only two org types by default, yet passing 1040 returns 项目组 for that user.
        assertEquals(Arrays.asList("公司", "部门", "项目组"), names(OrgChartServiceHelper.getAdminOrgTypes(null)));
        assertEquals(Arrays.asList("行政组织", "项目团队"), names(OrgChartServiceHelper.getOtClassifys(null)));
        assertEquals(3, OrgChartServiceHelper.getCoopRelTypes(null).size());
        RequestContext.get().setCurrUserId(2L);
        assertEquals(Arrays.asList("公司", "部门"), names(OrgChartServiceHelper.getAdminOrgTypes(null)));
        assertEquals(Collections.singletonList("项目组"), names(OrgChartServiceHelper.getAdminOrgTypes(Collections.singletonList(1040L))));
        // With false, one struct project type is listed; with true, two are.
        assertEquals(Collections.singletonList("行政组织架构"), names(OrgChartServiceHelper.getStructProjectTypes(false)));
        assertEquals(2, OrgChartServiceHelper.getStructProjectTypes(true).size());
        // The default search for a date selects org types 1010 and 1030 and the single org 100000.
        assertEquals(Arrays.asList(Arrays.asList("1010", "1030"), Collections.singletonList("100000")), Arrays.asList(
                OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01")).getAdminOrgTypes(),
                OrgChartServiceHelper.getDefaultSearchChartData(Store.parseDate("2024-06-01")).getOrgs()));
    }

    @Test
    void operationLogsNameTheOperationAndDescribeEachForm() {
        // Each call writes one host_oplog row. The description joins the operation word with a
        // per-form text, which is empty for homs_other. Personal style logs use 1 for save and 2
        // for update.
        CommonOrgChartServiceHelper.addChartExportOperateLog("homs_positionrelation", "export");
        CommonOrgChartServiceHelper.addChartExportOperateLog("homs_other", "export");
        OrgChartServiceHelper.addOperateLog(new HRBaseServiceHelper("homs_personalstyle").loadOne(1301L), 1);
        OrgChartServiceHelper.addOperateLog(new HRBaseServiceHelper("homs_personalstyle").loadOne(1301L), 2);
        AdminOrgBatchChgHelper.addOperateLog("homs_orgbatchchgbill", "discard");
        assertEquals(Arrays.asList("homs_positionrelation export 导出 岗位关系图 9001", "homs_other export 导出  9001",
                "homs_personalstyle savePersonalStyle 保存 保存个性化样式 9001", "homs_personalstyle updatePersonalStyle 更新 更新个性化样式 9001",
                "homs_orgbatchchgbill discard 废弃 废弃失败 9001"), Query.flat("host_oplog", "entity,opname,opdesc,app", null, null, -1).stream()
                .map(log -> log.getString("entity") + " " + log.getString("opname") + " " + log.getString("opdesc") + " " + log.getString("app"))
                .collect(Collectors.toList()));
    }

    @Test
    void structLongNumbersOfCurrentStructRowsOfOrgs() {
        Store.load("example/data/chart-pages.json");
        // Three orgs give two struct long numbers, which are compared as sorted sets so the order
        // does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("CW!HD", "CW!HD!01")),
                new TreeSet<>(CommonOrgChartServiceHelper.getOrgTeamStructLongNumber(Arrays.asList(100001L, 100003L, 100002L))));
        assertTrue(CommonOrgChartServiceHelper.isSameDay("2024-06-01", Store.parseDate("2024-06-01")));
        assertFalse(CommonOrgChartServiceHelper.isSameDay("2024-06-01", null));
        // A null date gives false, while a date string that cannot be parsed raises
        // KDBizException.
        assertThrows(KDBizException.class, () -> CommonOrgChartServiceHelper.isSameDay("6/1", new Date()));
    }
}
