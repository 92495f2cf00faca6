/* Stand-in for the host platform's AbstractFormDataModel: the data model of a form; host.Model is the one model class and is one, so every form's model can be cast to it. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Appends one row to the entry for each row of the setter, with its values. */
    public abstract void batchCreateNewEntryRow(String entryName, TableValueSetter setter);
}
