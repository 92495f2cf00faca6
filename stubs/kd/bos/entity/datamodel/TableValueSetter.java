/* Stand-in for the host platform's TableValueSetter: rows to create in an entry at once: the field names, then each row's values in that order. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field, Object... values) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    /** Sets a field's value in a row, the rows up to it made as needed. */
    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new Object[0]);
        }
        Object[] values = rows.get(row);
        if (values.length < fields.size()) {
            values = Arrays.copyOf(values, fields.size());
            rows.set(row, values);
        }
        values[fields.indexOf(field)] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
