/*
 * Image view for a member avatar that is clickable and focusable by default, with a ripple
 * drawable as background to show touch and focus feedback.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R

class MemberAvatar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    init {
        isClickable = true
        isFocusable = true
        background = ContextCompat.getDrawable(context, R.drawable.ripple_member_avatar)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setAvatar(url: String) {
        // Loads the URL through Glide with animation off, so the image appears without a
        // transition.
        loadImage(url) { dontAnimate() }
    }

}
