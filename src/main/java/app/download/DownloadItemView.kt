/*
 * A small square view that shows a download's progress ring with a state icon in its centre. The
 * init block inflates the layout into this view and sets square layout params from a dimension
 * resource. After that, callers can call updateProgress as often as they like; it picks the ring
 * drawable and icon colour from the state, sets the progress, and makes both children visible.
 * Child lookups go through a per-view cache, so repeated updates skip findViewById once a child
 * has been found.
 */
package app.download

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.imageoverlay.inflateLayout
import app.util.getBrandColor
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.FontImageView

class DownloadItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Maps view ids to children already found; only non-null results are stored, so an id that is
     * not present is searched for again on every call.
     */
    private val viewCache:MutableMap<Int, View> = mutableMapOf()
    private fun View.findCachedView(id: Int) : View? {
        var view = viewCache[id]
        if (view != null) return view;
        view = findViewById(id)
        if (view != null) viewCache[id] = view
        return view
    }

    init {
        inflateLayout(R.layout.download_item_action_view, true)
        // getDimension returns pixels as a float, and toInt truncates it, so 47.8 becomes 47.
        val size: Int = context.resources.getDimension(R.dimen.downloadItemProgressIconSize).toInt()
        // Replaces any params passed in from XML with a size-by-size square.
        layoutParams = ConstraintLayout.LayoutParams(size, size)
    }

    fun updateProgress(progressOfDownload: Int, state: DownloadState) {
        val brandColor = context.getBrandColor()
        val iconColor = when (state) {
            DownloadState.PAUSED -> ContextCompat.getColor(context, R.color.downloadPausedButton)
            // The brand value is converted to Int and used as a colour resource id; if
            // getBrandColor gives null, the icon falls back to white.
            DownloadState.DOWNLOADING, DownloadState.COMPLETED -> brandColor?.let { ContextCompat.getColor(context, it.toInt()) } ?: Color.WHITE
            else -> Color.WHITE
        }
        val progressDrawable = when (state) {
            DownloadState.PAUSED -> R.drawable.circle_progress_bar_paused
            else -> R.drawable.circle_progress_bar
        }
        // If the layout lacks a child of this id and type, the cast throws.
        val progressBar =findCachedView(R.id.pb_loading) as ProgressBar
        progressBar.setProgressDrawable(AppCompatResources.getDrawable(context, progressDrawable))
        progressBar.progress = progressOfDownload

        val downloadIcon = findCachedView(R.id.download_icon) as FontImageView
        downloadIcon.iconSize =
                downloadIcon.context.resources.getDimension(R.dimen.downloadInnerIconSize).toInt()
        // The glyph comes from the state itself, and only the colour is chosen above.
        downloadIcon.drawFontIcon(state.icon, color = iconColor)
        progressBar.visibility = View.VISIBLE
        downloadIcon.visibility = View.VISIBLE
    }
}
