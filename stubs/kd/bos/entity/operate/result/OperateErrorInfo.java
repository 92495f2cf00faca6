/* Stand-in for the host platform's OperateErrorInfo: one error of an operation on a record: its code, level, record id and message. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    private final String errorCode;
    private final Object pkValue;
    private String level;
    private String message;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.level = level.name();
        this.pkValue = pkValue;
    }

    public void setErrorLevel(String level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + " " + errorCode + " on " + pkValue + ": " + message;
    }
}
