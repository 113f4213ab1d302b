/*
 * Positions and loads overlay images for assets inside a ConstraintLayout, with a font-icon
 * fallback. bindOverlay calls applyPosition to turn the overlay's horizontal and vertical
 * positions into constraint biases. It then calls loadImage to fetch the overlay URL through
 * Glide, and finally sets visibility from isVisible. loadImage shows createFallbackDrawable when
 * the URL is blank or the load fails, and withScaleType changes the view's scale type once a
 * resource arrives. setGradientForeground picks one of nine gradient drawables for the chosen
 * corner or edge.
 */
package app.ui.imageoverlay

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.showcase.FontDrawable
import app.showcase.buildFont
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.DataSource
import ds.glide.GlideRequestBuilder
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import nl.wellaria.vlaanderen.R

val AssetOverlay?.isVisible: Boolean
    get() {
        // A null overlay, or one hidden on either axis, counts as not visible.
        return this?.let {
            it.horizontalPosition != AssetOverlayHorizontalPosition.HIDDEN &&
                it.verticalPosition != AssetOverlayVerticalPosition.HIDDEN
        } ?: false
    }

fun ImageView.bindOverlay(overlay: AssetOverlay?) {
    overlay?.let { assetOverlay ->
        applyPosition(assetOverlay.horizontalPosition, assetOverlay.verticalPosition)

        loadImage(urlGetter = { assetOverlay.url })
    }

    // This runs after positioning, so it decides the final visibility; for a null overlay it is
    // the only step, and the view is hidden.
    isVisible = overlay.isVisible
}

/**
 * The receiver's layoutParams must be ConstraintLayout.LayoutParams or the cast throws. The
 * gradient goes on the imageView argument, not on the receiver, and is skipped when that argument
 * is null, as it is when called from bindOverlay.
 */
fun ImageView.applyPosition(
    horizontalPosition: AssetOverlayHorizontalPosition,
    verticalPosition: AssetOverlayVerticalPosition,
    imageView: AppCompatImageView? = null
) {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        if (horizontalPosition == AssetOverlayHorizontalPosition.HIDDEN ||
            verticalPosition == AssetOverlayVerticalPosition.HIDDEN
        ) {
            isGone = true
        }
        // A bias of 0 holds the view to its start constraint and 1 to its end; HIDDEN keeps the
        // current bias.
        horizontalBias = when (horizontalPosition) {
            AssetOverlayHorizontalPosition.LEFT -> 0f
            AssetOverlayHorizontalPosition.MIDDLE -> 0.5f
            AssetOverlayHorizontalPosition.RIGHT -> 1f
            AssetOverlayHorizontalPosition.HIDDEN -> horizontalBias
        }

        verticalBias = when (verticalPosition) {
            AssetOverlayVerticalPosition.TOP -> 0f
            AssetOverlayVerticalPosition.MIDDLE -> 0.5f
            AssetOverlayVerticalPosition.BOTTOM -> 1f
            AssetOverlayVerticalPosition.HIDDEN -> verticalBias
        }

        setGradientForeground(imageView, verticalPosition, horizontalPosition, context)
        // Reassigning the changed params to the view makes it pick up the new biases.
        layoutParams = this
    }
}

/**
 * Returns an unstarted request, which callers either start with into or pass as an error request.
 */
internal fun ImageView.loadFallbackImage(scaleType: ImageView.ScaleType) =
    Glide.with(context)
        .load(createFallbackDrawable(context))
        .withScaleType(scaleType)

/**
 * Builds the fallback as a FontDrawable whose color and intrinsic size come from resources.
 */
internal fun createFallbackDrawable(context: Context): FontDrawable = buildFont(context, "e96f") {
    color = ContextCompat.getColor(context, R.color.fallbackIconColor)
    intrinsicSize = context.resources.getDimensionPixelSize(R.dimen.fallbackPosterIconSize)
}

/**
 * The cast selects the Drawable-typed overload of error, since a bare null would be ambiguous.
 */
fun <T> GlideRequestBuilder<T>.clearError(): GlideRequestBuilder<T> = error(null as Drawable?)

// Applies the scale type to the target view once the resource has been loaded.
fun <T> RequestBuilder<T>.withScaleType(scaleType: ImageView.ScaleType) = this.addListener(object : RequestListener<T> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean =
        false

    // Returning false lets Glide still deliver the resource to the target; only an ImageViewTarget
    // exposes a view whose scale type can be changed.
    override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (target is ImageViewTarget<*>) {
            target.view.scaleType = scaleType
        }
        return false
    }
})

internal fun ImageView.loadImage(
    urlGetter: (View) -> String?,
    diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
    listener: RequestListener<Drawable>? = null,
    builder: RequestBuilder<Drawable>.() -> Unit = {}
) {
    // The getter receives this view, so callers can derive the URL from it.
    val url = urlGetter(this)
    // A null, empty or whitespace-only URL skips the network load and shows the fallback centered
    // inside the view.
    if (url.isNullOrBlank()) {
        loadFallbackImage(ImageView.ScaleType.CENTER_INSIDE).into(this)
        return
    }

    // The memory cache is skipped, while disk caching follows diskCacheStrategy, ALL by default; a
    // failed load shows the fallback request.
    Glide.with(context).load(url).skipMemoryCache(true)
        .diskCacheStrategy(diskCacheStrategy)
        .error(loadFallbackImage(ImageView.ScaleType.CENTER_INSIDE))
        .apply {
            // builder runs before listener and into, so its options apply to this load; listener
            // then replaces any listeners set earlier on this builder.
            builder(this)
            this.listener(listener).into(this@loadImage)
        }
}

private fun setGradientForeground(
    imageView: AppCompatImageView?,
    verticalPosition: AssetOverlayVerticalPosition,
    horizontalPosition: AssetOverlayHorizontalPosition,
    context: Context
) {
    // Maps each non-hidden position pair to a gradient; for example, RIGHT with BOTTOM gives
    // gradient_short_assets_bottom_right.
    val gradientDrawableId: Int? = if (horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.TOP) {
        R.drawable.gradient_short_assets_top_left
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.TOP) {
        R.drawable.gradient_short_assets_top_right
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.TOP) {
        R.drawable.gradient_short_assets_top_middle
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.MIDDLE) {
        R.drawable.gradient_short_assets_middle_left
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.MIDDLE) {
        R.drawable.gradient_short_assets_middle
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.MIDDLE) {
        R.drawable.gradient_short_assets_middle_right
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.BOTTOM) {
        R.drawable.gradient_short_assets_bottom_left
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.BOTTOM) {
        R.drawable.gradient_short_assets_bottom_middle
    } else if (horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.BOTTOM) {
        R.drawable.gradient_short_assets_bottom_right
    } else {
        // Any HIDDEN axis lands here, and the existing foreground is left unchanged.
        null
    }
    gradientDrawableId?.let {
        imageView?.foreground = ContextCompat.getDrawable(context, it)
    }
}
