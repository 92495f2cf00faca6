/* Stand-in for the host platform's OperationResult: whether an operation succeeded, with its error and validation messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(String message) {
        errors.add(() -> message);
    }

    @Override
    public String toString() {
        return isSuccess() ? "success" : "failed: " + errors.stream().map(IOperateInfo::getMessage).reduce((a, b) -> a + "; " + b).orElse("");
    }
}
