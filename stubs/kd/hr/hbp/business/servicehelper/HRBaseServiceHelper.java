/* Stand-in for the HR base platform's HRBaseServiceHelper: queries, loads, saves and deletes one entity's records in the host store. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.stream.Collectors;

import host.Meta;
import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Serves one entity, named at construction, from the host store: typed queries give whole records
 * or only the selected fields, the Original variants give flat rows, and each queryOne form gives
 * the first match or null, matched by id when given a key. The load methods reuse these queries
 * and the update methods reuse save, which goes through SaveServiceHelper, while saveOne and the
 * deletes act on the store directly; deleteByFilter first collects the ids that pass.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }

    /** An empty row of one of the entity's entries. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(((EntryProp) Meta.type(entityName).getProperty(entryName)).getDynamicCollectionItemPropertyType());
    }

    /** Whole records. */
    public DynamicObject[] query(QFilter[] filters) {
        return Query.typed(entityName, null, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Query.typed(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    /** The first whole record that passes. */
    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] result = query(selectFields, filters, orderBy, 1);
        return result.length == 0 ? null : result[0];
    }

    /** At most top records in the order given. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return Query.typed(entityName, selectFields, filters, orderBy, top);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, filter.toArray());
    }

    public boolean isExists(QFilter filter) {
        return !Query.ids(entityName, filter.toArray()).isEmpty();
    }

    /** The whole record with that id, or null. */
    public DynamicObject queryOne(Object pk) {
        return queryOne(null, new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter... filters) {
        DynamicObjectCollection rows = Query.flat(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row that passes, with every field of the entity but its entries. */
    public DynamicObject queryOriginalOne(QFilter filter) {
        return queryOriginalOne(Meta.type(entityName).getProperties().stream().filter(property -> !(property instanceof EntryProp))
                .map(IDataEntityProperty::getName).collect(Collectors.joining(",")), filter);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return Query.flat(entityName, selectFields, filters, orderBy, -1);
    }

    /** Records narrowed to the selected fields, their references loaded when read. */
    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter("id", "in", pks).toArray());
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        return queryOne(filters);
    }

    public DynamicObject loadOne(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject loadOne(QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    public boolean isExists(Object pk) {
        return Store.get(entityName, pk) != null;
    }

    public Object[] save(DynamicObject[] objects) {
        return SaveServiceHelper.save(objects);
    }

    public DynamicObject saveOne(DynamicObject object) {
        return Store.save(object);
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        save(new DynamicObject[] {object});
    }

    public void delete(Object[] ids) {
        Arrays.stream(ids).forEach(id -> Store.remove(entityName, id));
    }

    public void deleteOne(Object pk) {
        Store.remove(entityName, pk);
    }

    public void deleteByFilter(QFilter[] filters) {
        delete(Query.ids(entityName, filters).toArray());
    }
}
