/*
 * Acts as a thread's uncaught exception handler: it asks CrashReportFilter whether the crash
 * should be reported and logs that decision with the full stack trace. A reportable crash is
 * passed on to the previous handler. A filtered one is recorded through the analytics tracker, and
 * then the process is killed here.
 */
package app.crash

import android.util.Log
import app.actions.AnalyticsTracker
import app.ui.AppComponentHolder

/**
 *  Handle unexpected exception. Do some reporting and integrate with fallback handler.
 */
class CustomExceptionHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {

        val shouldReport = CrashReportFilter.shouldReportCrash(throwable)
        Log.e("CUEH", "CustomUnhandledExceptionHandler called\n ${throwable.stackTraceToString()}" + "shouldReportCrash: ${shouldReport}")

        if (shouldReport) {
            delegateToDefaultHandler(thread, throwable)
        } else {
            logException(throwable)
            // Filtered crashes never reach the default handler, so the process is ended here,
            // right after the throwable has been tracked.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    private fun logException(throwable: Throwable) {
        getReporter().trackThrowable(throwable)
    }

    private fun getReporter(): AnalyticsTracker =
        AppComponentHolder.instance.getApiComponent()

    private fun delegateToDefaultHandler(thread: Thread, throwable: Throwable) {
        // With no previous handler, a reportable crash is only logged by uncaughtException and
        // nothing further happens.
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
