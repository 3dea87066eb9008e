/*
 * Thin wrapper over android.util.Log that tags each message with the class name and passes
 * throwables on, so their stack traces are logged.
 */
package galnofen.android.util;

import android.util.Log;

/**
 * Writes to android.util.Log under the class's simple name; a null message is written as "null".
 */
public class Logger {
    private final String tag;

    public Logger(Class<?> clz) {
        this.tag = clz.getSimpleName();
    }

    public void e(Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public void w(Throwable t) {
        Log.w(tag, String.valueOf(t), t);
    }

    public void w(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void i(String format, Object... args) {
        // Arguments are formatted with String.format, which throws when they don't fit the
        // format's specifiers.
        Log.i(tag, format == null ? "null" : String.format(format, args));
    }

    public void d(Throwable t) {
        Log.d(tag, String.valueOf(t), t);
    }

    public void d(String message) {
        Log.d(tag, String.valueOf(message));
    }
}
