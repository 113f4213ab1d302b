package app.norvator.tv.norvator.tvapi.details.view

import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.vod.RentModel

/** A series shown with one of its episodes selected. */
internal val DetailsItem.isSeriesWithEpisode: Boolean
    get() = episode != null && (shortAsset is ShortSeriesVod || shortAsset is ShortSeriesEpg || shortAsset is ShortSeriesPvr)

/** Recorded on its own or as part of a recorded series. */
internal val DetailsItem.isRecorded: Boolean
    get() = isSingleRecorded || isSeriesRecorded

/** The record button shows for recordable assets and for ones already recorded. */
internal val DetailsItem.shouldShowRecordingIcon: Boolean
    get() = isRecordable || isRecorded

/** Removing recordings is offered once something of the asset is recorded. */
internal val DetailsItem.shouldShowRemoveRecordingsButton: Boolean
    get() = isRecorded || isAnyEpisodeRecorded

/** The programme belongs to a series. */
internal val EpisodeAsset.hasSeries: Boolean
    get() = seriesId != null

/** The user may play the rented asset. */
internal val RentModel.isRented: Boolean
    get() = assetIsEntitledToPlay
