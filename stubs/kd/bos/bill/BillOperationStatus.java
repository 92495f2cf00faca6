/* Stand-in for the host platform's BillOperationStatus: whether a bill form is shown for editing or viewing. */
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT, VIEW
}
