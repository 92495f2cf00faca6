/* Stand-in for the host platform's IFormView: an open form; host.View is the one implementation here. */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    void showErrorNotification(String message);

    void showTipNotification(String message);
}
