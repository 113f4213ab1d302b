package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel

/** Collection, library and search answers: rows of collections. */
data class CollectionsResponse(
    val collections: List<CollectionRowResponse>
)

/**
 * One collection row. query names the assets query of the row; queryParamsResponse its sort,
 * group and limit; children are sub-rows of a library group.
 */
data class CollectionRowResponse(
    val key: String?,
    val title: String?,
    val owner: String?,
    val label: String?,
    val query: String?,
    @com.google.gson.annotations.SerializedName("params") val queryParamsResponse: QueryParamsResponse?,
    val imageType: String?,
    val collection: LibraryCollectionResponse?,
    val children: List<CollectionRowResponse>?,
    val labelParams: List<String>?,
    val access: AccessResponse?,
    val assets: List<ShortAssetResponse>?
)

data class AccessResponse(val age: Int?)

data class QueryParamsResponse(
    val sort: String?,
    val limit: Int?,
    val group: String?
)

data class LibraryCollectionResponse(
    val name: String,
    val imageType: String?,
    val params: QueryParamsResponse?,
    val sorting: List<SortingResponse>?,
    val grouping: List<GroupingResponse>?
)

data class SortingResponse(val label: String?, val value: String)

data class GroupingResponse(val label: String?, val value: String)

/** A discovery page row; type, style, imageType and renderType are parsed by the mapper. */
data class DiscoveryRowResponse(
    val title: String?,
    val type: String?,
    val imageType: String?,
    val query: String?,
    val clickAction: String?,
    val hideTitle: Boolean?,
    val style: String?,
    val refresh: Int?,
    val hideAssetTitle: Boolean?,
    val hideAssetSubtitle: Boolean?,
    val renderType: String?,
    @com.google.gson.annotations.SerializedName("more") val discoveryRowMore: DiscoveryRowMore?,
    val label: String?,
    val labelParams: List<String>?
)

/** The "see all" link of a discovery row: an asset to open, or more of the same query. */
data class DiscoveryRowMore(
    val title: String?,
    val label: String?,
    val labelParams: List<String>?,
    val assetId: String?,
    val same: Boolean?
) : java.io.Serializable

data class AssetListOwnerResponse(
    val owners: List<AssetOwner>
)

data class BouquetResponse(
    val channels: List<ShortAssetResponse>
)

data class ShortBookmarkResponse(
    val bookmarks: List<ShortBookmark>
)

data class ShortReminderResponse(
    val reminders: List<ShortReminder>
)

data class NpvrRecordingsResponse(
    val recordings: List<ShortRecordingResponse>,
    val scheduledSeries: List<ScheduledSeries>?,
    val usedDuration: Long = 0,
    val maxDuration: Long = 0
)

/** The user's network recordings and the series scheduled for recording. */
data class NpvrRecordings(
    val recordings: List<ShortRecording>,
    val scheduledSeries: List<ScheduledSeries>?,
    /** Seconds of the recording storage in use and in all. */
    val usedDuration: Long = 0,
    val maxDuration: Long = 0
)

data class ScheduledSeries(val seriesId: String)

/** Answer of the ping call; its content is not read. */
class PingResponse

/** A successful rent: the message to show, as a translation label with its parameters. */
data class RentResponse(
    val label: String?,
    val labelParams: List<String>?
)

/** A product of the operator's catalogue, matched to a package by id. */
data class ProductDetails(
    val id: String,
    val offers: List<String>? = null
)

data class MirrorTokenResponse(
    val token: String
)

data class MemberListResponse(
    val members: List<MemberResponse>,
    val maxMembers: Int
)

/** A member (profile) of the account. */
data class MemberResponse(
    val id: String,
    val name: String?,
    val label: String?,
    val kids: Boolean?,
    val icon: String?
)

data class MemberIconsListResponse(
    val icons: List<String>
)

/** The asset to play after the current one, and from which second of it the cue point is. */
data class BingeWatchInfoResponse(
    @com.google.gson.annotations.SerializedName("asset") val shortAssetResponse: ShortAssetResponse,
    val cuePoint: CuePoint?
)

/** A named point of an asset, cueTime in seconds from its start. */
data class CuePoint(
    val cueName: String,
    val cueTime: Long
) {
    /** The cue point's position in the stream in milliseconds. */
    fun getOverlap(): Long = cueTime * 1000
}

/**
 * What plays next. suggestions is set when the next asset comes from the suggestions rather
 * than from the same series or playlist.
 */
data class BingeWatchInfo(
    val nextAsset: ShortAsset,
    val cuePoint: CuePoint,
    val playlist: String?,
    val suggestions: NextAssetsModel?
) {
    val isFromSuggestion: Boolean get() = suggestions != null
}

data class SeriesInfo(
    val seriesTitle: String,
    val seriesID: String
)

/** The TV API's error body. */
data class GenericErrorResponse(
    val userCode: String?,
    val label: String?,
    val labelParams: List<String>?,
    val message: String?,
    val level: String?,
    val solution: NorvatorError.Solution? = null
)

data class UserLabelResponse(
    val label: String,
    val backgroundColor: String?
)

data class AssetLabelResponse(
    val id: String,
    val label: String,
    val backgroundColor: String?
)
