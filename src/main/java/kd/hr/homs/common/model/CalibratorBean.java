/*
 * One finding of a check: the key of its message (none for a message formatted beforehand), the
 * message text and the arguments that fill the message's placeholders. getMessage gives the text with the arguments put in, ready to show.
 */
package kd.hr.homs.common.model;

import java.io.Serializable;

public class CalibratorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String message;
    private final Object[] args;

    /**
     * A finding whose message is already formatted, under no key.
     */
    public CalibratorBean(String message) {
        this(null, message);
    }

    public CalibratorBean(String key, String message, Object... args) {
        this.key = key;
        this.message = message;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    @Override
    public String toString() {
        return (key == null ? "" : key + ": ") + getMessage();
    }
}
