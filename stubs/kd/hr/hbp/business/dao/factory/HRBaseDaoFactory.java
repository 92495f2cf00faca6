/* Stand-in for the HR base platform's HRBaseDaoFactory: the DAO of an entity over the host store (host.Query). */
package kd.hr.hbp.business.dao.factory;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.IHRBaseDao;

/**
 * Per-entity DAO over the host store: flat rows, or the first whole record, else null.
 */
public class HRBaseDaoFactory {

    public static IHRBaseDao getInstance(String entityName) {
        return new IHRBaseDao() {
            @Override
            public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
                return Query.flat(entityName, selectFields, filters, orderBy, -1);
            }

            @Override
            public DynamicObject queryOne(QFilter[] filters, String orderBy) {
                DynamicObject[] found = Query.typed(entityName, null, filters, orderBy, 1);
                return found.length == 0 ? null : found[0];
            }
        };
    }
}
