/* Stand-in for the host platform's Control: a control of a form, found by its key; it records what is set on it, tips included. */
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;

public class Control implements TipsSupport {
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

    @Override
    public void addTips(Tips tips) {
        recorded.put("tips", tips);
    }
}
