/*
 * Bridges LoginView callbacks to an Activity and leaves showContent and showSpinner to subclasses;
 * a failure restores the form before a long toast, and pairing mode holds only on tablet-sized
 * displays.
 */
package auth

import android.app.Activity
import android.content.Context
import app.ui.isTablet
import nl.wellaria.vlaanderen.R

/** LoginView of a log-in screen opened by LoginActivity: success returns RESULT_OK to it. */
abstract class ActivityActions(private val activity: Activity) : LoginView {

    override fun context(): Context = activity

    override fun setInProgress(inProgress: Boolean) = showSpinner(inProgress)

    override fun onLoginSucceeded() {
        // Set before finish, since the result is sent when the activity finishes.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onLoginFailed() {
        showContent()
        android.widget.Toast.makeText(activity, R.string.login_failed, android.widget.Toast.LENGTH_LONG).show()
    }

    override fun isPairingMode(): Boolean = activity.resources.displayMetrics.isTablet()
}
