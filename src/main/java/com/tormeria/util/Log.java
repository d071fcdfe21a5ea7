package com.tormeria.util;

/**
 * Logger Wrapper
 */
public final class Log {

    /**
     * Message on the first line, stack trace on the following lines.
     */
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    /**
     * Default tag, the full class name, used whenever a caller passes no tag.
     */
    private final static String TAG = Log.class.getName();

    /**
     * volatile so enabling or disabling from one thread is seen by logging on others.
     */
    private static volatile boolean DISABLED = false;

    private Log() {

    }

    /**
     * 启用写Log功能
     */
    public static void enableLogging() {
        DISABLED = false;
    }

    /**
     * 关闭写Log功能
     */
    public static void disableLogging() {
        DISABLED = true;
    }

    /**
     * 确定写log功能是否被禁用
     */
    public static boolean isDisAbledLog() {
        return DISABLED;
    }

    public static void d(String message) {
        Log.log(null, android.util.Log.DEBUG, null, message);
    }

    public static void d(String tag, String message) {
        Log.log(tag, android.util.Log.DEBUG, null, message);
    }

    public static void i(String message) {
        Log.log(null, android.util.Log.INFO, null, message);
    }

    public static void i(String tag, String message) {
        Log.log(tag, android.util.Log.INFO, null, message);
    }

    public static void w(String tag, String message) {
        Log.log(tag, android.util.Log.WARN, null, message);
    }

    public static void w(String message) {
        Log.log(null, android.util.Log.WARN, null, message);
    }

    public static void w(String tag, String message, Throwable ex) {
        Log.log(tag, android.util.Log.WARN, ex, message);
    }

    public static void w(String tag, Throwable ex, String message) {
        Log.log(tag, android.util.Log.WARN, ex, message);
    }

    public static void e(Throwable ex) {
        Log.log(null, android.util.Log.ERROR, ex, null);
    }

    public static void e(String tag, Throwable ex) {
        Log.log(tag, android.util.Log.ERROR, ex, null);
    }

    public static void e(String message) {
        Log.log(null, android.util.Log.ERROR, null, message);
    }

    public static void e(String tag, String message) {
        Log.log(tag, android.util.Log.ERROR, null, message);
    }

    public static void e(Throwable ex, String message) {
        Log.log(null, android.util.Log.ERROR, ex, message);
    }

    public static void e(String tag, Throwable ex, String message) {
        Log.log(tag, android.util.Log.ERROR, ex, message);
    }

    /**
     * Every public overload ends here; nothing is formatted or written while logging is disabled.
     */
    private static void log(String tag, int logLevel, Throwable ex, String message) {
        if (Log.DISABLED){
            return;
        }
        String entry;
        if (ex == null) {
            entry = message;
        } else {
            // With an exception but no message, the exception's own message heads the entry.
            if (message == null) {
                message = ex.getMessage();
            }
            // getStackTraceString includes any causes, so the whole chain lands in the entry.
            entry = String.format(Log.LOG_FORMAT, message, android.util.Log.getStackTraceString(ex));
        }
        android.util.Log.println(logLevel, tag == null ? Log.TAG : tag, entry);
    }
}
