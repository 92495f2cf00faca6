/* Stand-in for the host platform's EntityMetadataCache: entity types from the one metadata loader (host.Meta). */
package kd.bos.entity;

import java.util.List;

import host.Meta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.type(entityName);
    }

    /** The entity's type narrowed to the given fields, as queries give it. */
    public static DynamicObjectType getSubDataEntityType(String entityName, List<String> properties) {
        return Meta.subType(entityName, properties);
    }
}
