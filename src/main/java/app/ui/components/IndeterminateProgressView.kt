/*
 * Fills its parent with an indeterminate progress bar that is visible as soon as the view is
 * built, with no method to hide it.
 */
package app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import nl.wellaria.vlaanderen.R

class IndeterminateProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    styleRes: Int = 0
) : FrameLayout(context, attrs, styleRes) {

    init {
        inflate(context, R.layout.progress_bar_indeterminate, this)
        // Fails fast with a null pointer exception if the inflated layout has no progressBar id.
        val progressBar: ContentLoadingProgressBar = findViewById(R.id.progressBar)!!
        progressBar.visibility = VISIBLE
        // Sets its own params here, so the view asks to match its parent even before any container
        // assigns params.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
