/* Stand-in for the host platform's BeforeDoOperationEventArgs: the operation about to run, which a plugin may cancel. */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    private final Object source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
