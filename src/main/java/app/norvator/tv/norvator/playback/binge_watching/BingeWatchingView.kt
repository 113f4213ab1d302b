package app.norvator.tv.norvator.playback.binge_watching

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.di3.Translator
import app.ui.DataAccessImpl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R

/**
 * "Up next" card: the poster and title of the next asset, the seconds left before it starts and
 * a cancel button. Pressing the poster starts the next asset at once.
 */
class BingeWatchingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val translator: Translator = DataAccessImpl.getTranslations()

    private val poster: ImageView
    private val title: TextView
    private val counter: TextView
    private val cancel: View

    /** Runs when the poster is pressed; null leaves the poster inert. */
    var posterOnClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            poster.setOnClickListener(value)
        }

    /** Runs when the cancel button is pressed. */
    var cancelOnClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            cancel.setOnClickListener(value)
        }

    init {
        inflate(context, R.layout.binge_watching_view, this)
        poster = findViewById(R.id.binge_poster)!!
        title = findViewById(R.id.binge_title)!!
        counter = findViewById(R.id.binge_counter)!!
        cancel = findViewById(R.id.binge_cancel)!!
    }

    /** Shows [asset] as the next one; the cancel button shows only when [showCancel] is set. */
    fun bindAsset(asset: ShortAsset, showCancel: Boolean) {
        title.text = asset.title
        poster.loadImage(asset.images.getImageAndPickQuality().urlForViewOrNull(poster))
        cancel.visibility = if (showCancel) View.VISIBLE else View.GONE
    }

    /** A null value clears the counter. */
    fun setRemainingSeconds(seconds: Int?) {
        counter.text = seconds?.let { translator.translate("sg.ui.player.next.in", it) ?: it.toString() }.orEmpty()
    }
}
