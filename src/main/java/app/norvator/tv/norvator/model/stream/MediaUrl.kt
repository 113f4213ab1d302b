/*
 * Carries a stream's URL, DRM settings, callback URL and flags as parsed by Gson, and guesses the
 * manifest MIME type from the URL text.
 */
package app.norvator.tv.norvator.model.stream

import com.google.gson.annotations.SerializedName

open class MediaUrl {
    @SerializedName("flags")
    var flags: Int = 0
        private set
    @SerializedName("videotype")
    var videoType: Int = 0
        private set
    @SerializedName("url")
    val url: String = ""
    @SerializedName("drm")
    val drm: Drm = Drm()
    @SerializedName("cburl")
    val cbUrl: String = ""
    var error: String = ""

    // guess the content type from the url
    fun guessContentType(): String {
        // The checks run in order and match substrings anywhere, so a URL containing both ".mpd"
        // and ".m3u8" resolves to DASH.
        if (url.contains(".mpd")) {
            return "application/dash+xml"
        } else if (url.contains(".ism")) {
            return "application/vnd.ms-sstr+xml"
        } else if (url.contains(".m3u8")) {
            return "application/x-mpegurl"
        } else if (url.contains("Manifest")) {
            return "application/vnd.ms-sstr+xml"
        }
        // Any URL with none of these markers, an empty one included, falls back to HLS.
        return "application/x-mpegurl"
    }

    override fun toString(): String {
        return "url: $url, flags: $flags, drm: $drm, cbUrl: $cbUrl, videoType: $videoType, error: $error"
    }
}
