/* Stand-in for the host platform's TabPage: one page of a tab; it records its caption. */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    public TabPage(String key) {
        super(key);
    }

    public void setText(LocaleString text) {
        recorded.put("text", text);
    }
}
