/*
 * Stand-in for the host platform's BaseDataServiceHelper: base-data control. An entity is under
 * control when its metadata declares "ctrlstrategy". A record whose strategy is "2" or "7" may be
 * used only by the orgs its use registrations (the entity's "<entity>_usereg" records, table
 * "<table>UseReg") name; any other record by every org. An entity not under control gives a
 * filter every record passes.
 */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;
import java.util.stream.Collectors;

import host.Meta;
import host.Query;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static Boolean checkBaseDataCtrl(String entityNumber) {
        return Meta.type(entityNumber).getProperty("ctrlstrategy") != null;
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        if (!checkBaseDataCtrl(entityNumber)) {
            return new QFilter("1", "=", 1);
        }
        QFilter registered = new QFilter("useorg", "=", orgId);
        return new QFilter("ctrlstrategy", "not in", Arrays.asList("2", "7")).or(new QFilter("id", "in",
                Query.flat(entityNumber + "_usereg", "dataid", registered.toArray(), null, -1).stream()
                        .map(row -> row.getLong("dataid")).collect(Collectors.toList())));
    }
}
