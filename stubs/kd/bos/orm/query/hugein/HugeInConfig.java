/* Stand-in for the host platform's HugeInConfig: the number of values above which an IN condition goes through a temporary table; the host's default, 1000, here. */
package kd.bos.orm.query.hugein;

public class HugeInConfig {

    public static int inThreshold() {
        return 1000;
    }
}
