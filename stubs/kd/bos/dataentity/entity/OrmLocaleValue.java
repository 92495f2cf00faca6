/* Stand-in for the host platform's OrmLocaleValue: the multi-language text a DynamicObject's multi-language field holds, a LocaleString. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
