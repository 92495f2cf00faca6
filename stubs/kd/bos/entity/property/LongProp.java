/* Stand-in for the host platform's LongProp: a long field; the metadata here keeps a reference's id in the reference field itself, so no long field is a reference id. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty implements ISimpleProperty {

    public boolean isRefId() {
        return false;
    }
}
