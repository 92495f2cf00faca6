/* Stand-in for the host platform's Tab: a tab control; it records the tab page made active. */
package kd.bos.form.container;

public class Tab extends Container {

    public Tab(String key) {
        super(key);
    }

    public void activeTab(String tabPageKey) {
        recorded.put("active", tabPageKey);
    }
}
