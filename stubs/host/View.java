/*
 * Part of the host stand-in: the one form view, a bill view for every form. It holds the show
 * parameter (a bill's, with the bill status), the form's controls by key (those the form's
 * metadata lays out, of their kinds; a control not laid out or added beforehand is a plain
 * Control), the data model over one record of the form's entity, a page cache, a page id under
 * which the session finds the view, and what the form showed: forms opened, confirms asked and
 * notifications, in order. Controls record what is set on them (visible, enable, per row too,
 * metadata), so a run can print it; a confirm is answered by calling the plugin's confirm handling
 * with its listener's callback id. The status a view is set to is its show parameter's.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.mvc.bill.BillView;

public class View extends BillView {
    private static final Map<String, View> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final Map<String, Function<String, Control>> KINDS = Map.of("container", Container::new, "tab", Tab::new,
            "tabpage", TabPage::new, "entrygrid", EntryGrid::new, "splitcontainer", SplitContainer::new,
            "customcontrol", CustomControl::new, "anchorcontrol", AnchorControl::new);
    private final BillShowParameter showParameter = new BillShowParameter();
    private final String pageId = "page" + PAGE_IDS.incrementAndGet();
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
        if (dataEntity != null && dataEntity.getDataEntityType() instanceof MainEntityType) {
            JSONObject layout = Meta.controls(dataEntity.getDataEntityType().getName());
            layout.forEach((key, control) -> addControl(KINDS.get(((JSONObject) control).getString("type")).apply(key)));
        }
        PAGES.put(pageId, this);
    }

    /** The view of the page with that id, or null. */
    public static View byPageId(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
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

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return byPageId(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControl(key).getRecorded().put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            getControl(key).getRecorded().put("enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            getControl(key).getRecorded().put("enable row " + row, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        showParameter.setBillStatus(status);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        getControl(key).getRecorded().put("metadata", metadata);
    }

    /** The show parameter lives as long as this view here, so there is nothing to keep elsewhere. */
    @Override
    public void cacheFormShowParameter() {
    }
}
