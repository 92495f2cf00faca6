/* Stand-in for the host platform's MultiLangEnumBridge: a resource text by key; here its default text. */
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String description;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.description = ResManager.loadKDString(text, key, project);
    }

    @Override
    public String toString() {
        return description;
    }
}
