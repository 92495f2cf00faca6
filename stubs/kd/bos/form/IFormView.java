/* Stand-in for the host platform's IFormView: an open form; host.View is the one implementation here. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    /** The view this form was opened from, or null. */
    IFormView getParentView();

    String getEntityId();

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showOperationResult(OperationResult result, String operationName);

    void updateView(String key);

    void updateView(String key, int row);

    String getPageId();

    /** The view of the page with that id, without its plugins. */
    IFormView getViewNoPlugin(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(OperationStatus status);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void cacheFormShowParameter();
}
