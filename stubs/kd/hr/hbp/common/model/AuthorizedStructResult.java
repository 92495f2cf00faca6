/* Stand-in for the HR base platform's AuthorizedStructResult: the struct projects a user is authorised for, or all of them. */
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedStructResult {
    private final boolean hasAllStruct;
    private final List<Long> authorizedStructs;

    public AuthorizedStructResult(boolean hasAllStruct, List<Long> authorizedStructs) {
        this.hasAllStruct = hasAllStruct;
        this.authorizedStructs = authorizedStructs;
    }

    public boolean isHasAllStruct() {
        return hasAllStruct;
    }

    public List<Long> getAuthorizedStructs() {
        return authorizedStructs;
    }
}
