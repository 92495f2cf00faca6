/* Stand-in for the host platform's BillView: the view of a bill form; host.View is the one view class and is a BillView, so every form view can be cast to it. */
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.IFormView;

public abstract class BillView implements IFormView {

    public abstract void setBillStatus(BillOperationStatus status);
}
