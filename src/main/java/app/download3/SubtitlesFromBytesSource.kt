package app.download3

import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Serves subtitle bytes that are already in memory (a downloaded subtitle) to ExoPlayer.
 */
class SubtitlesFromBytesSource(private val bytes: ByteArray) : DataSource.Factory {
    override fun createDataSource(): DataSource = ByteArrayDataSource(bytes)
}
