/* Stand-in for the host platform's MainEntityType: the type of an entity's header record, with its entries. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    public MainEntityType(String name, String table) {
        super(name, table);
    }

    /** The entity itself and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        getProperties().stream().filter(property -> property instanceof EntryProp)
                .forEach(entry -> entities.put(entry.getName(), (EntityType) ((EntryProp) entry).getDynamicCollectionItemPropertyType()));
        return entities;
    }

    /** A field of the header or of one of its entries, entries and multi-basedata fields too, or null. */
    public IDataEntityProperty findProperty(String name) {
        return getAllEntities().values().stream().map(entity -> entity.getProperty(name)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** The fields of the header and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(entity -> entity.getProperties().stream()
                .filter(property -> !(property instanceof EntryProp)).forEach(property -> fields.put(property.getName(), property)));
        return fields;
    }
}
