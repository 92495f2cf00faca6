/* Stand-in for the host platform's DateTimeField: a date or date-time field's design item. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.EntityItem;

public class DateTimeField extends EntityItem {

    public DateTimeField(DynamicProperty property) {
        super(property);
    }
}
