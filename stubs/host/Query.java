/*
 * Part of the host stand-in: queries over the store. A select list names fields, "a.b" paths and
 * "x as y" (or "x y") aliases; filters are QFilters evaluated over the records; orderBy sorts by
 * "field [asc|desc]" items. A query that names a field of an entry gives one row per entry row.
 * Flat rows are keyed by the select names, a reference selected alone giving its id and a
 * multi-language text its current-language value; typed results are records of the entity
 * narrowed to the selected fields.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** One record, or one record and one of its entry rows, that a query reads. */
    private static final class Hit {
        final Map<String, Object> record;
        final Map<String, Object> row;

        Hit(Map<String, Object> record, Map<String, Object> row) {
            this.record = record;
            this.row = row;
        }
    }

    /** Flat rows keyed by the select names. */
    public static DynamicObjectCollection flat(String entity, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Meta.type(entity);
        Map<String, String> columns = columns(select);
        String entry = entryOf(type, columns.keySet(), filters, orderBy);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        columns.forEach((alias, path) -> rowType.addProperty(new DynamicProperty(alias, flatKind(type, path))));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Hit hit : find(type, entry, filters, orderBy, top)) {
            DynamicObject row = new DynamicObject(rowType);
            columns.forEach((alias, path) -> row.set(alias, resolve(type, hit.record, entry, hit.row, path)));
            rows.add(row);
        }
        return rows;
    }

    /** Records of the entity narrowed to the selected fields; a null select keeps every field. */
    public static DynamicObject[] typed(String entity, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Meta.type(entity);
        Set<String> paths = select == null ? Collections.emptySet() : columns(select).keySet();
        DynamicObjectType resultType = select == null ? type : Meta.subType(entity, paths.stream()
                .map(path -> path.split("\\.")[0]).distinct().collect(Collectors.toList()));
        return find(type, null, filters, orderBy, top).stream()
                .map(hit -> Store.toObject(resultType, hit.record)).toArray(DynamicObject[]::new);
    }

    /** The value of the stand-in's own setting (the host_param record with that number), or null. */
    public static String param(String number) {
        return flat("host_param", "value", new QFilter("number", "=", number).toArray(), null, 1).stream()
                .map(row -> row.getString("value")).findFirst().orElse(null);
    }

    /** The ids of the records that pass the filters. */
    public static List<Object> ids(String entity, QFilter[] filters) {
        return find(Meta.type(entity), null, filters, null, -1).stream().map(hit -> hit.record.get("id"))
                .collect(Collectors.toList());
    }

    private static List<Hit> find(MainEntityType type, String entry, QFilter[] filters, String orderBy, int top) {
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> record : Store.records(type.getName())) {
            List<?> rows = entry == null ? Collections.singletonList(null) : (List<?>) record.getOrDefault(entry, Collections.emptyList());
            for (Object row : rows) {
                Hit hit = new Hit(record, cast(row));
                if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null
                        || filter.test(path -> resolve(type, hit.record, entry, hit.row, path)))) {
                    hits.add(hit);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Hit> order = null;
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                Comparator<Hit> next = Comparator.comparing(hit -> resolve(type, hit.record, entry, hit.row, words[0]),
                        Comparator.nullsFirst(QFilter::compare));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            hits.sort(order);
        }
        return top >= 0 && hits.size() > top ? hits.subList(0, top) : hits;
    }

    /** Select paths keyed by their alias. */
    private static Map<String, String> columns(String select) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String item : select.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                columns.put(words[words.length - 1], words[0]);
            }
        }
        return columns;
    }

    /** The entry that the select list, filters or order name a field of, if any. */
    private static String entryOf(MainEntityType type, Set<String> aliases, QFilter[] filters, String orderBy) {
        Set<String> paths = new LinkedHashSet<>(aliases);
        if (filters != null) {
            Arrays.stream(filters).filter(filter -> filter != null).forEach(filter -> paths.addAll(filter.getProperties()));
        }
        if (orderBy != null) {
            Arrays.stream(orderBy.split(",")).forEach(item -> paths.add(item.trim().split("\\s+")[0]));
        }
        for (String path : paths) {
            IDataEntityProperty property = type.getProperty(path.split("\\.")[0]);
            if (path.contains(".") && property instanceof EntryProp && "entry".equals(((DynamicProperty) property).getKind())) {
                return property.getName();
            }
        }
        return null;
    }

    private static String flatKind(DynamicObjectType type, String path) {
        String[] segments = path.split("\\.");
        IDataEntityProperty property = type.getProperty(segments[0]);
        if (property instanceof EntryProp && segments.length > 1) {
            return flatKind(((EntryProp) property).getDynamicCollectionItemPropertyType(), path.substring(path.indexOf('.') + 1));
        }
        if (property instanceof DynamicProperty && ((DynamicProperty) property).getBaseEntityId() != null && segments.length > 1) {
            return flatKind(Meta.type(((DynamicProperty) property).getBaseEntityId()), path.substring(path.indexOf('.') + 1));
        }
        String kind = property instanceof DynamicProperty ? ((DynamicProperty) property).getKind() : "long";
        return "basedata".equals(kind) || "user".equals(kind) ? "long" : "mltext".equals(kind) ? "text" : kind;
    }

    /**
     * The value of a field path of a record: a reference alone gives its id, a multi-language text
     * its current-language value, an unset field its default; a path through an entry or
     * multi-basedata field gives the list of values it reaches.
     */
    public static Object resolve(DynamicObjectType type, Map<String, Object> record, String entry, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        DynamicProperty property = (DynamicProperty) type.getProperty(head);
        if (property == null && head.endsWith("_id") && rest == null) {
            property = (DynamicProperty) type.getProperty(head.substring(0, head.length() - 3));
        }
        if (property == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + head);
        }
        Object value = record == null ? null : record.get(property.getName());
        if (property instanceof EntryProp) {
            DynamicObjectType itemType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            if ("mulbasedata".equals(property.getKind())) {
                String itemPath = rest == null ? "fbasedataid" : rest.startsWith("fbasedataid") ? rest : "fbasedataid." + rest;
                return ((List<?>) (value == null ? Collections.emptyList() : value)).stream()
                        .map(id -> resolve(itemType, Collections.singletonMap("fbasedataid", id), null, null, itemPath))
                        .collect(Collectors.toList());
            }
            if (property.getName().equals(entry)) {
                return rest == null ? row : resolve(itemType, row, null, null, rest);
            }
            List<?> rows = (List<?>) (value == null ? Collections.emptyList() : value);
            return rest == null ? rows : rows.stream().map(item -> resolve(itemType, cast(item), null, null, rest))
                    .collect(Collectors.toList());
        }
        if (property.getBaseEntityId() != null) {
            Object id = value == null ? Long.valueOf(0L) : value;
            if (rest == null || "id".equals(rest)) {
                return id;
            }
            Map<String, Object> referenced = Store.get(property.getBaseEntityId(), id);
            return resolve(Meta.type(property.getBaseEntityId()), referenced, null, null, rest);
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value == null ? property.getDefaultValue() : value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object row) {
        return (Map<String, Object>) row;
    }
}
