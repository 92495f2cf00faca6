/* Stand-in for the host platform's FilterScheme: a user's saved filter scheme of a form, its condition rows serialized (Base64) in scheme; a copy of a stored host_filterscheme record. */
package kd.bos.entity.filter;

public class FilterScheme {
    private final String id;
    private final String schemeName;
    private final boolean isDefault;
    private String scheme;

    public FilterScheme(String id, String schemeName, String scheme, boolean isDefault) {
        this.id = id;
        this.schemeName = schemeName;
        this.scheme = scheme;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "{" + id + " " + schemeName + (isDefault ? " (default)" : "") + "}";
    }
}
