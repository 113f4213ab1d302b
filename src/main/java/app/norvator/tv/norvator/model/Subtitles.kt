/*
 * Subtitle track description mapped from JSON keys via Gson.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor. Gson then keeps these
 * defaults for keys absent from the JSON.
 */
data class Subtitles(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("flags")
        val flags: Int = -1,
        @SerializedName("videotype")
        val videoType: Int = -1,
        @SerializedName("lang")
        var lang: String = "en",
        @SerializedName("subtitlesString")
        var subtitlesString: String = ""
)
