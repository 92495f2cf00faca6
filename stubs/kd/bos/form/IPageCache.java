/* Stand-in for the host platform's IPageCache: a form's page cache of texts by key. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
