/*
 * Tests ProxyUtils against the org chart data on one date and structure project "1010". The batch
 * lookup returns company names only for the orgs that get one. The single lookup agrees with it
 * and gives null where the batch omits the org. It also tests that the custom tree filter is null
 * with no plugin and comes from a registered tree filter plugin otherwise.
 */
package kd.hr.homs.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import host.Store;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.homs.formplugin.extpoint.ITreeFilterServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.TreeFilterServiceEventArgs;
import org.junit.jupiter.api.Test;

class ProxyUtilsTest {

    @Test
    void companyNamesBesideOrgsButNotCompanies() {
        Store.clear();
        Store.load("example/data/orgchart.json");
        Date date = Store.parseDate("2024-06-01");
        Map<Long, String> names = ProxyUtils.getLeftTreeNodeNames(new HashSet<>(Arrays.asList(100001L, 100003L, 100006L)), date, "1010");
        // A TreeMap fixes the key order so the string comparison is stable; 100001 gets no entry
        // at all.
        assertEquals("{100003=华东公司, 100006=华南公司}", new TreeMap<>(names).toString());
        assertEquals("华东公司", ProxyUtils.getLeftTreeNodeName(100003L, date, "1010"));
        assertNull(ProxyUtils.getLeftTreeNodeName(100001L, date, "1010"));
    }

    @Test
    void customTreeFilterComesFromRegisteredPlugin() {
        // With no plugin registered, no custom filter is produced.
        assertNull(ProxyUtils.getCustomFilter("1010"));
        PluginProxy.register("kd.sdk.odc.homs.service.ITreeFilterService", new ITreeFilterServiceExtPlugin() {
            @Override
            public void beforeTreeBuildGetCustomFilter(TreeFilterServiceEventArgs args) {
                // The filter is built from the project id the caller passes in, so "1020" yields
                // structproject = 1020.
                args.setqFilter(new QFilter("structproject", "=", Long.parseLong(args.getStructProjectId())));
            }
        });
        try {
            assertEquals("(structproject = 1020)", ProxyUtils.getCustomFilter("1020").toString());
        } finally {
            // Clearing in finally keeps this plugin from reaching later tests, even when the
            // assertion fails.
            PluginProxy.clear();
        }
    }
}
