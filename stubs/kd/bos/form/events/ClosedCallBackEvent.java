/* Stand-in for the host platform's ClosedCallBackEvent: a child form closed, with the data it returned. */
package kd.bos.form.events;

public class ClosedCallBackEvent {
    private final Object returnData;

    public ClosedCallBackEvent(Object returnData) {
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
