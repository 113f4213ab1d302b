/*
 * Returns the application component's ViewModel factory, asking the component for it on every
 * invocation.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication

object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        ExApplication.appComponent().viewModelFactory()
}
