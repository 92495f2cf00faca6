/* Stand-in for the host platform's QCP: the names of QFilter's operators. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String like = "like";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
}
