/*
 * Shows or hides a text overlay with a subscriber ID, coloured from the model and anchored in one
 * of nine grid cells formed by horizontal and vertical guidelines; a null model hides it.
 */
package app.di.player

import android.graphics.drawable.ColorDrawable
import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import nl.wellaria.vlaanderen.R

class FingerprintOverlay(overlayParentView: ConstraintLayout) {
    private val overlay: AppCompatTextView = overlayParentView.findViewById(R.id.fingerprint_overlay)!!

    /**
     * Positions number the cells row by row from the top left; any other value, including 9,
     * anchors to the parent's bottom and end. An ID of 0 is ConstraintLayout's parent ID. The
     * defaults are guideline IDs, so each case overrides only the sides that differ; for example,
     * 5 is bounded on all four sides by guidelines.
     */
    private fun applyGuidelinePosition(@IntRange(from = 1, to = 9) position: Int) {
        var topToTop = R.id.horizontal_guideline_66
        var startToStart = R.id.vertical_guideline_66
        var bottomToBottom = R.id.horizontal_guideline_33
        var endToEnd = R.id.vertical_guideline_33
        when(position) {
            1 -> { topToTop = 0; startToStart = 0 }
            2 -> { topToTop = 0; endToEnd = R.id.vertical_guideline_66; startToStart = R.id.vertical_guideline_33 }
            3 -> { topToTop = 0; endToEnd = 0 }
            4 -> { bottomToBottom = R.id.horizontal_guideline_66; topToTop = R.id.horizontal_guideline_33; startToStart = 0 }
            5 -> { bottomToBottom = R.id.horizontal_guideline_66; topToTop = R.id.horizontal_guideline_33; endToEnd = R.id.vertical_guideline_66; startToStart = R.id.vertical_guideline_33 }
            6 -> { bottomToBottom = R.id.horizontal_guideline_66; topToTop = R.id.horizontal_guideline_33; endToEnd = 0 }
            7 -> { bottomToBottom = 0; startToStart = 0 }
            8 -> { bottomToBottom = 0; endToEnd = R.id.vertical_guideline_66; startToStart = R.id.vertical_guideline_33 }
            else -> { bottomToBottom = 0; endToEnd = 0 }
        }
        overlay.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.startToStart = startToStart
            this.topToTop = topToTop
            this.endToEnd = endToEnd
            this.bottomToBottom = bottomToBottom
        }
    }

    fun bind(model: FingerprintOverlayModel?) {
        // Visibility is set before the null check, so a null model hides an overlay left over from
        // an earlier bind.
        overlay.isVisible = model != null
        if (model == null) return

        overlay.text = model.userSubscriberId
        overlay.setTextColor(model.textColorInt)
        overlay.background = ColorDrawable(model.backgroundColorInt)

        applyGuidelinePosition(model.position)
    }
}
