package app.tracing;

import android.os.Trace;

/**
 * Simple holder class for the tracing markers, to control code-generation with a single flag.
 * <p>
 * Use {@link TraceLog#TRACING_ENABLED} to enable the marker code.
 *
 * @see Trace
 */
public final class TraceLog {
    /**
     * Compile-time false, so every method below returns without tracing and skips the string
     * joins.
     */
    private static final boolean TRACING_ENABLED = false;

    // Longest name passed to the marker
    private static final int MAX_LENGTH = 127;

    public static void beginSection(String name) {
        // Empty names and names over 127 characters are dropped instead of being passed to Trace.
        if (TRACING_ENABLED && !name.isEmpty() && name.length() <= MAX_LENGTH) {
            Trace.beginSection(name);
        }
    }

    public static void beginSectionWithArg(String id, Object arg) {
        if(TRACING_ENABLED) {
            // Joins with '|', e.g. id "load" and arg 3 give "load|3".
            beginSection(id + "|" + arg.toString());
        }
    }

    public static void beginSectionWithArgs(String id, Object arg1, Object arg2, Object arg3) {
        if(TRACING_ENABLED) {
            beginSection(id + "|" + arg1.toString() + "|" + arg2.toString() + "|" + arg3.toString());
        }
    }

    public static void endSection() {
        if (TRACING_ENABLED) {
            Trace.endSection();
        }
    }
}
