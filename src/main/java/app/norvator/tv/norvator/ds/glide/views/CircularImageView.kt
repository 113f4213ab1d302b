/*
 * Loads a URL into this view through the loadImage extension and asks for the result to be
 * circle-cropped.
 */
package app.norvator.tv.norvator.ds.glide.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import ds.glide.loadImage

/** An image view that shows its image cut to a circle. */
class CircularImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * The disk cache strategy defaults to ALL. A null url is handed to loadImage unchanged.
     */
    fun setImageUrl(url: String?, diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL) {
        loadImage(url, diskCacheStrategy) { circleCrop() }
    }
}
