/* Stand-in for the HR base platform's HRPluginProxy: calls the plugins registered for its extension point, or the default instance when none is, through the one plugin proxy (kd.bos.extplugin.PluginProxy). */
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

import kd.bos.extplugin.PluginProxy;

public class HRPluginProxy<T> {
    private final PluginProxy<T> proxy;

    public HRPluginProxy(T defaultPlugin, Class<T> type, String extensionPoint) {
        this.proxy = PluginProxy.create(defaultPlugin, type, extensionPoint);
    }

    /** Calls each registered plugin, or the default one, and gives their results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return proxy.callReplace(call);
    }
}
