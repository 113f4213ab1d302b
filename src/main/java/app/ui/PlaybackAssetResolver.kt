/*
 * Turns a short asset picked for playback into AssetData holding the asset to play, its channel
 * and its series. resolveAssetData dispatches on the asset's type: a channel plays its current
 * programme, a series plays a chosen episode, and any other asset plays as given, with its series
 * and channel looked up. For a series the episode comes from a live EPG entry first, then the
 * user's stop marker (following the binge-watch next asset when playNext is set), then the episode
 * collection rows. Callers may pass lambdas for stop markers and episode rows, and a null from
 * either falls back to a network fetch.
 */
package app.ui

import app.base2.NetworkResultMapper
import app.tvapi.StopMarkerRepository
import app.prefs2.channelIdIfAvailable
import app.prefs2.firstFutureEpg
import app.prefs2.firstLiveEpg
import app.prefs2.firstReplayEpg
import app.prefs2.seriesAssetId
import app.prefs2.withChannelData
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.EpisodeInfo
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerEpisode
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.norvator.tv.norvator.model.tvapi.appendSeriesTitle
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.getType
import app.tvapi.TvApi
import kotlinx.coroutines.flow.first

/**
 * episodeCollection is the collection id passed to detailsCollectionRows when episode rows must be
 * fetched.
 */
