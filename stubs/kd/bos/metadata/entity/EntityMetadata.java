/* Stand-in for the host platform's EntityMetadata: an entity's fields as design items, each of the item class its field kind gives. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import host.Meta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;

/**
 * Turns each property of the host type into a design item. MulBasedataProp is checked before
 * BasedataProp, so a property of both kinds gets the multi-basedata item, and any other kind gets
 * a plain EntityItem.
 */
public class EntityMetadata {
    private final List<EntityItem> items = new ArrayList<>();

    public EntityMetadata(String entityName) {
        for (IDataEntityProperty field : Meta.type(entityName).getProperties()) {
            DynamicProperty property = (DynamicProperty) field;
            if (property instanceof MulBasedataProp) {
                items.add(new MulBasedataField(property));
            } else if (property instanceof BasedataProp) {
                items.add(new BasedataField(property));
            } else if (property instanceof ComboProp) {
                items.add(new ComboField((ComboProp) property));
            } else if (property instanceof DateTimeProp) {
                items.add(new DateTimeField(property));
            } else {
                items.add(new EntityItem(property));
            }
        }
    }

    public List<EntityItem> getItems() {
        return items;
    }
}
