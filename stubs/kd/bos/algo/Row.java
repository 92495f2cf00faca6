/* Stand-in for the host platform's Row: one row of a DataSet, its values read by column label, case aside. */
package kd.bos.algo;

import java.math.BigDecimal;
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

    default BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null ? null : new BigDecimal(value.toString());
    }

    default Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString());
    }
}
