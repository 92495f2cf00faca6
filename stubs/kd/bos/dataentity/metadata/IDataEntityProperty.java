/* Stand-in for the host platform's IDataEntityProperty: one field of an entity, with its label and the type that declares it. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    LocaleString getDisplayName();

    /** The entity or entry type that declares the field. */
    IDataEntityType getParent();

    /** The Java type of the field's value. */
    Class<?> getPropertyType();
}
