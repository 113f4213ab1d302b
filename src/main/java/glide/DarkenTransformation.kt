/*
 * Darkens a Glide-loaded bitmap by painting one color over its whole area with the DARKEN blend
 * mode. It draws onto the bitmap it receives and returns that same bitmap. The disk cache key,
 * equals and hashCode all depend only on the fixed ID and the color, so instances with equal
 * colors count as the same transformation.
 */
package glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.nio.charset.Charset
import java.security.MessageDigest

class DarkenTransformation(private val color: Int = 0x55000000) : BitmapTransformation() {

    /**
     * Built once per instance and reused by every transform call; DARKEN keeps the darker of the
     * paint color and the existing pixel for each channel.
     */
    private val darkenPaint: Paint = Paint().apply {
        color = this@DarkenTransformation.color
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
    }

    /**
     * Writes the ID bytes and then the color as decimal text, so a different color gives a
     * different cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(color.toString().toByteArray(Charset.forName("UTF-8")))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val canvas = Canvas(toTransform)
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), darkenPaint)
        return toTransform
    }

    override fun equals(other: Any?): Boolean = other is DarkenTransformation && other.color == color
    /**
     * Uses the same two inputs as equals, which keeps equal instances at equal hash codes.
     */
    override fun hashCode(): Int = 31 * ID.hashCode() + color
    override fun toString(): String = "DarkenTransformation(color=$color, darkenPaint=$darkenPaint)"

    companion object {
        private const val ID = "app.norvator.tv.norvator.ds.glide.DarkenTransformation"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }
}
