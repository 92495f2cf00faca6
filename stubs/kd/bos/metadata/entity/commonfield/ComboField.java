/* Stand-in for the host platform's ComboField: a drop-down field's design item with its items. */
package kd.bos.metadata.entity.commonfield;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.EntityItem;

public class ComboField extends EntityItem {

    public ComboField(ComboProp property) {
        super(property);
    }

    public List<ComboItem> getItems() {
        return ((ComboProp) property).getItems().entrySet().stream()
                .map(item -> new ComboItem(item.getKey(), item.getValue())).collect(Collectors.toList());
    }
}
