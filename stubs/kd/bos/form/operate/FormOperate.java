/* Stand-in for the host platform's FormOperate: an operation a form runs, with its key, name and options. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey, String operateName) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }
}
