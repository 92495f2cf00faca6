/* Stand-in for the host platform's MulBasedataProp: a multi-basedata field, rows that each reference a record through fbasedataid. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends EntryProp {

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, "mulbasedata", itemType);
    }

    public String getDisplayProp() {
        return "name";
    }
}
