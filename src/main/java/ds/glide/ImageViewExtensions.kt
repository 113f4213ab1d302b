/*
 * Extension functions that load URLs into ImageViews with different cache settings, plus helpers
 * for padding, scale type and raw image bytes. Each URL loader gets its request manager from the
 * view's context and starts from GlideImages.load. It then sets its cache options and, in three of
 * the four loaders, an error request from asCenterInsideRequest. The caller's builder lambda runs
 * last, just before into(this), so it can override any of those settings.
 */
package ds.glide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.imageoverlay.createFallbackDrawable
import app.ui.imageoverlay.withScaleType
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import transformations.ImageTransform
import kotlin.math.roundToInt

/**
 * Reads the view's current width and height, so before layout both are 0 and so is the padding.
 * Example: a 200 px wide view at 0.1 gets 10 px on the left and 10 px on the right, which is 10%
 * of its width.
 */
fun ImageView.setPaddingPercent(percent: Float) {
    val newPaddingHorizontal = (width * percent / 2).roundToInt()
    val newPaddingVertical = (height * percent / 2).roundToInt()

    setPadding(newPaddingHorizontal, newPaddingVertical, newPaddingHorizontal, newPaddingVertical)
}

/**
 * The listener only acts when the target is an ImageViewTarget. It then sets that view's scale
 * type and padding at the moment the resource is ready. Both callbacks return false so Glide still
 * does its normal handling. With the default percent of 0, any existing padding is set to zero.
 */
fun <T> GlideRequestBuilder<T>.applyScaleType(scaleType: ImageView.ScaleType, percent: Float = 0f): GlideRequestBuilder<T> {
    return this.listener(object : RequestListener<T> {
        override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            if (target is ImageViewTarget<*>) {
                target.view.scaleType = scaleType
                target.view.setPaddingPercent(percent)
            }
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean = false
    })
}

/**
 * The error fallback is a request for the drawable from createFallbackDrawable, loaded without
 * animation and passed through withScaleType with the given scale type.
 */
fun ImageView.asCenterInsideRequest(scaleType: ImageView.ScaleType): RequestBuilder<Drawable> {
    return GlideManagers.getManagerFromContext(context)
        .load(createFallbackDrawable(context))
        .dontAnimate()
        .withScaleType(scaleType)
}

/**
 * The transformations run in the order listed: crop to the target size, then ImageTransform(40),
 * then the gradient fade.
 */
fun ImageView.loadImageDefault(url: String?) {
    loadImageWithThumbnail(url) {
        withTransformations(CenterCrop(), ImageTransform(40), GradientMaskTransformation())
    }
}

/**
 * The only URL loader that keeps the memory cache. By default, both the source data and the
 * decoded result are cached on disk.
 */
fun ImageView.loadImage(url: String?,
                        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
                        builderAction: GlideRequestBuilder<Drawable>.() -> Unit = {}) {

    GlideImages.load(url, GlideManagers.getManagerFromContext(context))
        .diskCacheStrategy(diskCacheStrategy)
        .error(asCenterInsideRequest(ImageView.ScaleType.CENTER_INSIDE))
        .apply(builderAction)
        .into(this)
}

/**
 * Same as loadImage, but skips the memory cache, so every call decodes again from the disk cache
 * or the network.
 */
fun ImageView.loadImageWithBuilder(url: String?,
                                   diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
                                   builder: GlideRequestBuilder<Drawable>.() -> Unit = {}) {

    GlideImages.load(url, GlideManagers.getManagerFromContext(context))
        .skipMemoryCache(true)
        .diskCacheStrategy(diskCacheStrategy)
        .error(asCenterInsideRequest(ImageView.ScaleType.CENTER_INSIDE))
        .apply(builder)
        .into(this)
}

/**
 * The view's layoutParams must be ConstraintLayout.LayoutParams, or the cast throws. Clearing
 * dimensionRatio keeps a constraint ratio from overriding the fixed height. The decoded bitmap is
 * stretched to exactly recommendedWidth x recommendedHeight without filtering.
 */
fun ImageView.setImageBytesScaled(imageBytes: ByteArray, recommendedWidth: Int, recommendedHeight: Int) {
    // set height for this imageView and reset also dimensionRatio
    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
    layoutParams.height = recommendedHeight
    layoutParams.dimensionRatio = null
    setLayoutParams(layoutParams)

    // set this bitmap to ImageView
    setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size), recommendedWidth, recommendedHeight, false))
}

/**
 * Same as loadImageWithBuilder, but shows the fallback drawable as a placeholder while the image
 * loads.
 */
fun ImageView.loadImageWithTransform(url: String?,
                                     diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
                                     builder: GlideRequestBuilder<Drawable>.() -> Unit = {}) {

    GlideImages.load(url, GlideManagers.getManagerFromContext(context))
        .skipMemoryCache(true)
        .placeholder(createFallbackDrawable(context))
        .diskCacheStrategy(diskCacheStrategy)
        .error(asCenterInsideRequest(ImageView.ScaleType.CENTER_INSIDE))
        .apply(builder)
        .into(this)
}

/**
 * The only URL loader with no error request, so a failed load shows no fallback unless the builder
 * adds one.
 */
fun ImageView.loadImageWithThumbnail(url: String?,
                                     diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
                                     builder: GlideRequestBuilder<Drawable>.() -> Unit = {}) {

    GlideImages.load(url, GlideManagers.getManagerFromContext(context))
        .load(url)
        .skipMemoryCache(true)
        .diskCacheStrategy(diskCacheStrategy)
        .apply(builder)
        .into(this)
}
