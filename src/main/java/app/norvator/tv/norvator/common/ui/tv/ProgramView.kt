package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/**
 * Horizontal bar that shows how far a programme has run. While attached it refreshes every
 * interval and, once the end time has passed, stops and calls the finish listener with the
 * programme id.
 */
class ProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private var programId: String? = null
    private var startTime = 0L
    private var endTime = 0L
    private var interval = DEFAULT_INTERVAL
    private var finishListener: ((String) -> Unit)? = null
    private val tick = Runnable { updateProgress() }

    init {
        isIndeterminate = false
        max = MAX_PROGRESS
    }

    fun setProgramFinishListener(listener: ((String) -> Unit)?) {
        finishListener = listener
    }

    fun bindProgram(program: ShortEpg?) = setProgram(program, interval)

    fun updateProgram(program: ShortEpg?) = setProgram(program, interval)

    fun refreshProgress(program: ShortEpg?) = setProgram(program, interval)

    /** A null programme stops the refresh and empties the bar. */
    fun setProgram(program: ShortEpg?, interval: Long) {
        if (program == null) {
            removeCallbacks(tick)
            programId = null
            progress = 0
        } else {
            startProgress(program.startTime, program.endTime, program.id, interval)
        }
    }

    fun startProgress(start: Long, end: Long, id: String, interval: Long) {
        programId = id
        startTime = start
        endTime = end
        this.interval = if (interval > 0) interval else DEFAULT_INTERVAL
        updateProgress()
    }

    private fun updateProgress() {
        removeCallbacks(tick)
        val id = programId ?: return
        // Times of 0 are unknown: the bar stays empty and is not refreshed.
        if (endTime <= startTime) {
            progress = 0
            return
        }
        val now = System.currentTimeMillis()
        progress = ((now - startTime).coerceIn(0L, endTime - startTime) * MAX_PROGRESS / (endTime - startTime)).toInt()
        if (now >= endTime) {
            programId = null
            finishListener?.invoke(id)
        } else if (isAttachedToWindow) {
            postDelayed(tick, interval)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateProgress()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX_PROGRESS = 1000
        const val DEFAULT_INTERVAL = 60_000L
    }
}
