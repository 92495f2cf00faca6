/* Stand-in for the admin-org app's BaseDataHelper: the base-data filter of an org, or of any of several orgs, from the host's base-data control; admin orgs are those whose management org (org) is one of the orgs. */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BaseDataHelper {

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
    }

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds) {
        QFilter filter = null;
        for (Long orgId : orgIds) {
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
            filter = filter == null ? orgFilter : filter.or(orgFilter);
        }
        return filter;
    }

    public static QFilter getAdminOrgBaseDataFilter(String entityNumber, List<Long> orgIds) {
        return new QFilter("org", "in", orgIds);
    }
}
