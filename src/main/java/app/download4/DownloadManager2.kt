package app.download4

import app.download2.DownloadItemFlowWrapper
import app.download3.DownloadController
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import download.MediaUrlRepository
import tv.norvator.download_to_go.exoplayer.model.AssetData
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorEvent

/**
 * Starts the download of an asset: asks the TV API for its download media URL, then hands it to
 * the download controller. A failed request is reported as a download error event.
 */
class DownloadManager2(
    private val downloadToGoRepository: DownloadController,
    private val downloadTransaction: MediaUrlRepository,
    private val downloadNotificationEvent: DownloadItemFlowWrapper,
) {
    suspend fun downloadAsset(assetData: AssetData, quality: Int, onFinish: () -> Unit = {}) {
        when (val result = downloadTransaction.fetchMediaUrl(assetData.assetId)) {
            is SuccessResult -> downloadToGoRepository.downloadAsset(assetData, result.data, quality, onFinish)
            is ErrorResult -> {
                onFinish()
                downloadNotificationEvent.emit(DownloadErrorEvent(assetData, null, result.throwable.toString()))
            }
            is NorvatorErrorResult -> {
                onFinish()
                downloadNotificationEvent.emit(DownloadErrorEvent(assetData, result.error.label, result.error.userCode))
            }
        }
    }
}
