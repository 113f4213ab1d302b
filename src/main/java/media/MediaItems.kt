package media

import androidx.core.os.bundleOf
import app.norvator.tv.norvator.model.player.response.MediaUrl
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.offline.DownloadRequest
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Media item of the stream, with Widevine DRM when it has a licence URL. */
fun MediaUrl.toMediaItem(): MediaItem = MediaItem.Builder()
    .setUri(url)
    .apply {
        drm?.licenseUrl?.let {
            setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(it).build())
        }
    }
    .build()

/** Media item of a stored download, carrying its EPG program id and channel id in the metadata extras. */
fun DownloadRequest.toMediaItem(epg: String?, cp: String?): MediaItem = toMediaItem()
    .buildUpon()
    .setMediaMetadata(MediaMetadata.Builder().setExtras(bundleOf("epg" to epg, "cp" to cp)).build())
    .build()

/** The subtitle file's bytes, or null when it can't be fetched. */
suspend fun fetchSubtitleBytes(url: String): ByteArray? = withContext(Dispatchers.IO) {
    runCatching { URL(url).readBytes() }.getOrNull()
}
