/*
 * Part of the host stand-in: the one form view. It holds the show parameter, the form's controls
 * by key (a control not added beforehand is a plain Control), the data model over one record of
 * the form's entity, a page cache, and what the form showed: forms opened, confirms asked and
 * notifications, in order. Controls record what is set on them, so a run can print it; a confirm
 * is answered by calling the plugin's confirm handling with its listener's callback id.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;

public class View implements IFormView {
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final List<Object> shown = new ArrayList<>();
    private final Model model;
    private IFormView parentView;

    public View() {
        this(null);
    }

    /** A view of a form over the record, its entity being the form's. */
    public View(DynamicObject dataEntity) {
        this.model = dataEntity == null ? null : new Model(dataEntity);
        if (dataEntity != null) {
            showParameter.setFormId(dataEntity.getDataEntityType().getName());
        }
    }

    /** Puts a control of a given kind on the form, as its layout would. */
    public View addControl(Control control) {
        controls.put(control.getKey(), control);
        return this;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Control::new);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /** Makes this view one opened from the given view. */
    public View setParentView(IFormView parentView) {
        this.parentView = parentView;
        return this;
    }

    @Override
    public String getEntityId() {
        return model == null ? showParameter.getFormId() : model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    /** What the form showed, in order: show parameters of forms opened, confirms and notifications. */
    public List<Object> getShown() {
        return shown;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shown.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        shown.add("confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        shown.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        shown.add("tip: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result, String operationName) {
        shown.add("operation result of " + operationName + ": " + result);
    }

    @Override
    public void updateView(String key) {
        getControl(key).getRecorded().merge("updated", 1, (a, b) -> (Integer) a + 1);
    }

    @Override
    public void updateView(String key, int row) {
        updateView(key);
    }
}
