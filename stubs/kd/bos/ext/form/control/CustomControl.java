/* Stand-in for the host platform's CustomControl: a control that takes a data map for its front-end; the last data set is recorded. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        recorded.put("data", data);
    }
}
