/*
 * Stand-in for the host platform's DataEntityPropertyCollection: an entity's fields in declared
 * order, found by name or by a second name that the metadata gives a field over the same column.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private final Map<String, IDataEntityProperty> aliases = new HashMap<>();

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return aliases.get(name);
    }

    /** Finds the field also by the second name. */
    public void alias(String name, IDataEntityProperty property) {
        aliases.put(name, property);
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
