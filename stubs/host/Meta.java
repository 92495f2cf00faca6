/*
 * Part of the host stand-in: the one metadata loader. Each entity is one JSON file, meta/<entity>.json
 * on the classpath (homs_* under src/main/resources, the others under stubs/):
 *   {"table": "t_x", "fields": {"name": "mltext", "parent": "basedata:x",
 *                               "enable": {"type": "combo", "items": {"1": "..."}, "label": "...", "col": "fenable"}},
 *    "entries": {"entryentity": {"field": "text"},
 *                "stored": {"table": "t_y", "idcol": "fdetailid", "pcol": "fentryid", "fields": {...}}}}
 * Every entity and entry row has a long "id" (column fid, or the root's "idcol"; fentryid for
 * entry rows, or the entry's "idcol"). An entry with a table keeps its rows there, the header's id
 * in column "pcol" (fid unless it says otherwise). A field's column is "f" + its name (+ "id" for
 * references) unless "col" says otherwise; a field over another field's column is that field under
 * a second name. byTable also finds entry tables. Every entry row also
 * has the host's "seq", its 1-based place. A form's layout may list its controls by key:
 *   "controls": {"tabapentry": {"type": "tab"}, "tabpageap_add": {"type": "tabpage", "name": "..."}}.
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDBizException;

public final class Meta {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> SUB_TYPES = new ConcurrentHashMap<>();
    private static final Map<EntryProp, String> OWNERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> CONTROLS = new ConcurrentHashMap<>();

    private Meta() {
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, Meta::load);
    }

    /** The controls of the entity's form layout by key, each with its "type" and, for a page, its "name". */
    public static JSONObject controls(String entity) {
        type(entity);
        return CONTROLS.get(entity);
    }

    /** The entity's type narrowed to the given top-level fields and id, as typed queries return it. */
    public static DynamicObjectType subType(String entity, List<String> fields) {
        return SUB_TYPES.computeIfAbsent(entity + ":" + fields, key -> {
            MainEntityType full = type(entity);
            MainEntityType sub = new MainEntityType(entity, full.getAlias());
            for (IDataEntityProperty property : full.getProperties()) {
                if ("id".equals(property.getName()) || fields.contains(property.getName())) {
                    sub.addProperty(property);
                }
            }
            return sub;
        });
    }

    /**
     * The type whose table the metadata names, or null: of the entities over that table the one
     * with the most fields, else an entry stored in that table.
     */
    public static EntityType byTable(String table) {
        EntityType found = null;
        for (String entity : allEntities()) {
            MainEntityType type = type(entity);
            if (table.equalsIgnoreCase(type.getAlias())
                    && (found == null || type.getProperties().size() > found.getProperties().size())) {
                found = type;
            }
        }
        return found != null ? found : entryByTable(table);
    }

    /** The entry property whose rows the table holds, or null. */
    public static EntryProp entryPropByTable(String table) {
        for (String entity : allEntities()) {
            for (IDataEntityProperty property : type(entity).getProperties()) {
                if (property instanceof EntryProp && ((EntryProp) property).getDynamicCollectionItemPropertyType() instanceof EntityType
                        && table.equalsIgnoreCase(((EntityType) ((EntryProp) property).getDynamicCollectionItemPropertyType()).getAlias())) {
                    return (EntryProp) property;
                }
            }
        }
        return null;
    }

    /** The entity that declares the entry. */
    public static String ownerOf(EntryProp entry) {
        return OWNERS.get(entry);
    }

    private static EntityType entryByTable(String table) {
        EntryProp entry = entryPropByTable(table);
        return entry == null ? null : (EntityType) entry.getDynamicCollectionItemPropertyType();
    }

    private static List<String> allEntities() {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("meta");
            while (dirs.hasMoreElements()) {
                File[] files = new File(dirs.nextElement().toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    names.add(file.getName().replace(".json", ""));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static MainEntityType load(String entity) {
        JSONObject root;
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("meta/" + entity + ".json")) {
            if (in == null) {
                throw new KDBizException("No metadata for entity " + entity);
            }
            root = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        MainEntityType type = new MainEntityType(entity, root.getString("table"));
        CONTROLS.put(entity, root.getJSONObject("controls") == null ? new JSONObject() : root.getJSONObject("controls"));
        addFields(type, entity, root.getString("idcol") == null ? "fid" : root.getString("idcol"),
                root.getJSONObject("fields"));
        JSONObject entries = root.getJSONObject("entries");
        if (entries != null) {
            for (String entryName : entries.keySet()) {
                JSONObject entry = entries.getJSONObject(entryName);
                JSONObject fields = entry.getJSONObject("fields");
                EntityType entryType = new EntityType(entryName, fields == null ? null : entry.getString("table"));
                addFields(entryType, entity, fields == null || entry.getString("idcol") == null ? "fentryid" : entry.getString("idcol"),
                        fields == null ? entry : fields);
                if (entryType.getProperty("seq") == null) {
                    entryType.addProperty(property(entity, "seq", "int"));
                }
                EntryProp entryProp = new EntryProp(entryName, "entry", entryType);
                entryProp.init(entryName, "entry", null, fields == null || entry.getString("pcol") == null ? "fid" : entry.getString("pcol"), null);
                type.addProperty(entryProp);
                OWNERS.put(entryProp, entity);
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, String entity, String idColumn, JSONObject fields) {
        DynamicProperty id = new LongProp();
        id.init("id", "long", "ID", idColumn, null);
        type.addProperty(id);
        for (Map.Entry<String, Object> field : (fields == null ? new JSONObject() : fields).entrySet()) {
            DynamicProperty property = property(entity, field.getKey(), field.getValue());
            IDataEntityProperty same = type.getProperties().stream()
                    .filter(other -> property.getAlias().equalsIgnoreCase(((DynamicProperty) other).getAlias())).findFirst().orElse(null);
            if (same != null) {
                type.getProperties().alias(property.getName(), same);
            } else {
                type.addProperty(property);
            }
        }
    }

    private static DynamicProperty property(String entity, String name, Object spec) {
        JSONObject options = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof String ? (String) spec : options.getString("type");
        String ref = options.getString("ref");
        if (kind.contains(":")) {
            ref = kind.substring(kind.indexOf(':') + 1);
            kind = kind.substring(0, kind.indexOf(':'));
        }
        boolean reference = "basedata".equals(kind) || "user".equals(kind);
        String column = options.getString("col") != null ? options.getString("col") : "f" + name + (reference ? "id" : "");
        DynamicProperty property;
        switch (kind) {
            case "basedata": property = new BasedataProp(); break;
            case "user": property = new UserProp(); ref = "bos_user"; break;
            case "boolean": property = new BooleanProp(); break;
            case "date": property = new DateProp(); break;
            case "datetime": property = new DateTimeProp(); break;
            case "mltext": property = new MuliLangTextProp(); break;
            case "long": property = new LongProp(); break;
            case "combo":
                ComboProp combo = new ComboProp();
                JSONObject items = options.getJSONObject("items");
                if (items != null) {
                    items.forEach((value, itemName) -> combo.getItems().put(value, String.valueOf(itemName)));
                }
                property = combo;
                break;
            case "mulbasedata":
                DynamicObjectType itemType = new DynamicObjectType(entity + "." + name);
                DynamicProperty rowId = new LongProp();
                rowId.init("pkid", "long", null, "fpkid", null);
                itemType.addProperty(rowId);
                DynamicProperty target = new BasedataProp();
                target.init("fbasedataid", "basedata", null, "fbasedataid", ref);
                itemType.addProperty(target);
                property = new MulBasedataProp(name, itemType);
                break;
            default: property = new DynamicProperty();
        }
        property.init(name, kind, options.getString("label"), column, ref);
        return property;
    }
}
