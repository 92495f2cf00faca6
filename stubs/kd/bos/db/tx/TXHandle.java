/*
 * Stand-in for the host platform's TXHandle: one transaction. The outermost handle takes a snapshot
 * of the store; closing it after markRollback, in it or in a nested handle, puts the snapshot back.
 */
package kd.bos.db.tx;

import host.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> OUTERMOST = new ThreadLocal<>();

    private final TXHandle outermost;
    private final Object snapshot;
    private boolean rollback;

    TXHandle() {
        TXHandle current = OUTERMOST.get();
        outermost = current == null ? this : current;
        snapshot = current == null ? Store.snapshot() : null;
        if (current == null) {
            OUTERMOST.set(this);
        }
    }

    public void markRollback() {
        outermost.rollback = true;
    }

    @Override
    public void close() {
        if (outermost == this) {
            OUTERMOST.remove();
            if (rollback) {
                Store.restore(snapshot);
            }
        }
    }
}
