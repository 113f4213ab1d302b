/*
 * Builds an on-screen overlay with a row of buttons and a circular countdown. Callers add buttons
 * and then call setTimeout, which shows the progress and creates a CountDownTimer. Its ticks feed
 * the remaining milliseconds to the progress view, and its finish calls onTimeout. The timer runs
 * only while the view is attached to a window: attaching starts it and detaching cancels it.
 */
package app.ui.components

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.tvapi.view.CircleProgressBar
import app.ui.imageoverlay.matchWidthWrapHeight
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R

class OsdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val progressView: CircleProgressBar
    private val buttonsHolder: LinearLayout
    /**
     * The default does nothing, so a countdown that ends before this is assigned has no effect.
     */
    var onTimeout: () -> Unit = {}
    /**
     * Stays null until setTimeout is called, and then attach and detach have no timer to start or
     * cancel.
     */
    private var timer: CountDownTimer? = null

    init {
        inflate(context, R.layout.osd_custom_view, this)
        matchWidthWrapHeight()

        progressView = findViewById(R.id.progress_bar)!!
        buttonsHolder = findViewById(R.id.buttons_holder)!!

        // Shows the remaining milliseconds as whole seconds
        progressView.setValueConverter {
            (it / 1000).toInt().toString()
        }
    }

    /**
     * Inflating with the holder as parent but not attaching gives the button the holder's layout
     * params. Buttons appear in the order they are added.
     */
    fun addButton(text: String, onClick: () -> Unit) {
        val button = LayoutInflater.from(context).inflate(
            R.layout.osd_button,
            buttonsHolder,
            false
        ) as MaterialButton
        button.text = text
        button.setOnClickListener { onClick() }
        buttonsHolder.addView(button)
    }

    /**
     * CountDownTimer.start() counts from the full duration again, so reattaching restarts the
     * countdown rather than resuming it.
     */
    override fun onAttachedToWindow() {
        timer?.start()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    fun setTimeout(timeout: Int) {
        // Multiplying by a Long keeps large second counts from overflowing Int, e.g. 5 becomes
        // 5000 ms.
        val millis = timeout * 1000L
        progressView.visibility = VISIBLE
        progressView.setInitialValue(millis)
        // A 16 ms tick gives about 60 progress updates per second. The timer starts now if the
        // view is attached, otherwise once it is attached.
        timer?.cancel()
        timer = object : CountDownTimer(millis, 16) {
            // Runs only when the countdown completes; cancelling it on detach or in a new
            // setTimeout call skips this.
            override fun onFinish() {
                onTimeout()
            }

            override fun onTick(millisUntilFinished: Long) {
                progressView.setCurrentValue(millisUntilFinished)
            }

        }
        if (isAttachedToWindow) timer?.start()
    }
}
