package app.cache

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * How asset images are kept on disk. Live thumbnails change all the time, so they are never
 * cached; other artwork is cached fully.
 */
object CacheStrategy {
    @JvmField
    val LIVE_THUMBNAIL: DiskCacheStrategy = DiskCacheStrategy.NONE

    @JvmField
    val DEFAULT: DiskCacheStrategy = DiskCacheStrategy.ALL
}
