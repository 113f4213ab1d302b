/*
 * Snackbar callback that runs an optional action when the snackbar is dismissed, whatever the
 * dismiss event.
 */
package app.norvator.tv.norvator.common

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class DismissCallback(private val callback: (() -> Unit)?) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        // A null callback is skipped; the base handler runs after it.
        callback?.invoke()
        super.onDismissed(transientBottomBar, event)
    }
}
