/*
 * Part of the host stand-in: the one form view. It holds the show parameter and the form's
 * controls by key; a control not added beforehand is a plain Control. Controls record what is set
 * on them, so a run can print it.
 */
package host;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class View implements IFormView {
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();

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
}
