/*
 * Supplies the given activity's ViewModelStore, reading it from the activity each time it is
 * invoked.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val activity: AppCompatActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
