/*
 * Mirrors a loading flag onto the fragment's progress dialog: every emission dismisses the current
 * dialog, and only true shows a new one.
 */
package app.settings.ui

import app.util.showProgressDialog
import kotlinx.coroutines.flow.FlowCollector

class LoadingDialogCollector(
    private val fragment: TvApiSettingsFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.getProgressDialog()?.dismiss()
        fragment.setProgressDialog(null)
        if (value)
            fragment.setProgressDialog(fragment.requireContext().showProgressDialog())
    }
}
