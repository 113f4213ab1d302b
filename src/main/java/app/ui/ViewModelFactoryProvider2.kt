/*
 * A singleton function object that fetches the view-model factory from ExApplication on each call.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication

object ViewModelFactoryProvider2 : () -> ViewModelProvider.Factory {
    override fun invoke() = ExApplication.viewModelFactory()
}
