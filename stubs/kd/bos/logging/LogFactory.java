/* Stand-in for the host platform's LogFactory: a Log that writes "LEVEL class: message" lines to stderr. */
package kd.bos.logging;

/**
 * Each Log fills the {} marks from left to right, one per argument, drops any surplus arguments,
 * and error(Throwable) prints only the throwable's text.
 */
public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(Throwable error) {
                write("ERROR", String.valueOf(error));
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(level + " " + owner.getSimpleName() + ": " + text);
            }
        };
    }
}
