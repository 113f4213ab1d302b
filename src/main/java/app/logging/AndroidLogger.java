package app.logging;

import android.util.Log;

import ve.a_2;
import ve.b_2;
import ve.c_2;

/**
 * Logger that writes through android.util.Log, using the name given at construction as the tag for
 * both the level check and the output.
 */
class AndroidLogger extends b_2 {

    /**
     * Fixed so that instances serialized earlier still deserialize; changing it breaks reading
     * that stored form.
     */
    private static final long serialVersionUID = -1227274521521287937L;

    AndroidLogger(String name) {
        // This inherited field is the Log tag. Only the factory in this package creates instances,
        // and it keeps names to at most 23 characters.
        this.a = name;
    }

    /**
     * The level check runs before formatting, so a disabled level costs no formatting work.
     */
    private void logFormatted(int priority, String format, Object... args) {
        if(isLevelEnabled(priority)) {
            a_2 msg = c_2.a(format, args);
            logMessage(priority, msg.a(), msg.b());
        }
    }

    /**
     * Log.isLoggable rejects tags longer than 23 characters on older Android releases, which is
     * why the factory shortens names.
     */
    private boolean isLevelEnabled(int priority) {
        return Log.isLoggable(a, priority);
    }

    private void logWithThrowable(int priority, String msg, Throwable t) {
        if(isLevelEnabled(priority)) {
            logMessage(priority, msg, t);
        }
    }

    /**
     * With a null throwable the message prints alone. Otherwise the stack trace follows a newline
     * in the same println call, so both share one entry.
     */
    private void logMessage(int priority, String message, Throwable t) {
        if(t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }

        Log.println(priority, a, message);
    }

    // DEBUG, two arguments
    @Override
    public void a(String s, Object o, Object o2) {
        logFormatted(Log.DEBUG, s, o, o2);
    }

    // whether DEBUG is enabled
    @Override
    public boolean b() {
        return isLevelEnabled(Log.DEBUG);
    }

    // VERBOSE, two arguments
    @Override
    public void c(String s, Object o, Object o2) {
        logFormatted(Log.VERBOSE, s, o, o2);
    }

    // WARN, any number of arguments
    @Override
    public void d(String s, Object... objects) {
        logFormatted(Log.WARN, s, objects);
    }

    // WARN, two arguments
    @Override
    public void e(String s, Object o, Object o2) {
        logFormatted(Log.WARN, s, o, o2);
    }

    // whether VERBOSE is enabled
    @Override
    public boolean f() {
        return isLevelEnabled(Log.VERBOSE);
    }

    // DEBUG, any number of arguments
    @Override
    public void g(String s, Object... objects) {
        logFormatted(Log.DEBUG, s, objects);
    }

    // INFO with a throwable
    @Override
    public void h(String s, Throwable throwable) {
        logWithThrowable(Log.INFO, s, throwable);
    }

    // WARN with a throwable
    @Override
    public void i(String s, Throwable throwable) {
        logWithThrowable(Log.WARN, s, throwable);
    }

    // VERBOSE, any number of arguments
    @Override
    public void j(String s, Object... objects) {
        logFormatted(Log.VERBOSE, s, objects);
    }

    // WARN, one argument
    @Override
    public void k(String s, Object o) {
        logFormatted(Log.WARN, s, o);
    }

    // VERBOSE, one argument
    @Override
    public void l(String s, Object o) {
        logFormatted(Log.VERBOSE, s, o);
    }

    // DEBUG, plain message
    @Override
    public void m(String s) {
        logWithThrowable(Log.DEBUG, s, null);
    }

    // DEBUG, one argument
    @Override
    public void n(String s, Object o) {
        logFormatted(Log.DEBUG, s, o);
    }

    // VERBOSE with a throwable
    @Override
    public void o(String s, Throwable throwable) {
        logWithThrowable(Log.VERBOSE, s, throwable);
    }

    // WARN, plain message
    @Override
    public void p(String s) {
        logWithThrowable(Log.WARN, s, null);
    }
}
