/* Stand-in for the host platform's ComboProp: a drop-down field whose stored values have item names. */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    private final Map<String, String> items = new LinkedHashMap<>();

    /** Item names by stored value. */
    public Map<String, String> getItems() {
        return items;
    }

    public String getItemByName(String value) {
        return items.get(value);
    }
}
