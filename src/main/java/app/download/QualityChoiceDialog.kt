/*
 * Builds and shows a dialog in which the user picks a download quality for an asset.
 * showQualityChoice inflates the layout, wires the close button and cancel to onCancelClick, sets
 * a translated title, and binds a DownloadQualityView with a listener from createQualityCallback.
 * That listener dismisses the dialog on both selection and error. It forwards the asset and
 * numeric quality only on a selection with a non-null asset. The dialog appears only when
 * bindQualityPicker returns true.
 */
package app.download

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.util.getScreenName
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.FontImageView

class QualityChoiceDialog(private val dialogContext: Context, private val translator: TranslationService) : AlertDialog(dialogContext) {
    /**
     * Builds a new listener for each call, tied to the dialog that was passed in.
     */
    private fun createQualityCallback(dialog : AlertDialog,callback: (ShortAsset, Int) -> Unit) =  object : DownloadQualityView.QualitySelectionListener{

        override fun onQualityError(
            asset: ShortAsset?,
            quality: DownloadQuality?,
            state: DownloadState
        ) {
            // An error only dismisses the dialog; neither callback nor onCancelClick runs.
            dialog.dismiss()
        }

        override fun onQualitySelected(asset: ShortAsset?, quality: DownloadQuality) {
            // A null asset skips the callback, but the dialog is still dismissed.
            asset?.let { callback.invoke(it, quality.quality) }
            dialog.dismiss()
        }

    }

    /**
     * Creates a dialog to choose the quality of a download and shows it when the quality view asks for it;
     * <callback> receives the asset and the chosen quality
     * **/
    fun showQualityChoice(
            shortAsset: ShortAsset,
            alwaysShow:Boolean = false,
            callback: (ShortAsset, Int) -> Unit,
            onCancelClick: () -> Unit
    ) {
        val builder = AlertDialog.Builder(dialogContext)
        val inflater = LayoutInflater.from(dialogContext)
        val dialogView = inflater.inflate(R.layout.download_quality_choice_dialog, null, false)
        builder.setView(dialogView)

        val dialog = builder.create()
        // Covers back press and outside taps. The close button below calls onCancelClick itself,
        // because dismiss() does not trigger the cancel listener.
        dialog.setOnCancelListener { onCancelClick() }
        dialogView.findViewById<FontImageView>(R.id.close_button)!!.setOnClickListener {
            dialog.dismiss()
            onCancelClick()
        }
        dialogView.findViewById<TextView>(R.id.title_download)!!.text =
            translator.translate("sg.ui.download.quality.title")
        val qualityView: DownloadQualityView = dialogView.findViewById<DownloadQualityView>(R.id.quality_view)!!

        val showDialog =
            qualityView.bindQualityPicker(dialogContext.getScreenName(), shortAsset,alwaysShow, createQualityCallback(dialog,callback))
        // When the picker reports false, the dialog is built but never shown, and no callback runs
        // from here.
        if(showDialog){
            dialog.show()
        }
    }
}
