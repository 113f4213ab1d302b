/*
 * Adds labels to assets by passing each one through LiveThumbnailAssetMapper.mapAsset with the
 * current bouquets, the label rules and the time label provider. Rules are read as the first value
 * of the provider's shared flow unless the caller supplies them. addLabelsWithRules fetches the
 * rules and then delegates to addLabelsToAssets, and every result is cast back to the caller's
 * type T.
 */
package app.ds.timelabel

import app.controllers.BouquetNotifier
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.auth.xml.firstValue
import app.ds.timelabel.LiveThumbnailAssetMapper.mapAsset

class AssetLabelEnricher(
    private val msqBouquetController: BouquetNotifier,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val timeLabelProvider: TimeLabelProvider
) {
    /**
     * The single-asset path always awaits the bouquets, whatever the asset type.
     */
    suspend fun <T : ShortAsset> addLabelsToAsset(shortAsset: T, appendLiveThumbnails: Boolean = false): T {
        val bouquets = msqBouquetController.awaitBouquet()
        val rules = assetLabelsProvider.assetLabelsRules.firstValue()
        return mapAsset(shortAsset, bouquets, rules, appendLiveThumbnails, timeLabelProvider) as T
    }

    suspend fun <T : ShortAsset> addLabelsToAssets(
        shortAssets: List<T>,
        rules: AssetLabelsRules,
        appendLiveThumbnails: Boolean = false
    ): List<T> {
        // Only the first element decides the case. A list headed by any other asset type gives
        // every item an empty bouquet list, and an empty list never waits for bouquets.
        val isStartedAndEnded = shortAssets.firstOrNull() is ShortEpg || shortAssets.firstOrNull() is ShortChannel
        val bouquets = if (isStartedAndEnded) msqBouquetController.awaitBouquet() else emptyList()
        return shortAssets.map {
            mapAsset(it, bouquets, rules, appendLiveThumbnails, timeLabelProvider) as T
        }
    }

    suspend fun <T : ShortAsset> addLabelsWithRules(
        shortAssets: List<T>,
        appendLiveThumbnails: Boolean = false
    ): List<T> {
        val rules = assetLabelsProvider.assetLabelsRules.firstValue()
        return addLabelsToAssets(shortAssets, rules, appendLiveThumbnails)
    }
}
