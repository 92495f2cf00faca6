/* Stand-in for the HR base platform's EnumResponseCode: the code of another HR app's answer. */
package kd.hr.hbp.common.api;

public enum EnumResponseCode {
    SUCCESS("200");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
