/* Stand-in for the host platform's Log: messages with {} placeholders, written to stderr. */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable error);
}
