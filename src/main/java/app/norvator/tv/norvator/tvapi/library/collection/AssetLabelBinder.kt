/*
 * Helpers for list cells. One counts the run of same-type items around a position; the others show
 * asset and time labels on TextViews. bindAssetLabels applies the time label through setTimeLabel
 * and then narrows its visibility further.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import app.adapter.item.ListItem
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.ui.imageoverlay.setTextOrHide
import java.util.Locale
import app.auth.xml.getAssetLabel2
import app.auth.xml.getTimeLabel2

/**
 * Counts the consecutive items of [itemViewType] around [position]:
 * first is the number of them before [position], second the size of the whole run.
 */
fun <T> ArrayList<ListItem<T>>.countItemsOfType(
    itemViewType: Int, position: Int, emptyPositionList: List<Int> = emptyList()
): Pair<Int, Int> {
    // Trace: for view types [A,B,B,X,B], type B and position 2, index 0 resets, indexes 1 and 2
    // give (1,2), and X at index 3 ends the scan, returning (1,2). Indexes listed in
    // emptyPositionList break a run like a different type.
    var leftRightSiblings = 0 to 0

    for (index in indices) {
        if (this[index].viewType == itemViewType && !emptyPositionList.contains(index)) {
            leftRightSiblings =
                leftRightSiblings.run { copy(second = second.inc(), first = first.plus(if (index < position) 1 else 0)) }
        } else {
            // A run that ends before position is discarded. The first break at or after position
            // stops the scan.
            if (index >= position)
                break
            leftRightSiblings = 0 to 0
        }
    }
    return leftRightSiblings
}

/**
 * hiddenVisibility lets a caller choose INVISIBLE or GONE for a null label.
 */
fun TextView.setLabel(label: AssetLabel?, hiddenVisibility: Int = View.GONE) {
    visibility = if (label != null) View.VISIBLE
    else hiddenVisibility

    label?.run {
        text = label.text
        // The label's colour is applied as a background tint, so the view's background shape is
        // kept.
        backgroundTintList = ColorStateList.valueOf(label.backgroundColor)
    }
}

fun ShortAsset.bindAssetLabels(labelView: TextView?, timeLabelView: TextView?, locale: Locale?) {
    labelView?.setLabel(getAssetLabel2())
    timeLabelView?.apply {
        setTimeLabel(this@bindAssetLabels.getTimeLabel2(locale))
        // The time label stays visible only if setTimeLabel made it visible, the asset is an EPG
        // type and it is not a live stream.
        visibility = when {
            visibility == View.VISIBLE && (this@bindAssetLabels is ShortSeriesEpg || this@bindAssetLabels is ShortEpg) && !this@bindAssetLabels.isLiveStream() -> View.VISIBLE
            else -> View.GONE
        }
        // showNextBroadcast set to false hides the label; a null value keeps the result above.
        this@bindAssetLabels.showNextBroadcast?.let{
            visibility = if (visibility == View.VISIBLE && it) View.VISIBLE else View.GONE
        }
    }
}

fun TextView.setTimeLabel(label: TimeLabel?) {
    visibility = if (label != null) View.VISIBLE
    else View.GONE
    label?.run {
        this@setTimeLabel.setTextOrHide(this.text)
    }
}
