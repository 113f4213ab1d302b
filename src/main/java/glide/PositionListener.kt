package glide

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Ties a preview frame to the seek position it was loaded for: the bitmap is left as it is, and
 * the position is part of the cache key, so each position keeps its own frame.
 */
class PositionListener(private val position: Long) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        toTransform

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
        messageDigest.update(ByteBuffer.allocate(Long.SIZE_BYTES).putLong(position).array())
    }

    override fun equals(other: Any?): Boolean = other is PositionListener && other.position == position
    override fun hashCode(): Int = 31 * ID.hashCode() + position.hashCode()

    companion object {
        private const val ID = "glide.PositionListener"
    }
}