class PlaybackAssetResolver(
    private val tvapiTransaction: TvApi,
    private val episodeCollection: String,
    private val markersController: StopMarkerRepository,
    private val ownersUseCase: AssetOwnersRepository,
) {

    /**
     * The default lambdas return null, so by default stop markers and episode rows are fetched
     * over the network.
     */
    suspend fun resolveAssetData(
        asset: ShortAsset,
        playlistParam: String,
        stopMarkers: suspend () -> UserStopMarkers? = { null },
        getEpisodeCollectionList: suspend (String) -> List<DetailsAssetRow>? = { null },
    ): AssetData = when (asset) {
        is ShortChannel -> resolveChannelData(asset)
        is ShortSeriesEpg, is ShortSeriesVod, is ShortSeriesPvr -> resolveSeriesData(
            asset,
            playlistParam,
            getEpisodeCollectionList,
            stopMarkers,
        )

        else -> resolveNonSeriesAsset(asset)
    }

    private suspend fun resolveChannelData(channel: ShortChannel): AssetData {
        // A channel without a now programme is fetched again by its channel id; if that fails,
        // enrichedChannel is null.
        val enrichedChannel = if (channel.now != null) channel else fetchChannel(channel)
        val nowAsset = enrichedChannel?.now
        val series = nowAsset?.let { fetchAssetForSeries(it) }
        // The now programme gets the original channel's data and the series title; with no now
        // programme the channel itself plays.
        val playingAsset = nowAsset?.withChannelData(channel)?.let { it.appendSeriesTitle(series?.title) } ?: channel
        return AssetData(
            asset = playingAsset,
            channel = enrichedChannel,
            series = series
        )
    }

    private suspend fun resolveSeriesData(
        series: ShortAsset,
        playlistParam: String,
        getEpisodeCollectionList: suspend (String) -> List<DetailsAssetRow>?,
        stopMarkers: suspend () -> UserStopMarkers?
    ): AssetData {
        // The pair is destructured from EpisodeInfo: the chosen episode, if any, and whether its
        // info is shown.
        val (episodeInfo, shouldShowEpisodeInfo) = resolveSeriesEpisode(
            series,
            playlistParam,
            getEpisodeCollectionList,
            stopMarkers
        )
        val playingAsset = episodeInfo ?: series
        // The channel comes from the episode when one was found, otherwise from the series; it is
        // null when the asset has no channel id.
        val channel = fetchChannel(playingAsset)
        attachAssetOwner(series)
        // Without an episode the series plays as is, with no channel data and no appended title.
        val resolvedPlayingAsset = episodeInfo?.withChannelData(channel)?.appendSeriesTitle(series.title) ?: series
        return AssetData(resolvedPlayingAsset, channel, series, shouldShowEpisodeInfo)
    }

    private suspend fun resolveNonSeriesAsset(asset: ShortAsset): AssetData {
        val series = fetchAssetForSeries(asset)
        val channel = fetchChannel(asset)
        // Only ShortAssetWithChannel gets channel data, and a VodAsset gets its owner set in
        // place; every branch gets the series title, which is null when no series was found.
        val playingAsset = when (asset) {
            is ShortAssetWithChannel -> asset.withChannelData(channel)
            is VodAsset -> asset.also { attachAssetOwner(it) }
            else -> asset
        }.appendSeriesTitle(series?.title)
        return AssetData(playingAsset, channel, series)
    }

    /**
     * Each detail row costs one collectionAssets call, made in sequence; rows whose assets are
     * null or empty are dropped, and a failed rows call yields an empty list.
     */
    private suspend fun fetchEpisodeCollection(assetId: String, isVOD: Boolean): List<DetailsAssetRow> {
        return tvapiTransaction.detailsCollectionRows(episodeCollection, assetId)
            .data
            ?.mapNotNull { collection ->
                val assets = tvapiTransaction.collectionAssets(collection).data
                if (assets?.assets?.isNotEmpty() == true) {
                    DetailsAssetRow(
                        collection.getType(isVOD = isVOD),
                        assets,
                        collection,
                        collection.imageType
                    )
                } else null
            }
            ?: emptyList()
    }

    private suspend fun resolveEpisodeInfo(
        episodeCollection: List<DetailsAssetRow>,
        shortAsset: ShortAsset
    ): EpisodeInfo {

        // PVR series take the latest recorded episode, EPG series the first replay or else first
        // future entry, and anything else the first asset of the first row with its info hidden.
        val episodeInfo = when {
            shortAsset is ShortSeriesPvr -> episodeCollection.firstOrNull()?.nextAssetsModel.pastAssetInfo()
            shortAsset is ShortSeriesEpg -> episodeCollection.epgEpisodeInfo()
            else -> episodeCollection.firstOrNull()?.nextAssetsModel.firstAssetInfo()
        }
        // An episode with an id is fetched again as a full asset while its show flag is kept; if
        // that fetch returns null, the episode is null.
        val episodeId = episodeInfo.episode?.id ?: return episodeInfo
        return EpisodeInfo(fetchAssetById(episodeId), episodeInfo.shouldShowEpisodeInfo)
    }

    private fun NextAssetsModel?.pastAssetInfo(): EpisodeInfo = EpisodeInfo(
        episode = this?.assets?.latestPastAsset()
    )

    private fun NextAssetsModel?.firstAssetInfo(): EpisodeInfo = EpisodeInfo(
        episode = this?.assets?.firstOrNull(),
        shouldShowEpisodeInfo = false
    )

    private fun List<DetailsAssetRow>.epgEpisodeInfo(): EpisodeInfo = EpisodeInfo(
        episode = firstReplayEpg() ?: firstFutureEpg()
    )

    /**
     * Only a VodAsset with no owner yet and a non-empty owner id gets a lookup, and the result is
     * written onto the asset itself.
     */
    private suspend fun attachAssetOwner(asset: ShortAsset) {
        if (asset is VodAsset && asset.assetOwner == null) {
            asset.owner?.takeIf { it.isNotEmpty() }?.let { asset.assetOwner = fetchAssetOwner(it) }
        }
    }

    private suspend fun fetchAssetOwner(id: String): AssetOwner? {
        // The whole owner list is fetched on each lookup and searched by id; no match gives null.
        return ownersUseCase.fetchOwners()?.firstOrNull { it.id == id }
    }

    private suspend fun fetchChannel(asset: ShortAsset): ShortChannel? {
        // A fetched asset that is not a ShortChannel is treated as no channel.
        return asset.channelIdIfAvailable?.let { fetchAssetById(it) as? ShortChannel }
    }

    private suspend fun fetchBingeWatchAsset(assetId: String, playlistParam: String): ShortAsset? {
        // safeApiCall wraps the first emission of the flow, so a failed call leaves data null and
        // the method returns null.
        val model = NetworkResultMapper.safeApiCall {
            tvapiTransaction.getBingeWatchInfo(assetId, playlistParam).first()
        }.data
        return model?.nextAsset
    }

    private suspend fun fetchAssetForSeries(asset: ShortAsset): ShortAsset? {
        // Null when the asset has no series id or the fetch fails.
        return asset.seriesAssetId?.let { fetchAssetById(it) }?.let {
            attachAssetOwner(it)
            it
        }
    }

    private suspend fun fetchStopMarkers(): UserStopMarkers? {
        return markersController.getUserStopMarkers().data
    }

    private suspend fun resolveStopMarkerId(
        asset: ShortAsset,
        seriesAsset: ShortAsset,
        playlistParam: String,
        stopMarkers: suspend () -> UserStopMarkers?,
    ): String? {
        // Markers from the caller win, then the repository; with neither, null is returned and the
        // collection rows decide the episode.
        val markers = stopMarkers() ?: fetchStopMarkers() ?: return null
        // The marker is looked up under the asset's seriesAssetId; a missing entry gives null.
        return markers.series?.get(asset.seriesAssetId)?.let {
            resolveStopMarkerAssetId(
                it,
                seriesAsset,
                playlistParam
            )
        }
    }

    private suspend fun fetchAssetById(assetID: String): ShortAsset? {
        val result = tvapiTransaction.singleAsset(assetID).data
        result?.let { attachAssetOwner(it) }
        return result
    }

    /**
     * Picks the asset with the latest start time; assets that are not past assets count as starting at 0.
     */
    private fun List<ShortAsset>.latestPastAsset(): ShortAsset? {
        // maxByOrNull keeps the first of equal maxima, so start times 200, 300, 300 pick the first
        // 300; an empty list gives null.
        return maxByOrNull { ((it as? PastAsset)?.startTime ?: 0L) }
    }

    private suspend fun resolveSeriesEpisode(
        seriesAsset: ShortAsset,
        playlistParam: String,
        getEpisodeCollectionList: suspend (String) -> List<DetailsAssetRow>?,
        stopMarkers: suspend () -> UserStopMarkers?,
    ): EpisodeInfo {
        // Rows from the caller are used whenever non-null, even if empty; otherwise they are
        // fetched, with isVOD set when the series is a VodAsset.
        val episodes = getEpisodeCollectionList(seriesAsset.id)
            ?: fetchEpisodeCollection(seriesAsset.id, seriesAsset is VodAsset)
        // A live EPG episode wins, then the stop marker, then the episode collection
        val episodeId = (seriesAsset as? ShortSeriesEpg)?.let { episodes.firstLiveEpg() }?.id
            ?: resolveStopMarkerId(
                seriesAsset,
                seriesAsset,
                playlistParam,
                stopMarkers
            )
        // Once an id is found, the rows are not consulted even if fetching that id returns null,
        // which leaves the episode null.
        val episodeInfo = episodeId?.let { EpisodeInfo(fetchAssetById(it)) }
            ?: resolveEpisodeInfo(
                episodes,
                seriesAsset
            )
        // The owner is attached to the chosen episode, covering the paths where it did not come
        // through fetchAssetById.
        return episodeInfo.also { episode ->
            episode.episode?.let { asset -> attachAssetOwner(asset) }
        }
    }

    private suspend fun resolveStopMarkerAssetId(
        episodeStopMarker: StopMarkerEpisode,
        seriesAsset: ShortAsset,
        playlistParam: String,
    ): String {
        // With playNext true the binge-watch next asset is used only when it belongs to the same
        // series; in every other case the marker's own asset id is played.
        return when (episodeStopMarker.playNext) {
            true -> {
                val stopMarkerEpisode =
                    fetchBingeWatchAsset(episodeStopMarker.assetId, playlistParam)
                // If the next asset is null and the series id is also null, the comparison holds
                // but the id is null, so the marker's asset id is used.
                if (stopMarkerEpisode?.seriesAssetId == seriesAsset.seriesAssetId) {
                    stopMarkerEpisode?.id
                } else null
            }

            else -> null
        } ?: episodeStopMarker.assetId
    }
}
