package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.annotations.SerializedName

/** The message and translation label of a TV API error body. */
data class ErrorParser(
    @SerializedName("message") val message: String? = null,
    @SerializedName("label") val label: String? = null
)
