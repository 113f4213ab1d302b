package app.norvator.tv.norvator.model.player

enum class SubtitleType {
    SRT,
    WebVTT
}

/** A subtitle track of a media URL. */
data class TvApiSubtitles(
    val url: String,
    val language: String,
    val type: SubtitleType
)
