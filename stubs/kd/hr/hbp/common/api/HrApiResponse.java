/* Stand-in for the HR base platform's HrApiResponse: the answer of another HR app's service, a code ("200" for success), the data and, on failure, a message. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final String code;
    private final T data;
    private String errorMessage;

    public HrApiResponse(String code, T data) {
        this.code = code;
        this.data = data;
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>("400", null);
        response.errorMessage = errorMessage;
        return response;
    }

    public boolean isSuccess() {
        return EnumResponseCode.SUCCESS.getCode().equals(code);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
