/*
 * A Glide bitmap transformation that fades an image toward transparency at its bottom. The input
 * is first copied or scaled to the output size. A vertical linear gradient is then painted over it
 * with DST_IN, so the gradient's alpha becomes the image's alpha. The disk cache key, equals and
 * hashCode depend only on the fixed ID, so every instance counts as the same transformation for
 * Glide's caches.
 */
package ds.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

class GradientMaskTransformation : BitmapTransformation() {

    /**
     * DST_IN keeps the destination pixels and scales their alpha by the source alpha. Only the
     * gradient's transparency is applied, and its black color never appears.
     */
    private val maskPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    // mostly opaque black
    private val gradientStartColor: Int = -0x13000000

    // transparent black
    private var gradientEndColor: Int = Color.TRANSPARENT

    /**
     * Only the constant ID is hashed, which matches equals and hashCode.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // When the sizes already match, a mutable ARGB_8888 copy is made so Canvas can draw on it
        // without touching the input. Otherwise the image is stretched to exactly outWidth x
        // outHeight, with no regard for aspect ratio.
        val source = if (toTransform.width == outWidth && toTransform.height == outHeight) {
            // No need to scale.
            toTransform.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)
        }

        source.setConfig(Bitmap.Config.ARGB_8888) // must use alpha for mask

        // let the gradient end slightly below the bottom edge
        maskPaint.shader = LinearGradient(
            0f, 0f, 0f, source.height.toFloat() + 4,
            gradientStartColor,
            gradientEndColor,
            Shader.TileMode.CLAMP
        )

        // The rect covers the whole bitmap. For a 100 px tall bitmap the gradient spans 104 px, so
        // the last row sits about 96% along it and keeps a little of the start alpha.
        val mask = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        val canvas = Canvas(source)
        canvas.drawRect(mask, maskPaint)

        return source
    }

    /**
     * Any two instances are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is GradientMaskTransformation
    }

    /**
     * The same value for every instance, as equals requires.
     */
    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "GradientMaskTransformation(maskPaint=$maskPaint, gradientStartColor=$gradientStartColor, gradientEndColor=$gradientEndColor)"
    }

    companion object {
        private const val ID = "app.acmestream.tv.acmestream.ds.glide.GradientMaskTransformation"
        private val ID_BYTES =
            ID.toByteArray(Charset.forName("UTF-8"))
    }
}
