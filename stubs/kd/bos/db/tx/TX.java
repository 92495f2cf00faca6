/* Stand-in for the host platform's TX: opens transactions on the store (see TXHandle). */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle(false);
    }

    /** A transaction of its own, even inside another. */
    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
