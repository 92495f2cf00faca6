/* Stand-in for the host platform's AnchorControl: a form's anchor bar; it records its anchors and highlight flag. */
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    public AnchorControl(String key) {
        super(key);
    }

    public void addItems(List<AnchorItems> items) {
        recorded.put("items", items);
    }

    public void setHighlight(boolean highlight) {
        recorded.put("highlight", highlight);
    }
}
