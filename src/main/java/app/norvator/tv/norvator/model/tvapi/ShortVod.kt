/*
 * Models a video-on-demand item in a listing, with JSON keys bound through Gson's SerializedName
 * on the VOD-only fields. Shared asset fields are passed up to ShortAsset with the type fixed to
 * VOD. Series, label and owner data back the episode, VOD and label interfaces it implements.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName

/**
 * Every instance reports AssetType.VOD to its parent, since that value is hard-coded rather than
 * read from input. When a caller omits them, activationPeriod and rentalPeriod fall back to 0 and
 * languages to null. seriesTitle and assetOwner are var, so they can be replaced after
 * construction. hasSeries is true whenever seriesId is non-null, even if seriesTitle stays null.
 */
data class ShortVod(
        override val id: String,
        override val title: String,
        override val label: String?,
        override val description: String?,
        override val images: ArrayList<AssetImage>,
        override val overlays: List<AssetOverlay>,
        override val deals: List<AssetDeal>?,
        override val ratingCategories: List<String>?,
        override val credits: List<AssetCredit>?,
        override val qualities: List<String>?,
        override val downloadAvailable: Boolean,
        override val statsAssetTitle: String?,
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("age")
        val age: Int,
        @SerializedName("year")
        val year: Int,
        override val owner: String?,
        @SerializedName("trailer")
        val trailer: Boolean,
        @SerializedName("genres")
        val genres: List<AssetInfo>?,
        @SerializedName("activationPeriod")
        val activationPeriod: Int = 0,
        @SerializedName("rentalPeriod")
        val rentalPeriod: Int = 0,
        @SerializedName("languages")
        val languages: List<AssetLanguage>? = null,
        override val seriesId: String?,
        override var seriesTitle: String? = null,
        override val seriesSeason: String?,
        override val seriesEpisode: Int?,
        override val assetLabel: AssetLabel? = null,
        override val timeLabel: TimeLabel? = null,
        override val tvGuideAssetLabel: AssetLabel? = null,
        override var assetOwner: AssetOwner? = null,
        override val sportEvent: Boolean,
        override val isPromo: Boolean,
        override val isNewlyAdded: Boolean,
        override val isNewEpisodes: Boolean,
        override val isLastChance: Boolean,
        override val isAvailableSoon: Boolean
) : ShortAsset(
        id,
        AssetType.VOD,
        title,
        label,
        description,
        images,
        overlays,
        deals,
        ratingCategories,
        credits,
        qualities,
        downloadAvailable,
        statsAssetTitle,
        sportEvent
), EpisodeAsset , VodAsset, LabeledAsset, VODLabelAsset {
    /** True when the VOD is an episode of a series. */
    val hasSeries: Boolean get() = seriesId != null
}
