package app.norvator.tv.norvator.common.ui.seekbar

import android.content.Context
import android.util.AttributeSet
import com.github.rubensousa.previewseekbar.PreviewSeekBar

/**
 * The players' seek bar: a preview seek bar whose scrub listeners follow the user's drags.
 */
class CustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : PreviewSeekBar(context, attrs, defStyleAttr) {

    private var restrictions: List<app.progress.ProgressItem> = emptyList()
    private var restrictionsLength = 0
    private val restrictionPaint = android.graphics.Paint()

    /**
     * The parts of the stream that can't be skipped (commercials), drawn over the track in their
     * own colour; [duration] is the length the positions are measured against.
     */
    fun setRestrictions(items: List<app.progress.ProgressItem>, duration: Int) {
        restrictions = items
        updateRestrictions(duration)
    }

    /** Redraws the restricted parts against a new length, as a live stream grows. */
    fun updateRestrictions(duration: Int) {
        restrictionsLength = duration
        invalidate()
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
        if (restrictionsLength <= 0) return
        val trackWidth = (width - paddingLeft - paddingRight).toFloat()
        val halfHeight = resources.displayMetrics.density * 2
        val centre = height / 2f
        restrictions.filter { it.endTime > it.startTime }.forEach {
            restrictionPaint.color = androidx.core.content.ContextCompat.getColor(context, it.streamType.progressColor)
            val start = paddingLeft + trackWidth * it.startTime / restrictionsLength
            val end = paddingLeft + trackWidth * it.endTime.coerceAtMost(restrictionsLength.toLong()) / restrictionsLength
            canvas.drawRect(start, centre - halfHeight, end, centre + halfHeight, restrictionPaint)
        }
    }
}
