/* Stand-in for the host platform's SqlBuilder: SQL text built piece by piece, each piece with the values of its placeholders. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    /** Appends " <prefix> in (?,...)" with one placeholder per value. */
    public SqlBuilder appendIn(String prefix, List<?> values) {
        sql.append(' ').append(prefix).append(" in (").append(String.join(",", Collections.nCopies(values.size(), "?"))).append(") ");
        params.addAll(values);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
