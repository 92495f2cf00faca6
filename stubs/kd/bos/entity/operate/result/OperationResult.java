/* Stand-in for the host platform's OperationResult: whether an operation succeeded, with its error and validation messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private boolean success = true;
    private int billCount;

    public boolean isSuccess() {
        return success && errors.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** How many records the operation was asked to act on. */
    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void addSuccessPkId(Object pkId) {
        successPkIds.add(pkId);
    }

    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(String message) {
        errors.add(() -> message);
    }

    @Override
    public String toString() {
        return (billCount == 0 ? "" : successPkIds.size() + " of " + billCount + " done, ")
                + (isSuccess() ? "success" : "failed: " + errors.stream().map(IOperateInfo::getMessage).reduce((a, b) -> a + "; " + b).orElse(""));
    }
}
