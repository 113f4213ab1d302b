/*
 * Blurs a Glide bitmap with a box blur: one pass along rows into a scratch array, one along
 * columns back, then the result goes into a pool bitmap of the input's size. The disk key, equals
 * and hashCode are built only from the class name and the radius.
 */
package transformations

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Blurs the image (a box blur of the given radius, run horizontally and vertically), for the
 * background artwork behind rows and headers.
 */
class ImageTransform(private val radius: Int = 25) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // The radius is added as four big-endian bytes, so radius 25 and radius 10 get different
        // cache entries.
        messageDigest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(radius).array())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        blur(pixels, buffer, width, height, 1, width)
        // The second pass reads the row-blurred buffer column by column: length is the height,
        // step is a full row of width pixels, and each column starts at its x.
        blur(buffer, pixels, height, width, width, 1)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** One pass: each of [lines] lines of [length] pixels ([step] apart) is averaged over the radius. */
    private fun blur(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        if (radius <= 0) {
            src.copyInto(dst)
            return
        }
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
                // The window is clipped at the ends, so count varies: with length 100 and radius
                // 25, i = 3 averages k = 0..28 (29 pixels), and i = 50 averages 25..75 (51
                // pixels).
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val c = src[start + k * step]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    count++
                }
                dst[start + i * step] = ((a / count) shl 24) or ((r / count) shl 16) or ((g / count) shl 8) or (b / count)
            }
        }
    }

    override fun equals(other: Any?): Boolean = other is ImageTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius

    companion object {
        private const val ID = "transformations.ImageTransform"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }
}
