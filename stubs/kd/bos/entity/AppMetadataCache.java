/* Stand-in for the host platform's AppMetadataCache: an app found by its number among the bos_devportal_bizapp records of the host store. */
package kd.bos.entity;

import host.Query;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        DynamicObjectCollection apps = Query.flat("bos_devportal_bizapp", "id", new QFilter("number", "=", appNumber).toArray(), null, 1);
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
