package loginflow

import android.app.Activity
import auth.ActivityActions as LoginScreenActions

/**
 * The actions of the SMS log-in screens: progress while a request runs, and an error (offering a
 * retry) when no number or code could be used. Success returns RESULT_OK to the caller, as on the
 * other log-in screens.
 */
abstract class ActivityActions(activity: Activity) : LoginScreenActions(activity) {

    abstract fun onError()

    abstract fun showProgress(show: Boolean)

    fun setLoading(loading: Boolean) = showProgress(loading)

    /** The number or code could not be used: the error dialog lets the user try again. */
    fun showRetry() = onError()

    override fun showSpinner(show: Boolean) = showProgress(show)

    override fun showContent() = showProgress(false)
}
