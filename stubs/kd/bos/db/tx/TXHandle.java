/*
 * Stand-in for the host platform's TXHandle: one transaction. The outermost handle takes a snapshot
 * of the store, as does one that requires a new transaction; closing it after markRollback, in it
 * or in a nested handle, puts the snapshot back.
 */
package kd.bos.db.tx;

import host.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> OUTERMOST = new ThreadLocal<>();

    private final TXHandle outermost;
    private final TXHandle outer;
    private final Object snapshot;
    private boolean rollback;

    TXHandle(boolean requiresNew) {
        outer = OUTERMOST.get();
        outermost = outer == null || requiresNew ? this : outer;
        snapshot = outermost == this ? Store.snapshot() : null;
        if (outermost == this) {
            OUTERMOST.set(this);
        }
    }

    public void markRollback() {
        outermost.rollback = true;
    }

    @Override
    public void close() {
        if (outermost == this) {
            OUTERMOST.set(outer);
            if (rollback) {
                Store.restore(snapshot);
            }
        }
    }
}
