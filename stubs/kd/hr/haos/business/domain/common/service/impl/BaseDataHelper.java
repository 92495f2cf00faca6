/* Stand-in for the admin-org app's BaseDataHelper: the base data any of the orgs may use; here the records they created (createorg). */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataHelper {

    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds) {
        return new QFilter("createorg", "in", orgIds);
    }
}
