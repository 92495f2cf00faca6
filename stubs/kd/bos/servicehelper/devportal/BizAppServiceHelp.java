/* Stand-in for the host platform's BizAppServiceHelp: the app a form belongs to; here the app (bos_devportal_bizapp) whose number is the form number's prefix ("homs" of "homs_orgchart_new"). */
package kd.bos.servicehelper.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(formNumber.split("_")[0]);
        return app == null ? null : app.getId();
    }
}
