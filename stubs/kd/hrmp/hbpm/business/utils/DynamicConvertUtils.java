/*
 * Stand-in for the position app's DynamicConvertUtils: whether two values of a field are the same.
 * Empty values (null, "", an empty text in every language) are the same as each other; dates are
 * the same on the same day; multi-language texts when every language's text is; collections when
 * they hold the same records; other values when their texts are equal.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class DynamicConvertUtils {

    public static boolean compareCommonCol(Object value, Object other) {
        return Objects.equals(text(value), text(other));
    }

    public static boolean compareDateCol(Date value, Date other) {
        return value == null || other == null ? value == other
                : HRDateTimeUtils.truncateDate(value).equals(HRDateTimeUtils.truncateDate(other));
    }

    public static boolean compareMulLangTextCol(ILocaleString value, ILocaleString other) {
        Set<String> languages = new HashSet<>();
        if (value != null) {
            languages.addAll(value.keySet());
        }
        if (other != null) {
            languages.addAll(other.keySet());
        }
        return languages.stream().allMatch(language -> Objects.equals(text(value == null ? null : value.get(language)),
                text(other == null ? null : other.get(language))));
    }

    public static boolean compareDynaCollectCol(DynamicObjectCollection value, DynamicObjectCollection other) {
        return ids(value).equals(ids(other));
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        String text = value == null ? "" : value.toString();
        return text.trim().isEmpty() ? "" : text;
    }

    private static Set<String> ids(DynamicObjectCollection rows) {
        return rows == null ? new HashSet<>() : rows.stream().map(row -> text(row.containsProperty("fbasedataid")
                ? row.get("fbasedataid") : row.getPkValue())).collect(Collectors.toSet());
    }
}
