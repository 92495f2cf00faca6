/*
 * Part of the host stand-in: the plainest history versioning over the store's records, as the
 * HR platform's history model keeps them. An entity is versioned when it declares "boid" and
 * "iscurrentversion": the record whose id is the boid is the current data, and each version is a
 * record of its own (new id, same boid, iscurrentversion false) valid from bsed to bsled.
 * newVersion adds a version from a date: the version that covers that date ends the day before,
 * one that starts on it is replaced, and the new one ends the day before the next one starts, or
 * never. A version that starts after today is a future one (datastatus "0"); one in effect also
 * becomes the current data. revoke removes a future version and lets the one before it run on.
 * putVersion saves a version over its own bsed to bsled, as a revise does: what other versions held
 * on those days gives way, a version wholly inside being set aside (datastatus "-2"). span does the
 * same for a timeline record over its startdate to enddate.
 */
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class History {
    private static final long DAY = 24L * 3600 * 1000;

    private History() {
    }

    public static boolean isVersioned(DynamicObjectType type) {
        return type.getProperty("boid") != null && type.getProperty("iscurrentversion") != null;
    }

    /** Saves the data as a new version of its business object from the date on; gives the version. */
    public static DynamicObject newVersion(DynamicObject data, Date bsed) {
        String entity = data.getDataEntityType().getName();
        long boid = boid(data);
        Date start = HRDateTimeUtils.truncateDate(bsed);
        Date end = HRDateTimeUtils.getSysMaxDate();
        for (Map<String, Object> version : versions(entity, boid)) {
            Date from = (Date) version.get("bsed");
            Date to = (Date) version.get("bsled");
            if (from.equals(start)) {
                Store.remove(entity, version.get("id"));
            } else if (from.before(start) && (to == null || !to.before(start))) {
                replace(entity, version, "bsled", new Date(start.getTime() - DAY));
            } else if (from.after(start) && from.before(new Date(end.getTime() + DAY))) {
                end = new Date(from.getTime() - DAY);
            }
        }
        boolean future = start.after(HRDateTimeUtils.truncateDate(new Date()));
        return saveVersion(data, boid, start, end, !future).get(0);
    }

    /**
     * Saves the data as the version of its business object from its bsed to its bsled: a version
     * inside those days is set aside (datastatus "-2"), one reaching into them is cut at their
     * edge, one reaching over them is cut in two. The current data follows a version in effect
     * today. Gives the version, and the current data when it changed.
     */
    public static List<DynamicObject> putVersion(DynamicObject data) {
        String entity = data.getDataEntityType().getName();
        long boid = boid(data);
        Date start = HRDateTimeUtils.truncateDate(data.getDate("bsed"));
        Date end = data.getDate("bsled") == null ? HRDateTimeUtils.getSysMaxDate() : HRDateTimeUtils.truncateDate(data.getDate("bsled"));
        for (Map<String, Object> version : versions(entity, boid)) {
            if (!"-2".equals(version.get("datastatus"))) {
                giveWay(entity, version, "bsed", "bsled", start, end, () -> replace(entity, version, "datastatus", "-2"));
            }
        }
        Date today = HRDateTimeUtils.truncateDate(new Date());
        return saveVersion(data, boid, start, end, !start.after(today) && !end.before(today));
    }

    /** Stores the data as a version over the days, and as the current data too where asked; gives what it stored. */
    private static List<DynamicObject> saveVersion(DynamicObject data, long boid, Date start, Date end, boolean alsoCurrent) {
        DynamicObject version = copy(data);
        version.set("id", Store.newId());
        version.set("boid", boid);
        version.set("iscurrentversion", Boolean.FALSE);
        version.set("bsed", start);
        version.set("bsled", end);
        set(version, "datastatus", start.after(HRDateTimeUtils.truncateDate(new Date())) ? "0" : "1");
        List<DynamicObject> saved = new ArrayList<>();
        saved.add(Store.save(version));
        if (alsoCurrent) {
            DynamicObject current = copy(version);
            current.set("id", boid);
            current.set("iscurrentversion", Boolean.TRUE);
            set(current, "sourcevid", version.getLong("id"));
            saved.add(Store.save(current));
        }
        return saved;
    }

    /**
     * Saves a timeline record over its startdate to enddate (and bsed to bsled where it has them):
     * the records of its business object (same boid) inside those days are removed, those reaching
     * into them cut at their edge.
     */
    public static void span(DynamicObject record) {
        String entity = record.getDataEntityType().getName();
        Date start = HRDateTimeUtils.truncateDate(record.getDate("startdate"));
        Date end = HRDateTimeUtils.truncateDate(record.getDate("enddate"));
        for (Map<String, Object> other : Store.records(entity)) {
            if (record.getLong("boid") != 0L && other.get("startdate") != null && !other.get("id").equals(other.get("boid"))
                    && Long.valueOf(record.getLong("boid")).equals(other.get("boid"))) {
                giveWay(entity, other, "startdate", "enddate", start, end, () -> Store.remove(entity, other.get("id")));
            }
        }
        record.set("id", Store.newId());
        set(record, "bsed", start);
        set(record, "bsled", end);
        Store.save(record);
    }

    /** Cuts a record's days out of start to end; one wholly inside them is handed to inside. */
    private static void giveWay(String entity, Map<String, Object> record, String from, String to, Date start, Date end, Runnable inside) {
        Date recordFrom = (Date) record.get(from);
        Date recordTo = record.get(to) == null ? HRDateTimeUtils.getSysMaxDate() : (Date) record.get(to);
        if (recordTo.before(start) || recordFrom.after(end)) {
            return;
        }
        if (!recordFrom.before(start) && !recordTo.after(end)) {
            inside.run();
            return;
        }
        Map<String, Object> cut = new LinkedHashMap<>(record);
        if (recordFrom.before(start) && recordTo.after(end)) {
            Map<String, Object> tail = new LinkedHashMap<>(record);
            tail.put("id", Store.newId());
            tail.put(from, new Date(end.getTime() + DAY));
            Store.put(entity, tail);
        }
        if (recordFrom.before(start)) {
            cut.put(to, new Date(start.getTime() - DAY));
        } else {
            cut.put(from, new Date(end.getTime() + DAY));
        }
        Store.put(entity, cut);
    }

    /** Removes a future version; the version before it runs on to where the removed one ended. */
    public static void revoke(DynamicObject futureVersion) {
        String entity = futureVersion.getDataEntityType().getName();
        Map<String, Object> removed = Store.get(entity, futureVersion.getPkValue());
        if (removed == null) {
            return;
        }
        Store.remove(entity, removed.get("id"));
        Date start = (Date) removed.get("bsed");
        for (Map<String, Object> version : versions(entity, ((Number) removed.get("boid")).longValue())) {
            Date to = (Date) version.get("bsled");
            if (to != null && to.getTime() == start.getTime() - DAY) {
                replace(entity, version, "bsled", removed.get("bsled"));
            }
        }
    }

    /** The versions of a business object, oldest first. */
    public static List<Map<String, Object>> versions(String entity, long boid) {
        List<Map<String, Object>> versions = new ArrayList<>();
        for (Map<String, Object> record : Store.records(entity)) {
            if (record.get("boid") instanceof Number && ((Number) record.get("boid")).longValue() == boid
                    && !record.get("id").equals(boid) && record.get("bsed") != null) {
                versions.add(record);
            }
        }
        return versions.stream().sorted(Comparator.comparing(version -> (Date) version.get("bsed"))).collect(Collectors.toList());
    }

    /** Stores the record with one value changed; records are replaced, never changed. */
    public static void replace(String entity, Map<String, Object> record, String field, Object value) {
        Map<String, Object> changed = new LinkedHashMap<>(record);
        changed.put(field, value);
        Store.put(entity, changed);
    }

    /** The business object the data belongs to: its boid, or its own id when it has none yet. */
    private static long boid(DynamicObject data) {
        return data.getLong("boid") != 0L ? data.getLong("boid") : data.getLong("id");
    }

    private static DynamicObject copy(DynamicObject data) {
        DynamicObject copy = new DynamicObject(Meta.type(data.getDataEntityType().getName()));
        HRDynamicObjectUtils.copy(data, copy);
        return copy;
    }

    private static void set(DynamicObject object, String field, Object value) {
        if (object.containsProperty(field)) {
            object.set(field, value);
        }
    }
}
