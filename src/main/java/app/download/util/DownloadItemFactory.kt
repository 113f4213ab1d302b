/*
 * Builds an AssetData2 record for an asset that may belong to a series, including landscape images
 * fetched as raw bytes. createItem calls loadLandscapeImage for the asset and, when a series is
 * given, again for the series, one after the other. Each load runs on the IO dispatcher and
 * returns an empty array instead of throwing, so image problems never stop the record from being
 * built.
 */
package app.download.util

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.prefs2.age2
import app.prefs2.genreLabels
import app.prefs2.formatLabels
import app.prefs2.seriesAssetId
import app.prefs2.getEpisodeLabel
import app.ui.imageoverlay.durationMillis
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.exoplayer.model.AssetData2

/**
 * With a series, title is the series title, subTitle the asset title and isSeries true; without
 * one, title is the asset title and subTitle null. Season and episode are set only for an
 * EpisodeAsset, and ratingCategories falls back to the series.
 */
suspend fun createItem(seriesAsset: ShortAsset?, asset: ShortAsset) = AssetData2(
    assetId = asset.id,
    title = seriesAsset?.title ?: asset.title,
    subTitle = if (seriesAsset != null) asset.title else null,
    seriesAssetId = asset.seriesAssetId,
    isSeries = seriesAsset != null,
    previewImage = loadLandscapeImage(asset.images),
    parentSeriesImage = seriesAsset?.images?.let { loadLandscapeImage(it) },
    durationMs = asset.durationMillis,
    info = asset.getEpisodeLabel(),
    genres = asset.genreLabels,
    infoLabels = asset.formatLabels,
    seriesSeason = (asset as? EpisodeAsset)?.seriesSeason,
    episodeNumber = (asset as? EpisodeAsset)?.seriesEpisode,
    ageRating = asset.age2,
    ratingCategories = asset.ratingCategories ?: seriesAsset?.ratingCategories ?: null,
    assetType = asset.type.type
)

private suspend fun loadLandscapeImage(images: ArrayList<AssetImage>): ByteArray {
    return withContext(Dispatchers.IO) {
        try {
            // With no landscape image, an empty array is returned without any network access.
            val url = images.getImageAndPickQuality(AssetImageType.LANDSCAPE)?.url ?: return@withContext ByteArray(0)
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Copies the response in 1024-byte chunks until read returns -1; use closes the stream
            // afterwards.
            val buf = ByteArray(1024)
            val stream = URL(url).openConnection().getInputStream()
            stream.use {
                while (true) {
                    val n = it.read(buf)
                    if (-1 == n) {
                        break
                    }
                    byteArrayOutputStream.write(buf, 0, n)
                }
            }

            return@withContext byteArrayOutputStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext ByteArray(0)
        }
    }
}
