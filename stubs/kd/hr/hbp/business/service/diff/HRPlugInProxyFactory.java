/* Stand-in for the HR base platform's HRPlugInProxyFactory: makes the proxy of an extension point over the plugin registry (kd.bos.extplugin.PluginProxy); the last argument, null from the project, is not used here. */
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object option) {
        return new HRPluginProxy<>(defaultPlugin, type, extensionPoint);
    }
}
