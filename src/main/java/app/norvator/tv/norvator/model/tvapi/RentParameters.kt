package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The body of a rent request: the PIN, the price (cents) and an optional voucher.
 */
data class RentParameters(
    @SerializedName("pin") val pin: String,
    @SerializedName("amount") val amount: Int,
    @SerializedName("voucherCode") val voucherCode: String?,
)

/**
 * What the player offers when the user may not watch an asset: an image, a link and whether to
 * show a button.
 */
data class UpsellParams(
    @SerializedName("images") val images: List<AssetImage>?,
    @SerializedName("url") val url: String?,
    @SerializedName("isButtonRequired") val isButtonRequired: Boolean?,
) {
    /**
     * The upsell the UI structure configures.
     */
    enum class UpsellOption(val jsonName: String) {
        NONE("none"),
        UNSUPPORTED("unsupported");

        companion object {
            /** Matches the configured option, ignoring case; anything else is UNSUPPORTED. */
            fun parse(value: String): UpsellOption =
                values().firstOrNull { it.jsonName.equals(value, ignoreCase = true) } ?: UNSUPPORTED
        }
    }
}
