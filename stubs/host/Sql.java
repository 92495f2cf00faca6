/*
 * Part of the host stand-in: runs the project's SQL text on an in-memory H2 database. Just before
 * each query, every table the SQL names (t_...) is built afresh from the store's records: an
 * entity's table by its column names, an entry's table from the entry rows of the records (the
 * header's id in the entry's parent column), a "_l" table from the multi-language texts of the
 * table's rows (one row per language, column flocaleid), and a "_a" table as a copy of its base
 * table, as the host splits an entity over several tables. Booleans are kept as '1'/'0' and a
 * multi-language text as its current-language value in the base table. Values go in as
 * parameters. The host's escape for a timestamp literal, {ts'yyyy-MM-dd HH:mm:ss'}, is translated
 * into H2's TIMESTAMP literal, as the host translates its SQL for each database.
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
import java.util.Collections;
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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;

public final class Sql {
    private static final Pattern TABLE = Pattern.compile("\\bt_\\w+", Pattern.CASE_INSENSITIVE);
    private static Connection connection;

    /** What a caller does with the result set of a query. */
    public interface Handler<T> {
        T handle(ResultSet resultSet) throws Exception;
    }

    private Sql() {
    }

    public static synchronized DataSet query(String sql, Object... params) {
        return query(sql, params, result -> {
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
        });
    }

    public static synchronized <T> T query(String sql, Object[] params, Handler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            return handler.handle(result);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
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
            build(table);
        }
        PreparedStatement statement = connection.prepareStatement(sql.replaceAll("\\{ts\\s*'([^']*)'\\}", "TIMESTAMP '$1'"));
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** Builds the table from the store, if the metadata names it or its base table. */
    private static void build(String table) throws SQLException {
        EntityType type = Meta.byTable(table);
        String base = table.substring(0, table.length() - 2);
        if (type == null && (table.endsWith("_l") || table.endsWith("_a")) && Meta.byTable(base) != null) {
            copy(table, Meta.byTable(base), table.endsWith("_l"));
        } else if (type != null) {
            copy(table, type, false);
        }
    }

    /** Copies the rows of the type's table; for a "_l" table, its multi-language texts by language. */
    private static void copy(String table, EntityType type, boolean locales) throws SQLException {
        EntryProp entry = Meta.entryPropByTable(type.getAlias());
        List<DynamicProperty> fields = new ArrayList<>();
        StringBuilder create = new StringBuilder("create table ").append(table).append(" (");
        if (entry != null && !locales) {
            create.append(entry.getAlias()).append(" bigint");
        }
        if (locales) {
            create.append("flocaleid varchar");
        }
        for (IDataEntityProperty field : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) field;
            if (!(property instanceof EntryProp) && (!locales || "id".equals(property.getName()) || "mltext".equals(property.getKind()))) {
                create.append(fields.isEmpty() && entry == null && !locales ? "" : ", ")
                        .append(property.getAlias()).append(' ').append(sqlType(property));
                fields.add(property);
            }
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("drop table if exists " + table);
            statement.execute(create.append(')').toString());
        }
        int columns = fields.size() + (entry != null && !locales || locales ? 1 : 0);
        String insert = "insert into " + table + " values (" + "?,".repeat(columns - 1) + "?)";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (Object[] row : rows(type, entry)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> record = (Map<String, Object>) row[1];
                for (String locale : locales ? locales(type, record) : Collections.singletonList((String) null)) {
                    int column = 1;
                    if (entry != null && !locales || locales) {
                        statement.setObject(column++, locales ? locale : row[0]);
                    }
                    for (DynamicProperty field : fields) {
                        Object value = locales && record.get(field.getName()) instanceof LocaleString
                                ? ((LocaleString) record.get(field.getName())).get(locale)
                                : Query.resolve(type, record, null, null, field.getName());
                        statement.setObject(column++, value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value);
                    }
                    statement.addBatch();
                }
            }
            statement.executeBatch();
        }
    }

    /** The table's rows, each with the id of the header it belongs to (null for a header). */
    private static List<Object[]> rows(EntityType type, EntryProp entry) {
        List<Object[]> rows = new ArrayList<>();
        if (entry == null) {
            Store.records(type.getName()).forEach(record -> rows.add(new Object[] {null, record}));
            return rows;
        }
        String entity = Meta.ownerOf(entry);
        for (Map<String, Object> record : Store.records(entity)) {
            for (Object row : (List<?>) record.getOrDefault(entry.getName(), Collections.emptyList())) {
                rows.add(new Object[] {record.get("id"), row});
            }
        }
        return rows;
    }

    private static List<String> locales(EntityType type, Map<String, Object> record) {
        Set<String> locales = new LinkedHashSet<>();
        for (IDataEntityProperty field : type.getProperties()) {
            if (record.get(field.getName()) instanceof LocaleString) {
                locales.addAll(((LocaleString) record.get(field.getName())).keySet());
            }
        }
        return new ArrayList<>(locales);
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
