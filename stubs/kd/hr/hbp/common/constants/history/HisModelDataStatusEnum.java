/* Stand-in for the HR base platform's HisModelDataStatusEnum: the data status of a history version, "1" in effect, "0" to take effect later. */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    TO_BE_EFFECT("0"),
    EFFECTING("1");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
