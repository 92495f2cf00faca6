/* Stand-in for the host platform's BasedataField: a basedata field's design item; its display field is the referenced entity's name. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem {

    public BasedataField(DynamicProperty property) {
        super(property);
    }

    public String getDisplayProp() {
        return "name";
    }
}
