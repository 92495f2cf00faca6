/* Stand-in for the admin-org app's Pair: two values kept together, the first read back as the key. */
package kd.hr.haos.business.domain.adminorg.models;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }
}
