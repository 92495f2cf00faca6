/* Stand-in for the HR base platform's HrApiResponse: the answer of another HR app's service, a code ("200" for success) and the data. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final String code;
    private final T data;

    public HrApiResponse(String code, T data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
