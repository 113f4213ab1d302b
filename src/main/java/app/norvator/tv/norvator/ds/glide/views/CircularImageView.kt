package app.norvator.tv.norvator.ds.glide.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** An image view that shows its picture cropped to a circle. */
class CircularImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImageUrl(url: String?, diskCacheStrategy: DiskCacheStrategy) {
        Glide.with(this).load(url).diskCacheStrategy(diskCacheStrategy).circleCrop().into(this)
    }
}
