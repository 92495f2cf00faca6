/*
 * Part of the host stand-in: the one in-memory store of records, keyed by entity name and id, that
 * every read and write of business data goes through. A record is a map of field values: a
 * reference holds the referenced id, a multi-basedata field a list of ids, an entry a list of row
 * maps, a multi-language text a LocaleString. load reads a data set
 * {"entity": [{"field": value, ...}]}: a reference is the referenced id, a multi-language text a
 * string, dates "yyyy-MM-dd[ HH:mm:ss]", an entry an array of rows. Records are kept by table where
 * the metadata names one, so entities over one table reach the same records, each seeing the
 * fields its own metadata declares.
 */
package host;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public final class Store {
    private static Map<String, Map<Object, Map<String, Object>>> data = new LinkedHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1000000L);

    private Store() {
    }

    public static synchronized void clear() {
        data = new LinkedHashMap<>();
    }

    public static synchronized Collection<Map<String, Object>> records(String entity) {
        return new ArrayList<>(data.getOrDefault(bucket(entity), Collections.emptyMap()).values());
    }

    public static synchronized Map<String, Object> get(String entity, Object id) {
        return data.getOrDefault(bucket(entity), Collections.emptyMap()).get(key(id));
    }

    public static synchronized void put(String entity, Map<String, Object> record) {
        if (record.get("id") instanceof Number) {
            SEQUENCE.accumulateAndGet(((Number) record.get("id")).longValue(), Math::max);
        }
        data.computeIfAbsent(bucket(entity), name -> new LinkedHashMap<>()).put(key(record.get("id")), record);
    }

    public static synchronized boolean remove(String entity, Object id) {
        return data.getOrDefault(bucket(entity), Collections.emptyMap()).remove(key(id)) != null;
    }

    /** The key an entity's records are kept under: its table, or its name where it has none. */
    private static String bucket(String entity) {
        String table = Meta.type(entity).getAlias();
        return table == null ? entity : table.toLowerCase(Locale.ROOT);
    }

    /** The type to show the records kept under a key of the snapshot with. */
    public static DynamicObjectType typeOf(String bucket) {
        return bucket.startsWith("t_") ? Meta.byTable(bucket) : Meta.type(bucket);
    }

    /** A new id, above every id the store holds. */
    public static long newId() {
        return SEQUENCE.incrementAndGet();
    }

    /** A copy of the store that restore puts back; records are replaced, never changed, on save. */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, Map<String, Object>>> copy = new LinkedHashMap<>();
        data.forEach((entity, records) -> copy.put(entity, new LinkedHashMap<>(records)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        data = (Map<String, Map<Object, Map<String, Object>>>) snapshot;
    }

    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id instanceof String && ((String) id).matches("-?\\d+") ? Long.valueOf((String) id) : id;
    }

    /** Loads a data set file into the store. */
    public static void load(String path) {
        try {
            loadJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loadJson(String json) {
        JSONObject dataSet = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : dataSet.keySet()) {
            DynamicObjectType type = Meta.type(entity);
            for (Object row : dataSet.getJSONArray(entity)) {
                put(entity, fromJson(type, (JSONObject) row));
            }
        }
    }

    private static Map<String, Object> fromJson(DynamicObjectType type, JSONObject row) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (String name : row.keySet()) {
            DynamicProperty property = (DynamicProperty) type.getProperty(name);
            if (property == null) {
                throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + name);
            }
            Object value = row.get(name);
            if (property instanceof EntryProp && !"mulbasedata".equals(property.getKind())) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object entryRow : (JSONArray) value) {
                    rows.add(fromJson(((EntryProp) property).getDynamicCollectionItemPropertyType(), (JSONObject) entryRow));
                    rows.get(rows.size() - 1).putIfAbsent("seq", rows.size());
                }
                value = rows;
            }
            record.put(property.getName(), value(property, value));
        }
        record.computeIfAbsent("id", name -> newId());
        return record;
    }

    /** A field value in the form the store keeps it. */
    static Object value(DynamicProperty property, Object value) {
        if (value == null) {
            return null;
        }
        switch (property.getKind()) {
            case "basedata": case "user": case "long":
                return id(value);
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
            case "decimal":
                return new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equals(value.toString());
            case "date": case "datetime":
                return value instanceof Date ? value : parseDate(value.toString());
            case "mltext":
                LocaleString text = new LocaleString();
                if (value instanceof Map) {
                    ((Map<?, ?>) value).forEach((lang, item) -> text.put(String.valueOf(lang), String.valueOf(item)));
                } else {
                    text.setLocaleValue(value.toString());
                }
                return text;
            case "mulbasedata":
                List<Long> ids = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    ids.add(id(item instanceof DynamicObject ? ((DynamicObject) item).get("fbasedataid") : item));
                }
                return ids;
            case "entry":
                return value;
            default:
                return value.toString();
        }
    }

    private static Long id(Object value) {
        value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }

    /** The record as a DynamicObject of the given type; references load when first read. */
    public static DynamicObject toObject(DynamicObjectType type, Map<String, Object> record) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty field : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) field;
            Object value = record.get(property.getName());
            if (value == null || property.getBaseEntityId() != null && Long.valueOf(0L).equals(value)) {
                continue;
            }
            switch (property.getKind()) {
                case "basedata": case "user":
                    object.set(property.getName(), reference(property.getBaseEntityId(), value));
                    break;
                case "mulbasedata": case "entry":
                    DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                    for (Object item : (List<?>) value) {
                        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                        if (item instanceof Map) {
                            row = toObject(rows.getDynamicObjectType(), castRecord(item));
                        } else {
                            row.set("fbasedataid", reference(property.getBaseEntityId(), item));
                        }
                        rows.add(row);
                    }
                    break;
                case "mltext":
                    LocaleString text = new OrmLocaleValue();
                    text.putAll((LocaleString) value);
                    object.set(property.getName(), text);
                    break;
                default:
                    object.set(property.getName(), value);
            }
        }
        return object;
    }

    /** A reference that loads the referenced record when first read; an id with no record gives an object with just that id. */
    public static Supplier<DynamicObject> reference(String entity, Object id) {
        return () -> {
            Map<String, Object> record = get(entity, id);
            if (record == null) {
                record = Collections.singletonMap("id", id);
            }
            return toObject(Meta.type(entity), record);
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castRecord(Object row) {
        return (Map<String, Object>) row;
    }

    /**
     * Saves the object into its entity's records, giving it and its entry rows new ids where they
     * have none and stamping its modify time where its entity declares one, as the host does. The
     * fields of the object's type replace the stored ones; others stay.
     */
    public static DynamicObject save(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        if (object.getDataEntityType().getProperty("modifytime") != null) {
            object.set("modifytime", new Date());
        }
        Map<String, Object> record = toRecord(object);
        Map<String, Object> stored = get(entity, record.get("id"));
        if (stored != null) {
            Map<String, Object> merged = new LinkedHashMap<>(stored);
            merged.putAll(record);
            record = merged;
        }
        put(entity, record);
        return object;
    }

    private static Map<String, Object> toRecord(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", newId());
        }
        Map<String, Object> record = new LinkedHashMap<>();
        for (IDataEntityProperty field : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) field;
            Object value = object.get(property.getName());
            if ("entry".equals(property.getKind())) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(toRecord(row));
                    if (Integer.valueOf(0).equals(rows.get(rows.size() - 1).get("seq"))) {
                        rows.get(rows.size() - 1).put("seq", rows.size());
                    }
                }
                value = rows;
            }
            record.put(property.getName(), value(property, value));
        }
        return record;
    }
}
