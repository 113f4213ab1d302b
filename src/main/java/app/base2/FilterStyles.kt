/*
 * Extension helpers that give filter and navigation text views a full-width row of fixed height
 * with padding and centered text, plus two text styles for the selected and unselected entries.
 */
package app.base2

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R

/**
 * Shared styling helpers for filter and navigation text views in [FilterView].
 */
fun TextView.applyFilterLayout(textHeight: Int): TextView = apply {
    // Width fills the parent, and the height is the pixel value passed in by the caller.
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight)
    // The dimension is truncated to whole pixels and applied equally on all four sides.
    val spaceDimen = resources.getDimension(R.dimen.space).toInt()
    setPadding(spaceDimen, spaceDimen, spaceDimen, spaceDimen)
    gravity = Gravity.CENTER
}

fun TextView.highlightFilter(): TextView = apply {
    typeface = Typeface.DEFAULT_BOLD
    // getDimension already returns pixels, so the size is set in pixel units to avoid scaling it
    // twice.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_filter_highlighted))
    setTextColor(ContextCompat.getColor(context, R.color.titleColor))
}

fun TextView.normalFilter(): TextView = apply {
    // Typeface is left untouched, so this does not undo the bold applied by highlightFilter on the
    // same view.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_filter_normal))
    setTextColor(ContextCompat.getColor(context, R.color.secondaryText))
}
