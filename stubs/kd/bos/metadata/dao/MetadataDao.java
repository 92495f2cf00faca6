/* Stand-in for the host platform's MetadataDao: a form's id is its entity number here, and its runtime entity metadata is built from the host's metadata loader. */
package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return new EntityMetadata(id);
    }
}
