/*
 * Shows the download-quality picker as a settings screen, with a toolbar titled through
 * TranslationService whose back button defers to the activity's back handling. Dependencies are
 * injected in onViewCreated before the views are bound. The picker's selection callback only
 * updates the view's own checkbox.
 */
package app.download.quality

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base2.BackHandler
import app.di3.TranslationService
import app.download.DownloadQuality
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadQualityFragment : Fragment(R.layout.download_quality_choice_fragment), BackHandler {

    @Inject
    lateinit var translator: TranslationService

    private fun createQualityListener(view: DownloadQualityView): DownloadQualityView.QualitySelectionListener {
        return QualityChangeHandler(view)
    }

    private fun bindViews(view: View) {
        // The !! makes a layout that lacks this id fail at bind time with a NullPointerException.
        view.findViewById<TopComponentToolbar>(R.id.toolbar)!!.apply {
            onBackPressed {
                navigateBack()
            }
            setTitle(translator.translate("sg.ui.settings.downloads"))
        }

        view.findViewById<DownloadQualityView>(R.id.quality_view)!!.apply {
            // Bound with an empty page id and flagged as opened from settings.
            bindQualityPicker(pageId = "", isFromSettings = true, callback = createQualityListener(this))
        }
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before bindViews, which reads the lateinit translator; otherwise setTitle
        // throws UninitializedPropertyAccessException.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private class QualityChangeHandler(private val view: DownloadQualityView) : DownloadQualityView.QualitySelectionListener {
        override fun onQualityError(shortAsset: ShortAsset?, qualitySelection: DownloadQuality?, state: DownloadState) {
        }

        override fun onQualitySelected(shortAsset: ShortAsset?, qualitySelection: DownloadQuality) {
            // The selection is reflected only as a checkbox state, and this handler stores
            // nothing.
            view.setQualityCheckbox(qualitySelection)
        }
    }
}
