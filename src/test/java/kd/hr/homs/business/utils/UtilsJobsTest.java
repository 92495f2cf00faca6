/*
 * Tests three utilities. RulePreviewUtil renders a stored condition as readable text in two
 * languages. OrgDiffPermHelper builds a permission filter for the current user. QFilterUtil builds
 * filters for current records and for date ranges under each query mode. Each data-driven test
 * rebuilds the store from its own JSON file, and each filter is checked by the ids it matches.
 */
package kd.hr.homs.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import com.alibaba.fastjson.JSON;

import host.Query;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import org.junit.jupiter.api.Test;

class UtilsJobsTest {

    @Test
    void rulePreviewPutsInValueIntoChineseOperatorOnly() throws Exception {
        String condition = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/data/j22.json")), "UTF-8"))
                .getString("condition");
        // Under zh_CN the whole sentence is in Chinese, including the values inside the operator
        // and the trailing space.
        assertEquals("组织类型 在公司,部门之中 并且 层级 小于等于 2 ", RulePreviewUtil.getConditionPreviewStr(condition));
        RequestContext.get().setLang(Lang.en_US);
        try {
            // Under en_US only the operator words change; field names, values and the joining word
            // stay as stored.
            assertEquals("组织类型 in 公司,部门 并且 层级 at most 2 ", RulePreviewUtil.getConditionPreviewStr(condition));
        } finally {
            // The request context is shared, so the language is reset in finally to keep en_US
            // from reaching other tests.
            RequestContext.get().setLang(Lang.zh_CN);
        }
        assertEquals("", RulePreviewUtil.getConditionPreviewStr(""));
    }

    @Test
    void diffPagePermissionFilter() {
        Store.clear();
        Store.load("example/data/j26.json");
        RequestContext.get().setCurrUserId(1L);
        // User 1 sees only 100001 and 100002, while user 2 sees three rows, so the filter depends
        // on the current user id.
        assertEquals(Arrays.asList(100001L, 100002L), Query.ids("homs_orgdifftemp", OrgDiffPermHelper.getPermOrgIdQFilter().toArray()));
        RequestContext.get().setCurrUserId(2L);
        assertEquals(3, Query.ids("homs_orgdifftemp", OrgDiffPermHelper.getPermOrgIdQFilter().toArray()).size());
    }

    @Test
    void effectiveDateFiltersPerQueryMode() {
        Store.clear();
        Store.load("example/data/j29.json");
        Date start = Store.parseDate("2024-01-01");
        Date end = Store.parseDate("2024-04-30");
        // getCurrentQf matches 901 and 903 and leaves out 904, which the time filters below can
        // still match.
        assertEquals(Arrays.asList(901L, 903L), Query.ids("hbpm_positionrelation", QFilterUtil.getCurrentQf().toArray()));
        assertEquals(Collections.singletonList(901L), ids(QFilterUtil.getTimeFilter("-1", start, end)));
        assertEquals(Collections.singletonList(901L), ids(QFilterUtil.getTimeFilter("0", start, null)));
        // With mode "0", moving the end from null to 2024-05-31 adds 904 to 901.
        assertEquals(Arrays.asList(901L, 904L), ids(QFilterUtil.getTimeFilter("0", start, Store.parseDate("2024-05-31"))));
        assertEquals(Collections.singletonList(903L), ids(QFilterUtil.getTimeFilter("1", start, end)));
        // With mode "1", the end 2024-04-30 gives only 903, while a null end gives 901, 903 and
        // 904.
        assertEquals(Arrays.asList(901L, 903L, 904L), ids(QFilterUtil.getTimeFilter("1", start, null)));
        // Only modes "-1", "0" and "1" are accepted; "2" throws.
        assertThrows(IllegalArgumentException.class, () -> QFilterUtil.getTimeFilter("2", start, end));
    }

    /**
     * Returns Object so that assertEquals can compare the result directly with the expected id
     * lists.
     */
    private static Object ids(kd.bos.orm.query.QFilter filter) {
        return Query.ids("hbpm_positionrelation", filter.toArray());
    }
}
