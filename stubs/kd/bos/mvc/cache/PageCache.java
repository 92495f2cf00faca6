/* Stand-in for the host platform's PageCache: the page cache of the page with that id, the same one its view (host.View) holds. */
package kd.bos.mvc.cache;

import host.View;
import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private final IPageCache cache;

    public PageCache(String pageId) {
        this.cache = View.byPageId(pageId).getPageCache();
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }
}
