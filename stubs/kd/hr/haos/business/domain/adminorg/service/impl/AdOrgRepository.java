/*
 * Stand-in for the admin-org app's AdOrgRepository: admin orgs (haos_adminorgdetail) from the host
 * store, their current data by boid or by structure number and their versions (iscurrentversion
 * false) on a day or over a span of days, versions set aside by a revise (datastatus "-2") left out.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class AdOrgRepository extends HAOSBaseRepository {
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    private AdOrgRepository() {
        super("haos_adminorgdetail");
    }

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOriginalByStructNumber(String selectFields, Collection<String> structNumbers) {
        return serviceHelper.queryOriginalArray(selectFields, new QFilter[] {new QFilter("structnumber", "in", structNumbers),
                new QFilter("iscurrentversion", "=", "1")});
    }

    public DynamicObject[] queryOrgInfoByBoId(String selectFields, Collection<Long> boIds) {
        return serviceHelper.query(selectFields, new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "1")});
    }

    public DynamicObject[] load(QFilter filter) {
        return serviceHelper.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject[] loadByIds(Collection<Long> ids) {
        return serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /** The version of the business object in effect on the day. */
    public DynamicObject loadByBoIdAndDate(Long boId, Date date) {
        return serviceHelper.loadDynamicObject(versions(new QFilter("boid", "=", boId), date, date));
    }

    /** The versions of the business objects over the days, with what a cascade reads of them. */
    public DynamicObjectCollection queryOrgColByBoDate(Collection<Long> boIds, Date startDate, Date endDate) {
        return serviceHelper.queryOriginalCollection("id,boid,bsed,bsled,parentorg.id,adminorgtype.adminorgtypestd.id,belongcompany.id,"
                + "structnumber,index", versions(new QFilter("boid", "in", boIds), startDate, endDate).toArray());
    }

    /** The current data of the orgs, by id, with their name and enable state. */
    public DynamicObject[] queryBaseFieldAdminOrgByIdList(List<Long> ids) {
        return serviceHelper.query("id,boid,number,name,enable", new QFilter("id", "in", ids).toArray());
    }

    /** Versions passing the filter that overlap the days. */
    static QFilter versions(QFilter filter, Date startDate, Date endDate) {
        return new QFilter("iscurrentversion", "=", "0").and(filter).and("datastatus", "!=", "-2")
                .and("bsed", "<=", endDate).and("bsled", ">=", startDate);
    }
}
