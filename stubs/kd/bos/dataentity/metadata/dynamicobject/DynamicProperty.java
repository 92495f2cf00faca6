/*
 * Stand-in for the host platform's DynamicProperty: one field of an entity as the metadata loader
 * reads it: its kind (text, mltext, long, int, decimal, boolean, date, datetime, combo, basedata,
 * mulbasedata, user, entry), label, table column and, for references, the referenced entity.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String kind = "text";
    private String label;
    private String alias;
    private String refEntity;
    private IDataEntityType parent;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    /** Fills the field from its metadata entry. */
    public void init(String name, String kind, String label, String alias, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.label = label;
        this.alias = alias;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(label == null ? name : label);
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** The field's table column. */
    public String getAlias() {
        return alias;
    }

    public String getKind() {
        return kind;
    }

    public String getBaseEntityId() {
        return refEntity;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (kind) {
            case "long": return Long.class;
            case "basedata": case "user": return DynamicObject.class;
            case "int": return Integer.class;
            case "decimal": return BigDecimal.class;
            case "boolean": return boolean.class;
            case "mltext": return ILocaleString.class;
            case "date": case "datetime": return Date.class;
            default: return String.class;
        }
    }

    /** The value an unset field reads as. */
    public Object getDefaultValue() {
        switch (kind) {
            case "long": return 0L;
            case "int": return 0;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "text": case "combo": return "";
            default: return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
