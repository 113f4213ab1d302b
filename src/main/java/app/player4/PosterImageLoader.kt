/*
 * Supplies seek-bar preview frames by loading a frame of one fixed poster image into the given
 * view whenever the preview position changes.
 */
package app.player4

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.github.rubensousa.previewseekbar.PreviewLoader
import ds.glide.GlideManagers
import glide.PositionListener
import com.bumptech.glide.load.engine.DiskCacheStrategy

class PosterImageLoader(private val context: Context, private val imageView: ImageView) : PreviewLoader {

    private val url: String = "https://images.media.example/posters/sample_poster_1280_720_original.jpg"

    /**
     * Glide's frame() takes microseconds, so the position is multiplied by 1000; Int.MIN_VALUE for
     * both sizes is Glide's original-size marker.
     */
    override fun loadPreview(currentPosition: Long, max: Long) {
        GlideManagers.getManagerFromView(imageView)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .apply(RequestOptions().frame(1000 * currentPosition))
            .override(Int.MIN_VALUE, Int.MIN_VALUE)
            .transform(PositionListener(currentPosition))
            .into(imageView)

    }

}
