/*
 * Part of the host stand-in: the one form view. It holds the show parameter, the page cache and
 * the form's controls by key; a control not added beforehand is a plain Control. Controls record
 * what is set on them, and the view the notifications it shows, so a run can print them.
 */
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class View implements IFormView {
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();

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
        };
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    /** The notifications shown, each "error: ..." or "tip: ...", oldest first. */
    public List<String> getNotifications() {
        return notifications;
    }
}
