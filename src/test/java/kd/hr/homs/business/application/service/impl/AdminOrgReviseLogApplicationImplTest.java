/*
 * Checks that AdminOrgReviseLogApplicationImpl turns the revise logs loaded from j4.json into one
 * Chinese sentence per log, keyed by log id, naming the history date range, the revised field and
 * its new value.
 */
package kd.hr.homs.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import host.Store;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.Test;

class AdminOrgReviseLogApplicationImplTest {

    @Test
    void oneSentencePerShownFieldAndFieldWithoutPropertyLeftOut() {
        Store.clear();
        Store.load("example/data/j4.json");
        Map<Long, String> content = new AdminOrgReviseLogApplicationImpl()
                .getLogContent(QueryServiceHelper.query("homs_adminorgreviselog", "id,entryentity.id", null));
        assertEquals(2, content.size());
        // A multilingual name is written as each value with its locale in brackets, joined by
        // commas.
        assertEquals("“2024-01-01”~“2024-06-30”的历史记录的“成立日期”修订为“2019-05-01”。", content.get(402L));
        assertEquals("“2024-01-01”~“2024-06-30”的历史记录的“名称”修订为“East Region(en),华东大区(zh-CN)”。", content.get(401L));
    }
}
