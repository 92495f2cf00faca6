/* Stand-in for the host platform's AnchorItems: one anchor of an anchor bar, the panel it leads to and its caption. */
package kd.bos.entity;

public class AnchorItems {
    private final String key;
    private final String caption;

    public AnchorItems(String key, String caption, String icon) {
        this.key = key;
        this.caption = caption;
    }

    @Override
    public String toString() {
        return key + ":" + caption;
    }
}
