/*
 * Stand-in for the host platform's DynamicObject: values by field name, typed by its
 * DynamicObjectType. A basedata field holds the referenced record, and "a.b" and "a_id" reach into
 * it; an entry or multi-basedata field holds a DynamicObjectCollection; a multi-language field a
 * LocaleString (a multi-basedata field's rows are a MulBasedataDynamicObjectCollection). An unset field reads as its default; a basedata field set to an id refers to that
 * record of the store. Getting or setting a field the type does not
 * declare throws, as on the host. A reference the store has not loaded yet is held as a Supplier
 * until it is first read.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import host.Store;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Resolves each field name through its type first; a name the type lacks is tried as a dotted path
 * into a referenced record, then as a name ending in "_id" over a basedata field, and otherwise
 * throws. An unset entry, multi-basedata or multi-language field gets an empty collection or
 * locale value on first read, which is then kept, while other unset fields return the property's
 * default without storing it. Writes turn a string into a locale value for a multi-language field,
 * and an id into a store reference for a basedata field, with "0" giving null. They also narrow
 * numbers to Long or Integer as the property type asks. Setting "x_id" to the id the field already
 * refers to leaves the field unchanged.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return containsProperty("id") ? get("id") : null;
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            return getValue(property);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + name);
    }

    private Object getValue(IDataEntityProperty property) {
        String name = property.getName();
        Object stored = values.get(name);
        if (stored instanceof Supplier) {
            stored = ((Supplier<?>) stored).get();
            values.put(name, stored);
        }
        if (stored != null || values.containsKey(name)) {
            return stored;
        }
        Object value;
        if ("mulbasedata".equals(((DynamicProperty) property).getKind())) {
            value = new MulBasedataDynamicObjectCollection(((EntryProp) property).getDynamicCollectionItemPropertyType(), this);
        } else if (property instanceof EntryProp) {
            value = new DynamicObjectCollection(((EntryProp) property).getDynamicCollectionItemPropertyType(), this);
        } else if ("mltext".equals(((DynamicProperty) property).getKind())) {
            value = new OrmLocaleValue();
        } else {
            return ((DynamicProperty) property).getDefaultValue();
        }
        values.put(name, value);
        return value;
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            values.put(property.getName(), convert((DynamicProperty) property, value));
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0 && get(name.substring(0, dot)) instanceof DynamicObject) {
            getDynamicObject(name.substring(0, dot)).set(name.substring(dot + 1), value);
            return;
        }
        String refName = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (refName != null && type.getProperty(refName) != null) {
            Object ref = get(refName);
            if (!(ref instanceof DynamicObject) || !String.valueOf(((DynamicObject) ref).getPkValue()).equals(String.valueOf(value))) {
                values.put(refName, convert((DynamicProperty) type.getProperty(refName), value));
            }
            return;
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no field " + name);
    }

    private static Object convert(DynamicProperty property, Object value) {
        if (value instanceof String && "mltext".equals(property.getKind())) {
            return new OrmLocaleValue((String) value);
        }
        if ((value instanceof Number || value instanceof String) && property.getBaseEntityId() != null
                && !(property instanceof EntryProp)) {
            return "0".equals(value.toString()) ? null : Store.reference(property.getBaseEntityId(), value);
        }
        if (value instanceof Number && Long.class.equals(property.getPropertyType())) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number && Integer.class.equals(property.getPropertyType())) {
            return ((Number) value).intValue();
        }
        return value;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return getBoolean(property.getName());
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString || value == null ? (ILocaleString) value : new LocaleString(value.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.getName()).append('{');
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = values.containsKey(property.getName()) ? getValue(property) : null;
            if (value != null) {
                text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(property.getName()).append('=')
                        .append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return text.append('}').toString();
    }
}
