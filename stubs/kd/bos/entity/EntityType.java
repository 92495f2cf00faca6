/* Stand-in for the host platform's EntityType: an entity's type with its table, as the metadata loader reads it. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private final String table;

    public EntityType(String name, String table) {
        super(name);
        this.table = table;
    }

    @Override
    public String getAlias() {
        return table;
    }

    /** The fields by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }
}
