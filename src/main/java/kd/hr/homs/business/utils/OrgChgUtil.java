/*
 * Helpers for org change forms. They copy and read model values according to each property's Java
 * type, find an ancestor view by entity name, parse yyyy-MM-dd dates in the system time zone, and
 * list which named properties differ between two records.
 */
package kd.hr.homs.business.utils;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class OrgChgUtil {

    /**
     * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance.
     * parseDate resets its time zone on every call.
     */
    public static final ThreadLocal<DateFormat> THREAD_LOCAL = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * Copies source[key] into the model field prefix+key, choosing the getter from the target
     * property's type. Target types other than String, multilingual text, Date or DynamicObject
     * are not copied.
     */
    public static synchronized void setValue(IDataModel model, DynamicObject source, String prefix, String key) {
        Class<?> propertyType = model.getProperty(prefix + key).getPropertyType();
        if (propertyType.equals(String.class)) {
            model.setValue(prefix + key, source.getString(key));
        } else if (propertyType.equals(ILocaleString.class)) {
            model.setValue(prefix + key, source.getLocaleString(key));
        } else if (propertyType.equals(Date.class)) {
            model.setValue(prefix + key, source.getDate(key));
        } else if (propertyType.equals(DynamicObject.class)) {
            model.setValue(prefix + key, source.getDynamicObject(key));
        }
    }

    public static synchronized IFormView getView(IFormView view) {
        return getView(view, "homs_orgbatchchgbill");
    }

    /**
     * Walks up parent views until the page's entity is the given name or bos_list. If a null view
     * is reached before a match, it throws a message naming the expected page.
     */
    public static synchronized IFormView getView(IFormView view, String name) {
        String msg =  String.format(Locale.ROOT,
                ResManager.loadKDString("需要从 %s 页面进入",
                "BaseDataContainer_10", "odc-homs-business"),name);
        if (view == null) {
            throw new KDBizException(msg);
        }
        String pageName = view.getModel().getDataEntityType().getName();
        // A fresh stream is built on each call because a stream can only be consumed once.
        Stream<String> pause = Stream.of(name, "bos_list");
        if (pause.anyMatch(s -> s.equals(pageName))) {
            return view;
        }
        return getView(view.getParentView(), name);
    }

    /**
     * Property types other than the five listed return null.
     */
    public static synchronized Object getValue(IDataModel model, String key) {
        Class<?> propertyType = model.getProperty(key).getPropertyType();
        DynamicObject data = model.getDataEntity();
        if (propertyType.equals(String.class)) {
            return data.getString(key);
        } else if (propertyType.equals(ILocaleString.class)) {
            return data.getLocaleString(key);
        } else if (propertyType.equals(Date.class)) {
            return data.getDate(key);
        } else if (propertyType.equals(DynamicObject.class)) {
            return data.getDynamicObject(key);
        } else if (propertyType.equals(boolean.class)) {
            return data.getBoolean(key);
        }
        return null;
    }

    /**
     * Throws ParseException when the text does not start with a yyyy-MM-dd date.
     */
    public static Date parseDate(String dateStr) throws ParseException {
        TimeZone timeZone = KDDateUtils.getSysTimeZone();
        DateFormat dateFormat = THREAD_LOCAL.get();
        dateFormat.setTimeZone(timeZone);
        return dateFormat.parse(dateStr);
    }

    private static Object formatObj(Object val) {
        // A multilingual value whose languages are all empty becomes null, so it compares equal to
        // an absent value. All other values pass through unchanged.
        if (val instanceof ILocaleString) {
            boolean isblank = true;
            ILocaleString localeString = (ILocaleString) val;
            for (String value : localeString.values()) {
                if (!HRStringUtils.isEmpty(value)) {
                    isblank = false;
                    break;
                }
            }
            val = isblank ? null : val;
        }
        return val;
    }

    public static List<String> getChangeProperties(DynamicObject beforeDy, DynamicObject afterDy, List<String> propertiesList) {
        // If both records are null, the result is an empty list. If only one is null, every
        // property with a non-blank value on the other side counts as changed.
        if (afterDy == null && beforeDy == null) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        List<String> changedList = Lists.newArrayListWithExpectedSize(propertiesList.size());
        for (String property : propertiesList) {
            //新数据对象
            Object afterVal = afterDy != null ? formatObj(afterDy.get(property)) : null;

            //旧数据对象
            Object beforeVal = beforeDy != null ? formatObj(beforeDy.get(property)) : null;

            // Both blank means unchanged. Exactly one blank means changed. Otherwise compareValues
            // decides.
            if (Objects.isNull(afterVal) && Objects.isNull(beforeVal)) {
                continue;
            } else if (Objects.isNull(afterVal) || Objects.isNull(beforeVal)) {
                changedList.add(property);
            } else {
                if (!HRDynamicObjectUtils.compareValues(afterVal, beforeVal)) {
                    changedList.add(property);
                }
            }
        }
        return changedList;
    }
}
