/* Stand-in for the host platform's Container: a panel of a form that may be collapsed; it records that. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    public Container(String key) {
        super(key);
    }

    public void setCollapse(boolean collapse) {
        recorded.put("collapse", collapse);
    }
}
