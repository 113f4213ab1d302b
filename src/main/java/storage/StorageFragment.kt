/*
 * Shows how much recording storage is used and lets the user delete all recordings. On view
 * creation it passes the page id to the view model, fills translated labels in a coroutine and
 * observes the recordings LiveData, which drives the usage text, progress bar and button
 * visibility. Tapping the remove button opens a confirmation dialog. Confirming asks the view
 * model to delete everything, and its reload posts to the same recordings LiveData, so the display
 * refreshes through the existing observer.
 */
package storage

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_storage.*
import kotlinx.coroutines.launch
import app.base2.BackHandler
import nl.wellaria.vlaanderen.R
import app.ui.DataAccessImpl
import app.ui.observeLiveData
import app.ui.ViewModelFactoryProvider

class StorageFragment : BaseFragment(), BackHandler {

    private val pageId = "storage_page"

    private val viewModel: StorageViewModel by viewModels { ViewModelFactoryProvider() }

    private val onRemoveRecordingsResultObserver = Observer<Unit> { onRemoveRecordingsResult(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before loadRecordings, so the manager already has the page id when the fetch
        // starts.
        viewModel.initForPage(getCurrentPageId())

        loadLabels()

        observeLiveData(viewModel.loadRecordings(), ::onLoadRecordings)

        remove_recordings_button.setOnClickListener(::onRecordingsRemoveClicked)
    }

    private fun loadLabels() {
        lifecycleScope.launch {
            storage_npvr_title.text = translator.translateKeyAsync("sg.ui.library.npvr")
            storage_space_title.text = translator.translateKeyAsync("sg.ui.storage.space")
            remove_recordings_button.text = translator.translateKeyAsync("sg.ui.account.npvr.remove_recordings")
            storage_npvr_remove_title.text = translator.translateKeyAsync("sg.ui.storage.npvr.remove")
            storage_npvr_description.text = translator.translateKeyAsync("sg.ui.storage.npvr.desc")
        }
    }

    private fun onLoadRecordings(recordings: NpvrRecordings) {

        // Double division keeps fractions, for example used 7200 and max 36000 give 20.0.
        val percentRecordings = recordings.usedDuration.toDouble() / recordings.maxDuration * 100
        // toInt truncates, so 0.9 percent becomes 0 and hides the remove button below.
        val roundedPercent = percentRecordings.toInt()

        // durations are converted from seconds to hours
        val remainingDuration = recordings.usedDuration / 3600
        val maxDuration = recordings.maxDuration / 3600
        storage_used_text.text = translator.translate("sg.ui.storage.used", remainingDuration, maxDuration)
        storage_progress.progress = roundedPercent
        remove_recordings_button.visibility = if (roundedPercent == 0) View.GONE else View.VISIBLE
    }

    private fun onRecordingsRemoveClicked(view: View) {
        val context = requireActivity()
        // If the factory returns null, no dialog is shown and nothing is removed.
        DataAccessImpl.createRemoveSeriesDialog(context) { dialogInterface, i -> onRemoveConfirmed(dialogInterface, i) }?.show()
    }

    private fun onRemoveConfirmed(dialogInterface: DialogInterface, i: Int) {
        // Each confirmation passes the same observer instance, and LiveData ignores re-adding an
        // observer already registered for this owner.
        viewModel.removeRecordings().observe(viewLifecycleOwner, onRemoveRecordingsResultObserver)
    }

    private fun onRemoveRecordingsResult(unit: Unit?) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getCurrentPageId(): String = pageId

    override fun getLayoutResId(): Int? = R.layout.fragment_storage

    override fun getTitleText(): String = translator.translateFormatted("sg.ui.storage")

    companion object
}
