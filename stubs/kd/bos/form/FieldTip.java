/* Stand-in for the host platform's FieldTip: a tip shown beside a field, marked success or not. */
package kd.bos.form;

public class FieldTip {
    private String fieldKey;
    private boolean success;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return success ? "success" : "error";
    }
}
