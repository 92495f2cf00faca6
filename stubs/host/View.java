/*
 * Part of the host stand-in: the one form view, a bill view for every form. It holds the show
 * parameter (a bill's, with the bill status), the form's controls by key (those the form's
 * metadata lays out, of their kinds; a control not laid out or added beforehand is a plain
 * Control), the data model over one record of the form's entity, a page cache, a page id under
 * which the session finds the view, and what the form showed: forms opened, confirms asked and
 * notifications, in order. Controls record what is set on them (visible, enable, per row too,
 * metadata, field tips), so a run can print it; a confirm (a View.Confirm) is answered by calling the
 * plugin's confirm handling with its listener's callback id and custom value. The status a view is set to is its show parameter's.
 * A view may also be the page that a form showed, opened with that show parameter (a list's, say),
 * and holds the model of its tree control: the root of the tree the page shows.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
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
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class View extends BillView {
    private static final Map<String, View> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final Map<String, Function<String, Control>> KINDS = Map.of("container", Container::new, "tab", Tab::new,
            "tabpage", TabPage::new, "entrygrid", EntryGrid::new, "splitcontainer", SplitContainer::new,
            "customcontrol", CustomControl::new, "anchorcontrol", AnchorControl::new);
    private static final Set<String> FORM_OPERATIONS = Set.of("close", "add");
    private final FormShowParameter showParameter;
    private final String pageId = "page" + PAGE_IDS.incrementAndGet();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final List<Object> shown = new ArrayList<>();
    private final Model model;
    private IFormView parentView;
    private TreeNode treeRoot;

    public View() {
        this((DynamicObject) null);
    }

    /** A view of a form over the record, its entity being the form's. */
    public View(DynamicObject dataEntity) {
        this(dataEntity, new BillShowParameter());
    }

    /** The page a form showed, opened with the show parameter it was shown with. */
    public View(FormShowParameter shown) {
        this(null, shown);
    }

    private View(DynamicObject dataEntity, FormShowParameter showParameter) {
        this.showParameter = showParameter;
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

    /** The form's controls by key, in the order they were laid out or first reached. */
    public Map<String, Control> getControls() {
        return controls;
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
        shown.add(new Confirm(listener.getCallBackId(), options, message, null));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
                            Map<Integer, String> buttonNames, String customValue) {
        shown.add(new Confirm(listener.getCallBackId(), options, message, customValue));
    }

    /** A confirm asked: its callback id and the custom value its answer carries back. */
    public static final class Confirm {
        public final String callBackId;
        public final String customValue;
        private final String text;

        Confirm(String callBackId, MessageBoxOptions options, String message, String customValue) {
            this.callBackId = callBackId;
            this.customValue = customValue;
            this.text = "confirm " + callBackId + " (" + options + "): " + message + (customValue == null ? "" : " [" + customValue + "]");
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public void showSuccessNotification(String message) {
        shown.add("success: " + message);
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        getControl(tip.getFieldKey()).getRecorded().put("field tip", tip);
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parentView;
    }

    /** Form operations (closing the form, the add button) are shown; the others act on the store through OperationServiceHelper. */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        shown.add("operation " + operationKey);
        return FORM_OPERATIONS.contains(operationKey) ? new OperationResult()
                : OperationServiceHelper.executeOperate(operationKey, getEntityId(), new Object[] {model.getDataEntity()}, OperateOption.create());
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
        ((BillShowParameter) showParameter).setBillStatus(status);
    }

    /** The model of the page's tree control, over the tree it shows. */
    public ITreeModel getTreeModel() {
        return () -> treeRoot;
    }

    /** The page's tree control shows the tree under the root. */
    public void showTree(TreeNode root) {
        treeRoot = root;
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
