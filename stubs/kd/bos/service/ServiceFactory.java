/* Stand-in for the host platform's ServiceFactory: the host services this project asks for by interface. */
package kd.bos.service;

import kd.bos.inte.api.IInteService;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IInteService.class) {
            return (T) new IInteService() {
            };
        }
        throw new UnsupportedOperationException("No host service " + serviceClass.getName());
    }
}
