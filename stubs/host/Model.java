/*
 * Part of the host stand-in: the data model of the one form view. It holds one record of the
 * form's entity with its entry rows; a field is set and read on the header by name, or on an entry
 * row by name and row index. Setting a value outside beginInit/endInit marks the model changed.
 * A basedata field may be set to a record or to its id. Rows created in an entry get their seq, and
 * the rows after deleted ones move up.
 */
package host;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;

public class Model extends AbstractFormDataModel {
    private final DynamicObject dataEntity;
    private boolean initializing;
    private boolean changed;

    public Model(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return getDataEntityType().getAllFields().get(name);
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.containsProperty(name) ? dataEntity.get(name) : getValue(name, 0);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = entryOf(name);
        return row < rows.size() ? rows.get(row).get(name) : null;
    }

    @Override
    public void setValue(String name, Object value) {
        if (!dataEntity.containsProperty(name)) {
            setValue(name, value, 0);
            return;
        }
        dataEntity.set(name, value);
        changed |= !initializing;
    }

    @Override
    public void setValue(String name, Object value, int row) {
        if (dataEntity.containsProperty(name)) {
            setValue(name, value);
            return;
        }
        entryOf(name).get(row).set(name, value);
        changed |= !initializing;
    }

    /** The rows of the entry that declares the field. */
    public DynamicObjectCollection entryOf(String field) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                return dataEntity.getDynamicObjectCollection(property.getName());
            }
        }
        throw new IllegalArgumentException("Entity " + dataEntity.getDataEntityType().getName() + " has no field " + field);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields().get(i), values[i]);
            }
            rows.add(row);
            row.set("seq", rows.size());
        }
        changed |= !initializing;
    }

    @Override
    public void deleteEntryRows(String entryName, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        Arrays.stream(rowIndexes).boxed().sorted(Comparator.reverseOrder()).forEach(index -> rows.remove((int) index));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        changed |= !initializing;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    public boolean isChanged() {
        return changed;
    }
}
