/* Stand-in for the HR base platform's HisModelDataStatusEnum: the data status of a history version; "1" is the version in effect. */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    EFFECTING("1");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
