/* Stand-in for the HR base platform's HRPluginProxy: calls the plugins registered for its extension point (kd.bos.extplugin.PluginProxy), or the default instance when none is. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.extplugin.PluginProxy;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final Class<T> type;
    private final String extensionPoint;

    public HRPluginProxy(T defaultPlugin, Class<T> type, String extensionPoint) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.extensionPoint = extensionPoint;
    }

    /** Calls each registered plugin, or the default one, and gives their results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<Object> plugins = PluginProxy.getPlugins(extensionPoint);
        List<R> results = new ArrayList<>();
        for (Object plugin : plugins.isEmpty() ? Collections.singletonList(defaultPlugin) : plugins) {
            results.add(call.apply(type.cast(plugin)));
        }
        return results;
    }
}
