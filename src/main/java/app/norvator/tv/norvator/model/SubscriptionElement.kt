package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/** A subscription web page and the token that opens it. */
data class SubscriptionElement(
    @SerializedName("url") val url: String,
    @SerializedName("token") val token: String?,
)
