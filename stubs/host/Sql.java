/*
 * Part of the host stand-in: runs the project's SQL text on an in-memory H2 database. Just before
 * each query, every table the SQL names (t_...) is built afresh from the store's records of the
 * entity whose metadata names that table, by its column names, or from the rows of the entry that
 * names it (fid holding the header's id); booleans are kept as '1'/'0' and a multi-language text
 * as its current-language value. Values go in as parameters.
 */
package host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public final class Sql {
    private static final Pattern TABLE = Pattern.compile("\\bt_\\w+", Pattern.CASE_INSENSITIVE);
    private static Connection connection;

    private Sql() {
    }

    public static synchronized DataSet query(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData columns = result.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    row.put(columns.getColumnLabel(i), result.getObject(i));
                }
                rows.add(row::get);
            }
            Iterator<Row> cursor = rows.iterator();
            return new DataSet() {
                @Override
                public Iterator<Row> iterator() {
                    return cursor;
                }

                @Override
                public boolean hasNext() {
                    return cursor.hasNext();
                }

                @Override
                public Row next() {
                    return cursor.next();
                }

                @Override
                public void close() {
                }
            };
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs a statement that changes the database, such as the temporary tables' DDL and inserts. */
    public static synchronized void execute(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1");
        }
        Set<String> tables = new LinkedHashSet<>();
        Matcher matcher = TABLE.matcher(sql);
        while (matcher.find()) {
            tables.add(matcher.group().toLowerCase(Locale.ROOT));
        }
        for (String table : tables) {
            MainEntityType type = Meta.byTable(table);
            if (type != null) {
                copy(table, type, null);
            }
            MainEntityType header = type == null ? Meta.byEntryTable(table) : null;
            if (header != null) {
                copy(table, header, Meta.entryOf(header, table));
            }
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** Builds the table from the entity's records, or from the rows of one of its entries with fid holding the header's id. */
    private static void copy(String table, MainEntityType type, EntryProp entry) throws SQLException {
        List<DynamicProperty> fields = new ArrayList<>();
        StringBuilder create = new StringBuilder("create table ").append(table).append(" (");
        if (entry != null) {
            create.append("fid bigint, ");
        }
        for (IDataEntityProperty field : (entry == null ? type : entry.getDynamicCollectionItemPropertyType()).getProperties()) {
            DynamicProperty property = (DynamicProperty) field;
            if (!(property instanceof EntryProp)) {
                create.append(fields.isEmpty() ? "" : ", ").append(property.getAlias()).append(' ').append(sqlType(property));
                fields.add(property);
            }
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("drop table if exists " + table);
            statement.execute(create.append(')').toString());
        }
        int first = entry == null ? 0 : 1;
        String insert = "insert into " + table + " values (" + "?,".repeat(fields.size() + first - 1) + "?)";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (Map<String, Object> record : Store.records(type.getName())) {
                List<?> rows = entry == null ? List.of(record) : (List<?>) record.getOrDefault(entry.getName(), List.of());
                for (Object row : rows) {
                    if (entry != null) {
                        statement.setObject(1, record.get("id"));
                    }
                    for (int i = 0; i < fields.size(); i++) {
                        Object value = Query.resolve(entry == null ? type : entry.getDynamicCollectionItemPropertyType(),
                                cast(row), null, null, fields.get(i).getName());
                        statement.setObject(i + first + 1, value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value);
                    }
                    statement.addBatch();
                }
            }
            statement.executeBatch();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object row) {
        return (Map<String, Object>) row;
    }

    private static String sqlType(DynamicProperty property) {
        switch (property.getKind()) {
            case "long": case "basedata": case "user": return "bigint";
            case "int": return "int";
            case "decimal": return "decimal(23,10)";
            case "boolean": return "char(1)";
            case "date": case "datetime": return "timestamp";
            default: return "varchar";
        }
    }
}
