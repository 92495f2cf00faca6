/* Stand-in for the HR base platform's NullableConcurrentHashMap: a map that also takes null values; runs here use it from one thread. */
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity, boolean allowNullKey) {
        super(initialCapacity);
    }
}
