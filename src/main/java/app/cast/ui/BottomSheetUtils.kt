package app.cast.ui

import android.view.View
import app.norvator.tv.norvator.cast.NoStateBottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Programmatically sets the state of this [NoStateBottomSheetBehavior].
 *
 * It uses reflection to access private callbacks and notify UI of new state
 */
fun NoStateBottomSheetBehavior<*>.setStateAndNotify(bottomSheet: View, @BottomSheetBehavior.State state: Int) {
    this.state = state
    // Reads the private "callbacks" field of BottomSheetBehavior. If the library renames it,
    // getDeclaredField throws NoSuchFieldException, and a non-ArrayList value notifies nobody.
    val callbacksField = BottomSheetBehavior::class.java.getDeclaredField("callbacks")
    callbacksField.isAccessible = true
    val callbacks = callbacksField.get(this)
    if (callbacks is ArrayList<*>) {
        for (callback in callbacks as ArrayList<BottomSheetBehavior.BottomSheetCallback>) {
            callback.onStateChanged(bottomSheet, state)
        }
    }
}
