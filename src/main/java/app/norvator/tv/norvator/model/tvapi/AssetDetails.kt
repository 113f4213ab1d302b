package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A genre or format: its title and its translation key.
 */
data class AssetInfo(
    val title: String?,
    val label: String?,
) : Serializable

/**
 * A person who worked on an asset, and the role.
 */
data class AssetCredit(
    @SerializedName("role") val role: String,
    @SerializedName("roleLabel") val roleLabel: String?,
    @SerializedName("name") val name: String,
) : Serializable

/**
 * A deal under which an asset can be watched or rented; price in cents.
 */
data class AssetDeal(
    val name: String?,
    val price: Int?,
    val offer: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val pickAndMixOffers: List<String>? = null,
) : Serializable

/**
 * An audio or subtitle language of an asset.
 */
data class AssetLanguage(
    val code: String?,
    val type: Type,
    val dubbed: Boolean?,
) : Serializable {
    enum class Type { AUDIO, SUBTITLE, UNKNOWN }

    companion object {
        /** Parses the TV API's language type, ignoring case; anything else is UNKNOWN. */
        fun parse(type: String?): Type =
            Type.values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: Type.UNKNOWN
    }
}

/**
 * The start and end of one episode of an EPG series, as the TV API sends them.
 */
data class EpisodeTimes(
    val start: String?,
    val end: String?,
) : Serializable
