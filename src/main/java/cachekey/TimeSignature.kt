package cachekey

import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * A cache-key signature from a time bucket: loads in the same bucket share the cached image, a new
 * bucket loads it again.
 */
class TimeSignature(private val time: Long) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ByteBuffer.allocate(Long.SIZE_BYTES).putLong(time).array())
    }

    override fun equals(other: Any?): Boolean = other is TimeSignature && other.time == time

    override fun hashCode(): Int = time.hashCode()
}
