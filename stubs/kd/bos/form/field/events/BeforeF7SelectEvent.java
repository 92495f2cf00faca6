/* Stand-in for the host platform's BeforeF7SelectEvent: a picker about to open, with its list's show parameter and the filters a plugin adds; for a field's picker also the field, the entry row and the value the field holds. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private final FormShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final IDataEntityProperty property;
    private final int row;
    private final Object originalValue;

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this(formShowParameter, null, 0, null);
    }

    public BeforeF7SelectEvent(FormShowParameter formShowParameter, IDataEntityProperty property, int row, Object originalValue) {
        this.formShowParameter = formShowParameter;
        this.property = property;
        this.row = row;
        this.originalValue = originalValue;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public Object getOriginalValue() {
        return originalValue;
    }
}
