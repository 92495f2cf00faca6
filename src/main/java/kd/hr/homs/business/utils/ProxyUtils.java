/*
 * Gives static access to services for the administrative organization tree. Organization names are
 * looked up through LeftTreeNodeNameServiceImpl, and the single-id lookup reuses the batch lookup.
 * The tree's custom filter goes through a plugin proxy, so an extension implementing
 * ITreeFilterServiceExtPlugin can supply it.
 */
package kd.hr.homs.business.utils;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.homs.business.domain.adminorgdetail.service.LeftTreeNodeNameServiceImpl;
import kd.hr.homs.business.domain.adminorgdetail.service.TreeFilterServiceImpl;
import kd.sdk.hr.homs.formplugin.extpoint.ITreeFilterServiceExtPlugin;
import kd.sdk.hr.homs.formplugin.extpoint.TreeFilterServiceEventArgs;

/**
 * 代理service
 *
 */
public class ProxyUtils {
    /**
     * 代理行政组织的获取名称服务
     *
     * @param boIds 行政组织id
     * @param datefield 日期字段
     * @param structProjectId 发布方案id
     * @return Map 行政组织id+对应的名称
     */
    public static Map<Long, String> getLeftTreeNodeNames(Set<Long> boIds, Date datefield, String structProjectId) {
        // A new service instance is created on every call, and the call goes straight to it
        // without any plugin proxy.
        Map<Long, String> proxyResults = new LeftTreeNodeNameServiceImpl().getLeftTreeNodeNames(boIds, datefield, structProjectId);
        return proxyResults;
    }

    /**
     * 根据行政组织id获取名称
     *
     * @param boId 行政组织id
     * @param datefield 日期字段
     * @param structProjectId 发布方案id
     * @return String
     */
    public static String getLeftTreeNodeName(Long boId, Date datefield, String structProjectId) {
        // The id is wrapped in a one-element set and then read back from the result map, so an id
        // with no name entry yields null.
        Map<Long, String> result = getLeftTreeNodeNames(Sets.newHashSet(boId), datefield, structProjectId);
        return result.get(boId);
    }

    /**
     * 代理行政组织树的自定义过滤服务
     *
     * @param structProjectId 发布方案id
     * @return QFilter
     */
    public static QFilter getCustomFilter(String structProjectId) {
        // The proxy pairs a default TreeFilterServiceImpl with the extension interface and a
        // service key string. A null is passed as the last argument.
        HRPluginProxy<ITreeFilterServiceExtPlugin> pluginProxy =
                HRPlugInProxyFactory.create(new TreeFilterServiceImpl(), ITreeFilterServiceExtPlugin.class,
                        "kd.sdk.odc.homs.service.ITreeFilterService", null);
        TreeFilterServiceEventArgs args = new TreeFilterServiceEventArgs();
        args.setStructProjectId(structProjectId);

        // callReplaceIfPresent runs the lambda against the plugin when one is present. The plugin
        // writes its filter into args rather than returning it, which is why the lambda returns
        // null.
        pluginProxy.callReplaceIfPresent(plugin -> {
            ((ITreeFilterServiceExtPlugin) plugin).beforeTreeBuildGetCustomFilter(args);
            return null;
        });
        // The result is read back from args after the plugin call, so it is whatever the plugin
        // placed there, or the initial value of args if no plugin ran.
        return args.getqFilter();
    }
}
