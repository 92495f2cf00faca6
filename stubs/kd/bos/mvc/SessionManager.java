/* Stand-in for the host platform's SessionManager: the open form views of the session by page id; here those of host.View. */
package kd.bos.mvc;

import host.View;
import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The views are all in this thread here. */
    public void setRequestThread(boolean requestThread) {
    }

    public IFormView getView(String pageId) {
        return View.byPageId(pageId);
    }
}
