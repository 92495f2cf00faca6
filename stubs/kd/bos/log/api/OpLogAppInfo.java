/* Stand-in for the host platform's OpLogAppInfo: one operation log entry: user, app, business object, operation and description. */
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Keeps one log entry as plain fields; setOpName stores the key and the name joined by a space,
 * and setOpDesc stores the description's text.
 */
public class OpLogAppInfo {
    private long userID;
    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDesc;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opKey, MultiLangEnumBridge name) {
        this.opName = opKey + " " + name;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(MultiLangEnumBridge opDesc) {
        this.opDesc = String.valueOf(opDesc);
    }
}
