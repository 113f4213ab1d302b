package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ShortNav

import com.google.gson.annotations.SerializedName

/** One asset as the TV API sends it; AssetsMapper turns it into a ShortAsset. */
data class ShortAssetResponse(
    val id: String,
    val type: AssetType?,
    val title: String?,
    val label: String?,
    val desc: String?,
    val images: List<AssetImage>?,
    val overlays: List<AssetOverlayResponse>?,
    val deals: List<AssetDeal>?,
    val params: ShortAssetParamsResponse,
    val statsAssetTitle: String?
)

/** The type-specific fields of an asset. start and end are ISO-8601 UTC timestamps. */
data class ShortAssetParamsResponse(
    val seriesId: String?,
    val seriesSeason: String?,
    val seriesEpisode: Int?,
    val start: String?,
    val end: String?,
    val genres: List<AssetInfoResponse>?,
    val formats: List<AssetInfoResponse>?,
    val ratingCategories: List<String>?,
    val credits: List<AssetCredit>?,
    val qualities: List<String>?,
    val channelId: String?,
    val age: Int?,
    val restart: Boolean?,
    val replay: Boolean?,
    val npvr: Boolean?,
    @SerializedName("highlighted") val isHighlighted: Boolean?,
    @SerializedName("live") val isLive: Boolean?,
    val downloadAvailable: Boolean?,
    val lcn: Int?,
    val replayDelay: Int?,
    val replayExpiry: Int?,
    val pinProtected: Boolean?,
    val now: ShortAssetResponse?,
    val next: ShortAssetResponse?,
    val duration: Int?,
    val year: Int?,
    val owner: String?,
    val trailer: Boolean,
    val activationPeriod: Int?,
    val rentalPeriod: Int?,
    val languages: List<AssetLanguageResponse>?,
    val sportEvent: Boolean?,
    @SerializedName("promo") val isPromo: Boolean?,
    @SerializedName("newlyAdded") val isNewlyAdded: Boolean?,
    @SerializedName("newEpisodes") val isNewEpisodes: Boolean?,
    @SerializedName("lastChance") val isLastChance: Boolean?,
    @SerializedName("availableSoon") val isAvailableSoon: Boolean?,
    val recordedId: String?,
    val episodeTimes: List<EpisodeTimesResponse>?,
    val component: String?,
    val source: String?,
    val title: String?,
    val assetsParams: ShortNav.Params?,
    val internalTitle: String?
)

data class AssetInfoResponse(val title: String?, val label: String?)

data class AssetLanguageResponse(val code: String?, val type: String?, val dubbed: Boolean?)

data class EpisodeTimesResponse(val start: String?, val end: String?)

/** An overlay image of an asset; x and y name its position (for example "left", "top"). */
data class AssetOverlayResponse(val x: String?, val y: String?, val url: String)

/** A page of assets. nextAsset is the cursor of the next page, null on the last one. */
data class AssetListResponse(
    val assets: List<ShortAssetResponse>,
    val nextAsset: String?,
    val seriesGrouped: Boolean?,
    val playlist: String?,
    val deletable: String?,
    val showProgressLive: Boolean = false,
    val showNextBroadcast: Boolean = false
)

/** The schedule per channel: the body (the whole answer) maps each channel id to its list of EPG assets. */
@com.google.gson.annotations.JsonAdapter(EpgScheduleResponse.BodyDeserializer::class)
data class EpgScheduleResponse(
    val body: com.google.gson.JsonObject
) {
    class BodyDeserializer : com.google.gson.JsonDeserializer<EpgScheduleResponse> {
        override fun deserialize(json: com.google.gson.JsonElement, typeOfT: java.lang.reflect.Type, context: com.google.gson.JsonDeserializationContext) =
            EpgScheduleResponse(json.asJsonObject)
    }
}
