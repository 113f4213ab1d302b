package app.lifecycle

import android.app.Activity
import android.app.Dialog
import android.util.Log
import injection.TvBaseActivity

/**
 * Utility for managing Dialog lifecycle.
 */
object DialogLifecycleBinder {

    private const val TAG = "LifecycleManager"

    /**
     * Binds [dialog] to [activity], dismissing it when the activity reports lifecycle state 5 (destroy).
     * The subscription is disposed once the dialog is dismissed.
     */
    fun bindDialogToActivity(activity: Activity, dialog: Dialog) {
        // Activities that are not TvBaseActivity only get a warning, so the dialog is left
        // unbound.
        if (activity !is TvBaseActivity) {
            Log.w(TAG, "${activity.javaClass.name} is missing LifecycleObservableActivity, but probably needs it.")
            return
        }
        val disposable = activity.observeActivityState(5)
            .subscribe({ dialog.dismiss() }, { it.printStackTrace() })
        // Any dismissal, including the one on destroy, disposes the subscription. This replaces
        // any dismiss listener set earlier on the dialog.
        dialog.setOnDismissListener { disposable.dispose() }
    }
}
