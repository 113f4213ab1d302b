/*
 * Obtains and stores offline DRM license data for downloads. startDownloadLicense fetches the
 * media URL and lets DownloadController prepare a DownloadHelper. When the media has a license
 * URL, it requests a license through requestDrmLicense, hands the result to persistLicense, and
 * marks the download COMPLETED. saveDownloadedKeys instead reuses keys already on a DownloadItem
 * and writes them back with a clamped expiry. Every write goes through
 * DownloadRepository.updateKeys, keyed by the item id.
 */
package app.download4

import app.norvator.tv.norvator.model.download_to_go.DrmData
import com.google.android.exoplayer2.offline.DownloadHelper
import app.download.db.DownloadRepository
import download.MediaUrlRepository
import app.norvator.tv.norvator.model.tvapi.getData
import app.download3.DownloadController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.AssetData
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadDrmCoordinator(
    private val downloadToGoRepository: DownloadController,
    private val downloadsDaoAccess: DownloadRepository,
    private val downloadTransaction: MediaUrlRepository,
    private val scope: CoroutineScope
) {

    private suspend fun requestDrmLicense(
        helper: DownloadHelper,
        licenseUrl: String,
        assetDaoData: AssetData,
        quality: Int,
        doAfterLicense: (DrmData) -> Unit
    ) {
        // A null result from fetchDrmData ends the call silently; the callback runs only with a
        // non-null DrmData.
        downloadToGoRepository.fetchDrmData(helper, licenseUrl, assetDaoData, quality)?.let { newDrmData ->
            doAfterLicense(newDrmData)
        }
    }

    //we only call this function if get successful response to fetchDrmData()
    private fun persistLicense(drmData: DrmData, downloadItem: DownloadItem) {
        // Launched in scope and not awaited, so the caller continues before updateKeys finishes;
        // startDownloadLicense sets COMPLETED without waiting for this write.
        scope.launch {
            val licenseKeys = drmData.keySet
            val licenseExpiryInMillis =
                downloadToGoRepository.licenseExpiryMillis(drmData.licenseDurationInSec)
            val playbackOrRentalDurationInSec = drmData.playbackDurationInSec// lease in seconds
            val doAfterPersisting = downloadItem.id
            downloadsDaoAccess.updateKeys(
                licenseKeys,
                licenseExpiryInMillis,
                playbackOrRentalDurationInSec,
                doAfterPersisting
            )
        }
    }

    suspend fun saveDownloadedKeys(downloadFromDao: DownloadItem) {
        val licenseDuration = downloadFromDao.playbackDuration
        val licenseKeys = downloadFromDao.keySetId
        // Both values must be present; if either is null, no update is made.
        if (licenseDuration != null && licenseKeys != null) {
            val licenseExpiryInMillis =
                downloadToGoRepository.licenseExpiryMillis(licenseDuration.toLong())
            // -1 means no rental end time is known
            val rentalDurationExpirationDate = downloadFromDao.assetData.expiredAt.let { endTimeMillis ->
                if (endTimeMillis != -1L) endTimeMillis else null
            }
            // Stored expiry is the earlier of the rental end and the license expiry: with
            // expiredAt 3000 and a license expiry of 5000 it stores 3000, and with expiredAt -1 it
            // stores 5000. The playback duration argument is null here.
            downloadsDaoAccess.updateKeys(
                licenseKeys,
                rentalDurationExpirationDate?.coerceAtMost(licenseExpiryInMillis)
                    ?: licenseExpiryInMillis,
                null,
                downloadFromDao.id
            )
        }
    }

    suspend fun startDownloadLicense(downloadFromDao: DownloadItem) {
        val mediaId = downloadFromDao.assetData.id

        // A null result from getData ends the method with no license request.
        val mediaUrl = downloadTransaction.fetchMediaUrl(mediaId).getData() ?: return
        downloadToGoRepository.prepareDownload(
            mediaUrl,
            downloadFromDao.assetData,
            {}
        ) { helper ->
            mediaUrl.drm?.licenseUrl?.let { licenseUrl ->
                requestDrmLicense(
                    helper,
                    licenseUrl,
                    downloadFromDao.assetData,
                    downloadFromDao.quality
                ) { newDrmData: DrmData ->
                    persistLicense(newDrmData, downloadFromDao)
                    downloadToGoRepository.setDownloadState(
                        downloadFromDao.id,
                        DownloadState.COMPLETED
                    )
                }
            }
        }
    }
}
