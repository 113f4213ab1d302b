package app.download.util

import app.download.entity.DownloadEntity
import app.download.entity.DownloadRecord
import app.download2.DownloadIdResolver
import app.download2.DownloadNotifier
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.database.DownloadsDatabase
import tv.norvator.download_to_go.exoplayer.model.AssetData
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.Subtitle

/**
 * Runs a database call on the database's transaction executor, one call at a time in the order
 * of the calls (a download's state changes are written in the order they happen). A failure of a call that answers a
 * [Result] comes back as the provider's error result; other failures are thrown.
 */
suspend inline fun <reified T> transaction(
    database: DownloadsDatabase,
    provider: DownloadNotifier,
    crossinline block: suspend () -> T,
): T = withContext(database.transactionExecutor.asCoroutineDispatcher()) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        @Suppress("UNCHECKED_CAST")
        if (Result::class.java.isAssignableFrom(T::class.java)) provider.toErrorResult<Any?>(e) as T else throw e
    }
}

/** The row of this download for the current user: its key is the download id with the user id appended. */
fun DownloadItem.toDownloadRecord(downloadIdProvider: DownloadIdResolver) = DownloadRecord(
    id = downloadIdProvider.appendUserId(id),
    downloadId = id,
    userId = downloadIdProvider.resolveUserId(),
    assetId = assetData.assetId,
    assetTitle = assetData.title,
    episodeTitle = assetData.subTitle,
    state = downloadState.state,
    licenceUrl = licenseAcquisitionUrl,
    keySet = keySetId,
    seriesId = assetData.seriesAssetId,
    isSeriesAsset = assetData.isSeries,
    bytesDownloaded = bytesDownloaded,
    duration = assetData.durationMs,
    stopMarker = stopMarker,
    seasonEpisodeInfo = assetData.info,
    genres = assetData.genres,
    formats = assetData.infoLabels,
    seriesSeason = assetData.seriesSeason,
    seriesEpisode = assetData.episodeNumber,
    age = assetData.ageRating ?: 0,
    type = assetData.assetType,
    quality = quality,
    statsBlob = statsBlob,
    ratingCategories = assetData.ratingCategories,
    expirationTimestamp = licenseExpiry,
    playbackExpirationInSec = playbackDuration,
    image = assetData.previewImage,
    seriesImage = assetData.parentSeriesImage,
)

/** The download a row (with its subtitles) holds; an unknown stored state reads as FAILED. */
fun DownloadEntity.toDownloadItem(): DownloadItem = with(download) {
    DownloadItem(
        id = downloadId ?: id,
        downloadState = DownloadState.fromState(state) ?: DownloadState.FAILED,
        licenseAcquisitionUrl = licenceUrl,
        keySetId = keySet,
        assetData = AssetData(
            assetId = assetId.orEmpty(),
            title = assetTitle.orEmpty(),
            subTitle = episodeTitle,
            seriesAssetId = seriesId,
            isSeries = isSeriesAsset,
            previewImage = image,
            parentSeriesImage = seriesImage,
            durationMs = duration,
            info = seasonEpisodeInfo,
            genres = genres,
            infoLabels = formats,
            seriesSeason = seriesSeason,
            episodeNumber = seriesEpisode,
            ageRating = age,
            ratingCategories = ratingCategories,
            assetType = type,
        ),
        errorReason = null,
        bytesDownloaded = bytesDownloaded,
        licenseExpiry = expirationTimestamp,
        playbackDuration = playbackExpirationInSec,
        quality = quality,
        customData = null,
        statsBlob = statsBlob,
        stopMarker = stopMarker,
        subtitles = subtitles.mapNotNull { row -> row.subtitle?.let { Subtitle(row.language, it) } },
    )
}

/** The download of a row, or an error result when no row was found. */
fun DownloadEntity?.toDownloadResult(): Result<DownloadItem> =
    if (this == null) ErrorResult(NoSuchElementException("No such download")) else SuccessResult(toDownloadItem())

fun List<DownloadEntity>.toDownloadListResult(): Result<List<DownloadItem>> = SuccessResult(map { it.toDownloadItem() })
