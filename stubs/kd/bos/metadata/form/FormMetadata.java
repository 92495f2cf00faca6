/* Stand-in for the host platform's FormMetadata: a form's layout, its controls as the host's metadata loader reads them ("controls" of the entity's metadata). */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Meta;
import kd.bos.dataentity.entity.LocaleString;

public class FormMetadata {
    private final List<ControlAp> items = new ArrayList<>();

    public FormMetadata(String formId) {
        Meta.controls(formId).forEach((key, control) ->
                items.add(new ControlAp(key, new LocaleString(((JSONObject) control).getString("name")))));
    }

    public List<ControlAp> getItems() {
        return items;
    }
}
