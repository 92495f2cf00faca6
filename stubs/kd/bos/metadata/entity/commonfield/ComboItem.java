/* Stand-in for the host platform's ComboItem: one value of a drop-down field and its caption. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private final String value;
    private final LocaleString caption;

    public ComboItem(String value, String caption) {
        this.value = value;
        this.caption = new LocaleString(caption);
    }

    public String getValue() {
        return value;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
