/*
 * Stand-in for the host platform's PluginProxy: here the one registry of extension plugins by
 * extension-point name. A run or a test registers a plugin for a point; the proxies of the point
 * then run the registered plugins in place of the default instance their caller hands in.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginProxy {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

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
