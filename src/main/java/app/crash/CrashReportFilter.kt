/*
 * Reports a crash only when its stack trace text lacks the cast framework package string.
 */
package app.crash

object CrashReportFilter {
    private const val CHROMECAST_CRASH_FILER = "gms.cast.framework"

    fun shouldReportCrash(throwable: Throwable): Boolean {
        val stack = throwable.stackTraceToString()
        return !stack.contains(CHROMECAST_CRASH_FILER)
    }
}
