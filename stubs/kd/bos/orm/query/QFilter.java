/*
 * Stand-in for the host platform's QFilter: a condition "property operator value" with and/or
 * nests. The query stand-in evaluates it over stored records through test, "and" binding tighter
 * than "or" as in SQL, each nest as one bracketed unit. A property path that reaches several
 * values (an entry or multi-basedata field) matches when any of them does; a property that is a
 * number, as in "1 = 1", is that number.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public class QFilter implements Serializable {
    public static final String in = "in";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Text of any of the properties that contains any of the values (all of them when matchAny is false). */
    public static QFilter ftlike(boolean matchAny, String[] values, String[] properties) {
        QFilter filter = null;
        for (String property : properties) {
            QFilter next = new QFilter(property, matchAny ? "ftlike any" : "ftlike all", values);
            filter = filter == null ? next : filter.or(next);
        }
        return filter;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every property path this filter and its nests name. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(Collections.singletonList(property));
        nests.forEach(nest -> properties.addAll(nest.getProperties()));
        return properties;
    }

    /** Whether a record passes, given the value of each property path of it. */
    public boolean test(Function<String, Object> valueOf) {
        boolean anyGroup = false;
        boolean group = matches(property.matches("\\d+") ? property : valueOf.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            if (nestIsAnd.get(i)) {
                group = group && nests.get(i).test(valueOf);
            } else {
                anyGroup = anyGroup || group;
                group = nests.get(i).test(valueOf);
            }
        }
        return anyGroup || group;
    }

    private boolean matches(Object actual) {
        if (actual instanceof Collection && !cp.startsWith("is")) {
            return ((Collection<?>) actual).stream().anyMatch(this::matches);
        }
        switch (cp) {
            case "=": return equal(actual, value);
            case "!=": case "<>": return !equal(actual, value);
            case ">": return actual != null && compare(actual, value) > 0;
            case ">=": return actual != null && compare(actual, value) >= 0;
            case "<": return actual != null && compare(actual, value) < 0;
            case "<=": return actual != null && compare(actual, value) <= 0;
            case "in": return values().stream().anyMatch(item -> equal(actual, item));
            case "not in": return values().stream().noneMatch(item -> equal(actual, item));
            case "like": return actual != null && like(actual);
            case "not like": return actual == null || !like(actual);
            case "ftlike any": return actual != null && values().stream().anyMatch(word -> String.valueOf(actual).contains(String.valueOf(word)));
            case "ftlike all": return actual != null && values().stream().allMatch(word -> String.valueOf(actual).contains(String.valueOf(word)));
            case "is null": return actual == null;
            case "is not null": return actual != null;
            default: throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private boolean like(Object actual) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return String.valueOf(actual).matches(regex);
    }

    /** Values compared as the stored value's kind: booleans with "1"/"0", numbers as numbers, dates as dates. */
    public static boolean equal(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return compare(actual, expected) == 0;
    }

    public static int compare(Object actual, Object expected) {
        if (actual instanceof Boolean) {
            String text = String.valueOf(expected);
            return Boolean.compare((Boolean) actual, "1".equals(text) || "true".equals(text));
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        if (actual instanceof Number || expected instanceof Number) {
            try {
                return new BigDecimal(String.valueOf(actual)).compareTo(new BigDecimal(String.valueOf(expected)));
            } catch (NumberFormatException e) {
                return String.valueOf(actual).compareTo(String.valueOf(expected));
            }
        }
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value).append(')');
        for (int i = 0; i < nests.size(); i++) {
            text.append(nestIsAnd.get(i) ? " AND " : " OR ").append(nests.get(i));
        }
        return text.toString();
    }
}
