/*
 * Turns the server's asset-list response into the app's typed asset models, one subtype per asset
 * type. `map` walks the response's assets in order and hands each one to `mapShortAsset`.
 * `mapShortAsset` picks a model class from the asset's `type`, copies the shared fields and fills
 * each missing optional value with a fixed default. A channel's `now` and `next` entries go back
 * through the same method. An asset that fails in certain ways, or has a type with no branch,
 * becomes an `InvalidAsset`, and `map` drops these before returning, so one bad entry does not
 * cost the rest of the list.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.EpisodeTimes
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import kotlin.KotlinNullPointerException

/**
 * Stateless singleton, so the same instance can be used from any caller. `map` is the `Mapper`
 * entry point for a whole list, while `mapShortAsset` is public for callers holding a single asset
 * response.
 */
object AssetsMapper : Mapper<AssetListResponse, List<ShortAsset>> {

    /**
     * Builds one model from one response entry and does not set the list-level display flags; only
     * `map` copies those. Across the branches, a null `title` becomes an empty string, missing
     * counts and ages become 0 and missing booleans become false. List-valued `genres`, `formats`
     * and `languages` stay null when absent rather than becoming empty. Overlays and deals are
     * passed through `orEmpty()` first, so those sub-mappers always get a list.
     */
    fun mapShortAsset(shortAssetResponse: ShortAssetResponse): ShortAsset {
        // The branch decides which fields are read, so an asset whose `type` is wrong gets fields
        // left unread or defaulted instead of failing. Any type not matched below falls to `else`
        // and yields `InvalidAsset`.
        return when (shortAssetResponse.type) {
            // A scheduled programme. `start` and `end` are converted with `timeInMillis()`, and an
            // absent one gives 0, so an entry without times has both at 0. For example, a missing
            // `end` with a present `start` gives an `endTime` of 0, below `startTime`. `channelId`
            // falls back to an empty string here, unlike the PVR branches.
            AssetType.EPG -> ShortEpg(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                seriesId = shortAssetResponse.params.seriesId,
                seriesSeason = shortAssetResponse.params.seriesSeason,
                seriesEpisode = shortAssetResponse.params.seriesEpisode,
                startTime = shortAssetResponse.params.start?.timeInMillis() ?: 0,
                endTime = shortAssetResponse.params.end?.timeInMillis() ?: 0,
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                channelId = shortAssetResponse.params.channelId ?: "",
                age = shortAssetResponse.params.age ?: 0,
                isRestartAvailable = shortAssetResponse.params.restart ?: false,
                replay = shortAssetResponse.params.replay ?: false,
                npvr = shortAssetResponse.params.npvr ?: false,
                isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
                isLive = shortAssetResponse.params.isLive ?: false,
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
            )
            // Channels carry no overlays or description. `lcn` defaults to 0, while `replayDelay`
            // and `replayExpiry` default to -1, which keeps "absent" apart from a real zero. `now`
            // and `next` are mapped recursively, so a failure inside either one fails the whole
            // channel entry. Those nested models never get the list-level flags that `map` sets.
            AssetType.CHANNEL -> ShortChannel(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                images = AssetImageMapper.map(shortAssetResponse.images),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                lcn = shortAssetResponse.params.lcn ?: 0,
                replayDelay = shortAssetResponse.params.replayDelay ?: -1,
                replayExpiry = shortAssetResponse.params.replayExpiry ?: -1,
                pinProtected = shortAssetResponse.params.pinProtected,
                now = shortAssetResponse.params.now?.let { mapShortAsset(it) },
                next = shortAssetResponse.params.next?.let { mapShortAsset(it) },
                npvr = shortAssetResponse.params.npvr ?: false,
                isRestartAvailable = shortAssetResponse.params.restart ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
            )
            // The widest branch. `languages` turns each entry's raw `type` with
            // `AssetLanguage.parse` and keeps `code` and `dubbed` as given. Numeric fields such as
            // `duration`, `year`, `activationPeriod` and `rentalPeriod` fall back to 0 when
            // absent. The series id, season and episode are copied unchanged and may stay null.
            AssetType.VOD -> ShortVod(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                duration = shortAssetResponse.params.duration ?: 0,
                age = shortAssetResponse.params.age ?: 0,
                year = shortAssetResponse.params.year ?: 0,
                owner = shortAssetResponse.params.owner,
                trailer = shortAssetResponse.params.trailer,
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                activationPeriod = shortAssetResponse.params.activationPeriod ?: 0,
                rentalPeriod = shortAssetResponse.params.rentalPeriod ?: 0,
                languages = shortAssetResponse.params.languages?.map { AssetLanguage(it.code, AssetLanguage.parse(it.type), it.dubbed) },
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                seriesId = shortAssetResponse.params.seriesId,
                seriesSeason = shortAssetResponse.params.seriesSeason,
                seriesEpisode = shortAssetResponse.params.seriesEpisode,
                sportEvent = shortAssetResponse.params.sportEvent ?: false,
                isPromo = shortAssetResponse.params.isPromo ?: false,
                isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                isLastChance = shortAssetResponse.params.isLastChance ?: false,
                isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false
            )
            // Same times handling as EPG: a missing `start` or `end` becomes 0. There is no
            // `formats` or `channelId` here, so those values from the response are ignored for
            // this type.
            AssetType.CATCHUP -> ShortCatchup(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                startTime = shortAssetResponse.params.start?.timeInMillis() ?: 0,
                endTime = shortAssetResponse.params.end?.timeInMillis() ?: 0,
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                seriesId = shortAssetResponse.params.seriesId,
                seriesSeason = shortAssetResponse.params.seriesSeason,
                seriesEpisode = shortAssetResponse.params.seriesEpisode,
                trailer = shortAssetResponse.params.trailer,
                duration = shortAssetResponse.params.duration ?: 0,
                age = shortAssetResponse.params.age ?: 0,
                isPromo = shortAssetResponse.params.isPromo ?: false,
                isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                isLastChance = shortAssetResponse.params.isLastChance ?: false,
                isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false
            )
            // A recording. Unlike EPG, `channelId` is copied without a default and may stay null.
            // `recordedId` falls back to an empty string. This branch does not read the promo or
            // "new" flags.
            AssetType.PVR -> ShortPvr(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                startTime = shortAssetResponse.params.start?.timeInMillis() ?: 0,
                endTime = shortAssetResponse.params.end?.timeInMillis() ?: 0,
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                seriesId = shortAssetResponse.params.seriesId,
                seriesSeason = shortAssetResponse.params.seriesSeason,
                seriesEpisode = shortAssetResponse.params.seriesEpisode,
                channelId = shortAssetResponse.params.channelId,
                recordedId = shortAssetResponse.params.recordedId ?: "",
                age = shortAssetResponse.params.age ?: 0
            )
            // `episodeTimes` copies each entry's `start` and `end` straight into `EpisodeTimes`
            // without the `timeInMillis()` conversion used for single programmes. No start or end
            // time of its own is read for the series.
            AssetType.EPG_SERIES -> ShortSeriesEpg(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                channelId = shortAssetResponse.params.channelId ?: "",
                age = shortAssetResponse.params.age ?: 0,
                isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
                isLive = shortAssetResponse.params.isLive ?: false,
                episodeTimes = shortAssetResponse.params.episodeTimes?.map { EpisodeTimes(it.start, it.end) }
            )
            // Reads no series id, season or episode and no trailer, only series-level metadata.
            // `year` and `age` default to 0.
            AssetType.VOD_SERIES -> ShortSeriesVod(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                age = shortAssetResponse.params.age ?: 0,
                year = shortAssetResponse.params.year ?: 0,
                owner = shortAssetResponse.params.owner,
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                sportEvent = shortAssetResponse.params.sportEvent ?: false,
                isPromo = shortAssetResponse.params.isPromo ?: false,
                isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                isLastChance = shortAssetResponse.params.isLastChance ?: false,
                isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false
            )
            // Navigation tile rather than playable content: no description or deals are read.
            // `componentTitle` comes from `params.title`, which is separate from the tile's own
            // `title`. `component`, `source` and `assetsParams` are passed through as they are,
            // for whatever screen the tile opens.
            AssetType.NAV -> ShortNav(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                component = shortAssetResponse.params.component,
                source = shortAssetResponse.params.source,
                label = shortAssetResponse.label,
                componentTitle = shortAssetResponse.params.title,
                params = shortAssetResponse.params.assetsParams,
                internalTitle = shortAssetResponse.params.internalTitle,
                pinProtected = shortAssetResponse.params.pinProtected
            )
            // Mirrors the PVR branch without start or end times. `channelId` may stay null and
            // `recordedId` falls back to an empty string.
            AssetType.PVR_SERIES -> ShortSeriesPvr(
                id = shortAssetResponse.id,
                title = shortAssetResponse.title ?: "",
                label = shortAssetResponse.label,
                description = shortAssetResponse.desc,
                images = AssetImageMapper.map(shortAssetResponse.images),
                overlays = AssetOverlayMapper.map(shortAssetResponse.overlays.orEmpty()),
                downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                statsAssetTitle = shortAssetResponse.statsAssetTitle,
                deals = AssetDealMapper.map(shortAssetResponse.deals.orEmpty()),
                genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                ratingCategories = shortAssetResponse.params.ratingCategories,
                credits = shortAssetResponse.params.credits,
                qualities = shortAssetResponse.params.qualities,
                channelId = shortAssetResponse.params.channelId,
                recordedId = shortAssetResponse.params.recordedId ?: "",
                age = shortAssetResponse.params.age ?: 0,
            )
            else -> InvalidAsset()
        }
    }

