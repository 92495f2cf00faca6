/* Stand-in for the host platform's BasedataProp: a basedata field, the reference to one record of another entity; its display field is the referenced entity's name. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    public String getDisplayProp() {
        return "name";
    }
}
