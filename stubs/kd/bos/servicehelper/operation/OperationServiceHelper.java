/*
 * Stand-in for the host platform's OperationServiceHelper: runs an operation of an entity on
 * records, given as objects or as ids of the store. An id that the store does not hold fails the
 * operation; with the option "onlyvalidate" nothing else happens. Otherwise: save stores the
 * records; submit and audit set the bill status ("billstatus", else "status") to B and C and
 * store them, an audited versioned record taking effect from its bsed as its first version;
 * confirmchange stores the records as new versions from their bsed; disableorg does the same with
 * the org disabled; future_revoke removes future versions; delete deletes. The versioning is
 * host.History's. A version made for a bill (its "billid" set) goes into the bill's effect log
 * (haos_orgchgeffectlog, with a haos_adminorglogentry row per version and its data status).
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import host.History;
import host.Meta;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] data, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> objects = new ArrayList<>();
        for (Object item : data) {
            DynamicObject object = item instanceof DynamicObject ? (DynamicObject) item : new HRBaseServiceHelper(entityNumber).loadOne(item);
            if (object == null) {
                result.addErrorInfo("数据不存在：" + item);
            } else {
                objects.add(object);
            }
        }
        if (!result.isSuccess() || "true".equals(option.getVariableValue("onlyvalidate", "false"))) {
            return result;
        }
        for (DynamicObject object : objects) {
            run(operationKey, object);
        }
        return result;
    }

    private static void run(String operationKey, DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        switch (operationKey) {
            case "save":
                Store.save(object);
                break;
            case "submit":
                setStatus(object, "B");
                Store.save(object);
                break;
            case "audit":
                setStatus(object, "C");
                Store.save(object);
                if (History.isVersioned(Meta.type(entity)) && object.getDate("bsed") != null) {
                    log(object, History.newVersion(new HRBaseServiceHelper(entity).loadOne(object.getPkValue()), object.getDate("bsed")));
                }
                break;
            case "disableorg":
                object.set("enable", "0");
                log(object, History.newVersion(object, object.getDate("bsed")));
                break;
            case "confirmchange":
                log(object, History.newVersion(object, object.getDate("bsed")));
                break;
            case "future_revoke":
                History.revoke(object);
                break;
            case "delete":
                Store.remove(entity, object.getPkValue());
                break;
            default:
                throw new UnsupportedOperationException("No operation " + operationKey + " on " + entity);
        }
    }

    private static void log(DynamicObject object, DynamicObject version) {
        long billId = object.containsProperty("billid") ? object.getLong("billid") : 0L;
        if (billId == 0L) {
            return;
        }
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("haos_orgchgeffectlog");
        DynamicObject log = logHelper.loadDynamicObject(new QFilter("refbill", "=", billId));
        if (log == null) {
            log = logHelper.generateEmptyDynamicObject();
            log.set("refbill", billId);
            logHelper.updateOne(log);
        }
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("haos_adminorglogentry");
        DynamicObject entry = entryHelper.generateEmptyDynamicObject();
        entry.set("pid", log.getLong("id"));
        entry.set("entrydatastatus", version.getString("datastatus"));
        entry.set("entryafterversion", version.getLong("id"));
        entryHelper.updateOne(entry);
    }

    private static void setStatus(DynamicObject object, String status) {
        object.set(object.containsProperty("billstatus") ? "billstatus" : "status", status);
    }
}