    /**
     * Keeps the response order, minus dropped entries. For example, four assets where the second
     * throws `JsonParsingException` and the fourth has an unhandled type give a two-element list:
     * the second is recovered to `InvalidAsset`, the fourth gets `InvalidAsset` from the `else`
     * branch, and the filter removes both. An empty `assets` list gives an empty result.
     */
    override fun map(source: AssetListResponse): List<ShortAsset> {
        // Each entry is mapped inside its own `runCatching`, so one failure affects only that
        // entry.
        return source.assets.map {
            // Only `NullPointerException`, `KotlinNullPointerException` and `JsonParsingException`
            // are turned into `InvalidAsset` in `recover`. An exception rethrown inside `recover`
            // is not caught again, so any other exception escapes `map` and no list is returned.
            kotlin.runCatching {
                mapShortAsset(it)
                    .also {
                        // The flags are copied from the response onto every top-level model,
                        // `InvalidAsset` from the `else` branch included, before filtering. This
                        // is why `mapShortAsset` alone leaves them unset.
                        it.showProgressLive = source.showProgressLive
                        // A failure while setting these flags is covered by the same `runCatching`
                        // as the mapping itself.
                        it.showNextBroadcast = source.showNextBroadcast
                    }
            }.recover {
                // Malformed assets become invalid and are filtered out below
                when (it) {
                    is NullPointerException, is JsonParsingException, is KotlinNullPointerException -> InvalidAsset()
                    else -> throw it
                }
            }.getOrThrow()
        }.filter { it !is InvalidAsset }
    }
}
