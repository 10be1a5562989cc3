package base.log;

import timber.log.Timber;

/**
 * The app's one static logger, over Timber: whatever trees AlApplication has planted receive every
 * call. Thrown exceptions and plain errors go out at ERROR level, messages at DEBUG.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    /**
     * Logs a throwable at ERROR level; same output as logException.
     */
    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }

    /**
     * Logs an error message; args fill the message's format specifiers as String.format does.
     */
    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    /**
     * Logs a debug message; args fill the message's format specifiers as String.format does.
     */
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }
}
