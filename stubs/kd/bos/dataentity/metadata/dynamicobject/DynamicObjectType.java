/* Stand-in for the host platform's DynamicObjectType: the type of a DynamicObject, an entity name with its fields, its primary key the field id. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public ISimpleProperty getPrimaryKey() {
        return (ISimpleProperty) getProperty("id");
    }

    public void addProperty(IDataEntityProperty property) {
        if (property instanceof DynamicProperty && property.getParent() == null) {
            ((DynamicProperty) property).setParent(this);
        }
        properties.add(property);
    }

    @Override
    public String getAlias() {
        return null;
    }

    /** Every route reaches the one H2 database here. */
    @Override
    public String getDBRouteKey() {
        return "hr";
    }
}
