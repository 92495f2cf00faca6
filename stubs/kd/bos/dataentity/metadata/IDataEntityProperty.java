/* Stand-in for the host platform's IDataEntityProperty: one field of an entity, with its label. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    LocaleString getDisplayName();
}
