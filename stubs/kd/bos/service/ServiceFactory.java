/* Stand-in for the host platform's ServiceFactory: the host services this project asks for by interface; the operation log keeps its entries as host_oplog records. */
package kd.bos.service;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.log.api.ILogService;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IInteService.class) {
            return (T) new IInteService() {
            };
        }
        if (serviceClass == ILogService.class) {
            return (T) (ILogService) info -> {
                DynamicObject log = new DynamicObject(Meta.type("host_oplog"));
                log.set("user", info.getUserID());
                log.set("app", info.getBizAppID());
                log.set("entity", info.getBizObjID());
                log.set("opname", info.getOpName());
                log.set("opdesc", info.getOpDesc());
                Store.save(log);
            };
        }
        throw new UnsupportedOperationException("No host service " + serviceClass.getName());
    }
}
