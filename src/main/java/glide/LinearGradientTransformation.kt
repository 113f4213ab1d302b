/*
 * Draws a vertical linear gradient over a copy of a Glide-loaded bitmap. The copy comes from the
 * bitmap pool and the source is left as it is. The cache key is built from toString, while equals
 * and hashCode compare the four constructor values.
 */
package glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * startY and endY are fractions of the bitmap height: with startY 0 and endY 1 on a 200-pixel-high
 * bitmap, the gradient runs from y 0 to y 200.
 */
class LinearGradientTransformation(
    private val startY: Float = 0f,
    private val endY: Float = 1f,
    private val color: Int = 0x55000000,
    private val color2: Int = 0xFFFFFF
) : BitmapTransformation() {

    private val gradientPaint: Paint = Paint().apply {
        isDither = true
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is the full toString text, so changing what toString prints changes the cache
        // key.
        val data = toString().toByteArray(Charset.forName("UTF-8"))
        messageDigest.update(data)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result has the source's size and config, and falls back to ARGB_8888 when the source
        // reports no config.
        val result = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val width: Float = canvas.width.toFloat()
        val height: Float = canvas.height.toFloat()
        // The shader is rebuilt on each call because its end points depend on this bitmap's
        // height. Both ends sit at x = width/2, so the gradient changes only along y, and CLAMP
        // repeats the edge colors beyond the two ends.
        gradientPaint.shader = LinearGradient(width.div(2f), height * startY, width.div(2f), height * endY,
                color, color2, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width, height, gradientPaint)
        return result
    }

    override fun equals(other: Any?): Boolean = other is LinearGradientTransformation &&
            other.startY == startY && other.endY == endY && other.color == color && other.color2 == color2
    /**
     * Hashes the same fields that equals compares.
     */
    override fun hashCode(): Int = listOf(ID, startY, endY, color, color2).hashCode()
    override fun toString(): String = "$ID(color=$color, color2=$color2, darkenPaint=$gradientPaint, startY=$startY, endY=$endY)"

    companion object {
        private const val ID = "app.norvator.tv.norvator.ds.glide.LinearGradientTransformation"
    }
}
