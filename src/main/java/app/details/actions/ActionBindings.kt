/*
 * Binds one ActionItem to an icon view and its progress bar. It draws the icon and wires the
 * item's own click handler. It shows or hides the bar and gives the bar's parent a matching
 * background. When the item has a tip type, it also registers a tip on the details screen's
 * showcase.
 */
package app.details.actions

import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView.ActionItem
import app.config.FeatureConfig
import app.showcase.fontDrawable
import nl.wellaria.vlaanderen.R
import app.ui.membericon.TipShowcaseHelper
import app.di3.TranslationService
import tv.norvator.norvator_components.FontImageView

fun FontImageView.bindActionView(
        translator: TranslationService,
        flavorConstants: FeatureConfig,
        actionType: ActionItem,
        downloadProgressBar: ProgressBar
) {
    // A DownloadQueueAction gets a newly built font drawable with its color and size applied to
    // it; other items go through drawFontIcon, with the view's iconSize set first so the drawing
    // uses it.
    if (actionType is ActionItem.DownloadQueueAction) {
        this.setImageDrawable(context.fontDrawable(actionType.icon) {
            actionType.color?.let { setColor(it) }
            actionType.iconSize?.let { setSize(it) }
        })
    } else {
        actionType.iconSize?.let { this.iconSize = it }
        this.drawFontIcon(actionType.icon, color = actionType.color)
    }
    this.setOnClickListener {
        actionType.onClick()
    }
    downloadProgressBar.visibility = if (actionType.iconWithProgressBar) View.VISIBLE else View.GONE
    (downloadProgressBar.parent as? View)?.let {
        // Reads the visibility set just above, so the bordered background appears exactly when the
        // progress bar is shown.
        if (downloadProgressBar.visibility == View.VISIBLE) {
            it.background = ContextCompat.getDrawable(context, R.drawable.circle_grey_background_with_border)
        } else {
            it.background = ContextCompat.getDrawable(context, R.drawable.circle_grey_background)
        }
    }
    // A null progress leaves the bar's previous value in place, which matters when a recycled row
    // is bound again.
    actionType.progress?.let { downloadProgressBar.progress = it }
    this.visibility = View.VISIBLE
    this.isClickable = true
    // The tip is added only when the view's context is a TvApiDetailsActivity; in any other host
    // the tip type has no effect.
    actionType.tipType?.let {
        (context as? TvApiDetailsActivity)?.let { act ->
            TipShowcaseHelper.addTipToShowcase(it, translator, flavorConstants, this, act.showcase)
        }
    }
}
