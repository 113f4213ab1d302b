/*
 * Adapts SLF4J logging calls to Android's Log. Each level method maps to an Android priority and
 * checks whether that priority is loggable for the logger's name. It then formats the message and
 * writes it with Log.println. Placeholders are filled by MessageFormatter, and a throwable's stack
 * trace is appended after a newline, so one call produces one log entry. Markers are ignored
 * through the base class.
 */
package app.logging;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

class AndroidLogger extends MarkerIgnoringBase {

    private static final long serialVersionUID = -1227274521521287937L;

    AndroidLogger(String name) {
        // The name serves as the Android log tag for both the loggable check and the output;
        // AndroidLoggerFactory only passes names cut to at most 23 characters.
        this.name = name;
    }

    private void logFormatted(int priority, String format, Object... args) {
        // Checking first skips the formatting work entirely when the level is off.
        if(isLevelEnabled(priority)) {
            // MessageFormatter fills each {} in order. When the last argument is a Throwable not
            // used by a placeholder, it returns that throwable separately. For example, format
            // "id={}" with arguments 7 and an exception gives "id=7" plus that exception.
            FormattingTuple msg = MessageFormatter.arrayFormat(format, args);
            logMessage(priority, msg.getMessage(), msg.getThrowable());
        }
    }

    private boolean isLevelEnabled(int priority) {
        // Log.isLoggable compares the priority against the level set for this tag, which defaults
        // to INFO, so DEBUG and VERBOSE output stays off unless the tag's level is lowered.
        return Log.isLoggable(name, priority);
    }

    private void logWithThrowable(int priority, String msg, Throwable t) {
        if(isLevelEnabled(priority)) {
            logMessage(priority, msg, t);
        }
    }

    private void logMessage(int priority, String message, Throwable t) {
        if(t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }

        Log.println(priority, name, message);
    }

    // DEBUG, two arguments
    @Override
    public void debug(String s, Object o, Object o2) {
        logFormatted(Log.DEBUG, s, o, o2);
    }

    // whether DEBUG is enabled
    @Override
    public boolean isDebugEnabled() {
        return isLevelEnabled(Log.DEBUG);
    }

    // VERBOSE, two arguments
    @Override
    public void trace(String s, Object o, Object o2) {
        logFormatted(Log.VERBOSE, s, o, o2);
    }

    // WARN, any number of arguments
    @Override
    public void warn(String s, Object... objects) {
        logFormatted(Log.WARN, s, objects);
    }

    // WARN, two arguments
    @Override
    public void warn(String s, Object o, Object o2) {
        logFormatted(Log.WARN, s, o, o2);
    }

    // whether VERBOSE is enabled
    @Override
    public boolean isTraceEnabled() {
        return isLevelEnabled(Log.VERBOSE);
    }

    // DEBUG, any number of arguments
    @Override
    public void debug(String s, Object... objects) {
        logFormatted(Log.DEBUG, s, objects);
    }

    // INFO with a throwable
    @Override
    public void info(String s, Throwable throwable) {
        logWithThrowable(Log.INFO, s, throwable);
    }

    // WARN with a throwable
    @Override
    public void warn(String s, Throwable throwable) {
        logWithThrowable(Log.WARN, s, throwable);
    }

    // VERBOSE, any number of arguments
    @Override
    public void trace(String s, Object... objects) {
        logFormatted(Log.VERBOSE, s, objects);
    }

    // WARN, one argument
    @Override
    public void warn(String s, Object o) {
        logFormatted(Log.WARN, s, o);
    }

    // VERBOSE, one argument
    @Override
    public void trace(String s, Object o) {
        logFormatted(Log.VERBOSE, s, o);
    }

    // DEBUG, plain message
    @Override
    public void debug(String s) {
        logWithThrowable(Log.DEBUG, s, null);
    }

    // DEBUG, one argument
    @Override
    public void debug(String s, Object o) {
        logFormatted(Log.DEBUG, s, o);
    }

    // VERBOSE with a throwable
    @Override
    public void trace(String s, Throwable throwable) {
        logWithThrowable(Log.VERBOSE, s, throwable);
    }

    // WARN, plain message
    @Override
    public void warn(String s) {
        logWithThrowable(Log.WARN, s, null);
    }
}
