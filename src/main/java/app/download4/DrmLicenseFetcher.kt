/*
 * Downloads an offline Widevine license for one media format and returns a DrmData with the key
 * set and its remaining license and playback durations. fetchDrmData runs on the IO dispatcher and
 * builds a new OfflineLicenseHelper on every call, so calls share no helper. A failed download
 * yields null and is reported as a DownloadErrorEvent through the injected
 * DownloadItemFlowWrapper.
 */
package app.download4

import android.util.Log
import app.download2.DownloadItemFlowWrapper
import app.norvator.tv.norvator.model.download_to_go.DrmData
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.exoplayer.model.AssetData2
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorEvent

/**
 * Fetches (and thus also derives durations from) DRM licenses. Only supports Widevine.
 */
class DrmLicenseFetcher(
    private val httpDataSourceFactory: DefaultHttpDataSource.Factory,
    private val downloadNotificationEvent: DownloadItemFlowWrapper,
) {

    /**
     * Passes false so the given URL is not forced over one carried by the content, with no
     * optional key request parameters and a fresh event dispatcher.
     */
    private fun buildWidevineHelper(
        licenceUrl: String,
    ): OfflineLicenseHelper {
        return OfflineLicenseHelper.newWidevineInstance(
            licenceUrl,
            false,
            httpDataSourceFactory,
            emptyMap(),
            DrmSessionEventListener.EventDispatcher()
        )
    }

    /**
     * Returns null when no key set came back, and callers learn why only from the emitted error
     * event.
     */
    suspend fun fetchDrmData(
        licenceUrl: String,
        format: Format,
        assetData: AssetData2,
    ): DrmData? {
        return withContext(Dispatchers.IO) {
            Log.d("Dtg", " license URL: $licenceUrl")
            val offlineLicenseHelper: OfflineLicenseHelper =
                buildWidevineHelper(
                    licenceUrl
                )

            var keySet: ByteArray? = null
            // -1 means unknown and is replaced only once a key set exists.
            var licenseDurationInSec = -1L
            var playbackRemainingInSec = -1L
            var errorCode: String? = null
            try {
                keySet = offlineLicenseHelper.downloadLicense(format)
            } catch (e: Exception) {
                e.printStackTrace()
                // Only DrmSessionException carries an error code, so any other exception leaves
                // errorCode null in the event.
                errorCode = (e as? DrmSession.DrmSessionException)?.errorCode?.toString()
            } finally {
                // Runs on success and failure alike; the helper is always released afterwards
                val downloadedKeySet = keySet
                if (downloadedKeySet == null) {
                    Log.e("Dtg", "[LICENSE] Unable to retrieve license")
                    downloadNotificationEvent.emit(
                        DownloadErrorEvent(
                            assetData,
                            "Unable to retrieve license",
                            errorCode
                        )
                    )
                } else {
                    // The first value of the pair is the license duration and the second is the
                    // playback duration, both in seconds.
                    val licenseDuration = offlineLicenseHelper.getLicenseDurationRemainingSec(downloadedKeySet)
                    Log.d("Dtg", "License downloaded successfully, keySet: ${downloadedKeySet.asList()}")
                    licenseDurationInSec = licenseDuration.first
                    playbackRemainingInSec = licenseDuration.second
                    Log.d("Dtg", "License licenseDurationInSec: $licenseDurationInSec, playbackRemainingInSec $playbackRemainingInSec")
                }
                // Freed in finally, so the helper's resources are released whether or not the
                // download succeeded.
                offlineLicenseHelper.release()
            }
            keySet?.let { DrmData(it, licenseDurationInSec, playbackRemainingInSec) }
        }
    }

}
