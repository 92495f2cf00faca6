/* Stand-in for the host platform's MetadataServiceHelper: entity types from the host's metadata loader. */
package kd.bos.servicehelper;

import host.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.type(entityName);
    }
}
