package app.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import nl.wellaria.vlaanderen.R

/** The app's standard dialogs. */
object DialogHelper {

    /** Shows [message] with a retry button that runs [retryAction]; the dialog can't be dismissed otherwise. */
    fun showRetryDialog(activity: Activity, message: String, retryAction: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> retryAction() }
            .show()
    }
}
