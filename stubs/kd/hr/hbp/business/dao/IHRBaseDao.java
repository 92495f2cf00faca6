/* Stand-in for the HR base platform's IHRBaseDao: queries of one entity's records in the host store. */
package kd.hr.hbp.business.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IHRBaseDao {

    /** Flat rows keyed by the select names. */
    DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy);

    /** The first whole record that passes, in the given order, or null. */
    DynamicObject queryOne(QFilter[] filters, String orderBy);
}
