package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject
import nl.wellaria.vlaanderen.R

/**
 * The overlay that confirms a 10 second seek: the backward label on the left half, the forward
 * label on the right half, each flashed briefly.
 */
class TenSecSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var translator: Translator

    private val backwardLabel: TextView
    private val forwardLabel: TextView

    init {
        ExApplication.appComponent().inject(this)
        inflate(context, R.layout.ten_sec_seek_view, this)
        backwardLabel = findViewById(R.id.seek_backward_label)!!
        forwardLabel = findViewById(R.id.seek_forward_label)!!
        val seconds = translator.translate("sg.ui.player.seek.seconds", SEEK_SECONDS).orEmpty()
        backwardLabel.text = "-$seconds"
        forwardLabel.text = "+$seconds"
    }

    fun animateBackward() = flash(backwardLabel)

    fun animateForward() = flash(forwardLabel)

    private fun flash(label: TextView) {
        label.clearAnimation()
        label.visibility = View.VISIBLE
        label.startAnimation(AlphaAnimation(1f, 0f).apply {
            duration = FLASH_DURATION_MS
            fillAfter = true
        })
    }

    companion object {
        private const val SEEK_SECONDS = 10
        private const val FLASH_DURATION_MS = 600L
    }
}
