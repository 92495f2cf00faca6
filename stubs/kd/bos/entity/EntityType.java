/* Stand-in for the host platform's EntityType: an entity's type with its table, as the metadata loader reads it. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private final String table;

    public EntityType(String name, String table) {
        super(name);
        this.table = table;
    }

    public String getAlias() {
        return table;
    }
}
