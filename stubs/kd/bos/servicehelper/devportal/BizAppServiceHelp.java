/* Stand-in for the host platform's BizAppServiceHelp: the app a form belongs to; here the app of a form number is its prefix ("homs" of "homs_orgchart_new"). */
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        return formNumber.contains("_") ? formNumber.substring(0, formNumber.indexOf('_')) : formNumber;
    }
}
