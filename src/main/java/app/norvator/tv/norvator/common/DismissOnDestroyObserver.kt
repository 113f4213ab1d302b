/*
 * Lifecycle observer that dismisses the dialog once its owner reaches ON_DESTROY, so the dialog
 * does not outlive the screen.
 */
package app.norvator.tv.norvator.common

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class DismissOnDestroyObserver(private val dialog: AlertDialog) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dialog.dismiss()
    }
}
