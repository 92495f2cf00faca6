/* Stand-in for the host platform's Row: one row of a DataSet, its values read by column label, case aside. */
package kd.bos.algo;

import java.util.Date;

public interface Row {
    Object get(String field);

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    default Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).intValue();
    }

    default String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    default Date getDate(String field) {
        return (Date) get(field);
    }

    default Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString());
    }
}
