/* Stand-in for the admin-org app's BaseDataHelper: the base-data filter of an org, from the host's base-data control. */
package kd.hr.haos.business.domain.common.service.impl;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BaseDataHelper {

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
    }
}
