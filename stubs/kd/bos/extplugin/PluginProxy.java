/*
 * Stand-in for the host platform's PluginProxy: here the one registry of extension plugins by
 * extension-point name. A run or a test registers a plugin for a point; the proxies of the point
 * then run the registered plugins in place of the default instance their caller hands in.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final Class<T> type;
    private final String extensionPoint;

    private PluginProxy(T defaultPlugin, Class<T> type, String extensionPoint) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.extensionPoint = extensionPoint;
    }

    /** The proxy of an extension point, with the instance that runs when no plugin is registered. */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint) {
        return new PluginProxy<>(defaultPlugin, type, extensionPoint);
    }

    /** Calls each registered plugin, or the default one, and gives their results. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<Object> plugins = getPlugins(extensionPoint);
        List<R> results = new ArrayList<>();
        for (Object plugin : plugins.isEmpty() ? Collections.singletonList(defaultPlugin) : plugins) {
            results.add(call.apply(type.cast(plugin)));
        }
        return results;
    }

    public static void register(String extensionPoint, Object plugin) {
        PLUGINS.computeIfAbsent(extensionPoint, point -> new ArrayList<>()).add(plugin);
    }

    public static void clear() {
        PLUGINS.clear();
    }

    /** The plugins registered for the point, in the order they were registered. */
    public static List<Object> getPlugins(String extensionPoint) {
        return PLUGINS.getOrDefault(extensionPoint, new ArrayList<>());
    }
}
