/* Stand-in for the host platform's IDataEntityType: an entity's name, its fields and its table. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();

    /** The table, where the metadata names one. */
    String getAlias();

    String getDBRouteKey();
}
