/* Stand-in for the host platform's ISVInfo: the id and name of the developer (ISV) this environment belongs to. */
package kd.bos.entity;

public class ISVInfo {
    private final String id;
    private final String name;

    public ISVInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
