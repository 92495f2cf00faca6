/* Stand-in for the host platform's Control: a control of a form, found by its key; it records what is set on it. */
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class Control {
    private final String key;
    /** What was set on the control, by property ("data", "visible", ...), for a run to print. */
    protected final Map<String, Object> recorded = new LinkedHashMap<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getRecorded() {
        return recorded;
    }
}
