/* Stand-in for the host platform's EntityItem: one field of an entity's design metadata, its key and label. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityItem {
    protected final DynamicProperty property;

    public EntityItem(DynamicProperty property) {
        this.property = property;
    }

    public String getKey() {
        return property.getName();
    }

    public LocaleString getName() {
        return property.getDisplayName();
    }
}
