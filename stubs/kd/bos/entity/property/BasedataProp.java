/* Stand-in for the host platform's BasedataProp: a basedata field, the reference to one record of another entity; its display field is the referenced entity's name. */
package kd.bos.entity.property;

import host.Meta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    /** The type of the referenced entity. */
    public DynamicObjectType getComplexType() {
        return Meta.type(getBaseEntityId());
    }

    public String getDisplayProp() {
        return "name";
    }
}
