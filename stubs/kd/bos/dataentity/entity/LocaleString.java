/*
 * Stand-in for the host platform's LocaleString: a multi-language text. getLocaleValue gives the
 * text of the current language (kd.bos.lang.Lang.get()), else the Chinese one, else any.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(Lang.get().toString());
        if (value == null) {
            value = get(Lang.zh_CN.toString());
        }
        return value == null && !isEmpty() ? values().iterator().next() : value;
    }

    public void setLocaleValue(String value) {
        put(Lang.get().toString(), value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
