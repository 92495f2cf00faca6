/* Stand-in for the host platform's IDataModel: the data of an open form, one record with its entry rows; host.Model is the one implementation here. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    /** A field of the header or of an entry, by name. */
    IDataEntityProperty getProperty(String name);

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    /** The rows of an entry. */
    DynamicObjectCollection getEntryEntity(String entryName);

    /** Removes the entry's rows at the given indexes. */
    void deleteEntryRows(String entryName, int[] rows);

    void beginInit();

    void endInit();
}
