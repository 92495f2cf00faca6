/* Stand-in for the host platform's MulBasedataField: a multi-basedata field's design item. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataField extends BasedataField {

    public MulBasedataField(DynamicProperty property) {
        super(property);
    }
}
