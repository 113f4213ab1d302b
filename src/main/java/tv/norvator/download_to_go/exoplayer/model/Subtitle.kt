package tv.norvator.download_to_go.exoplayer.model

/** A subtitle stored with a download: its language and the subtitle file's bytes. */
class Subtitle(
    val language: String?,
    val bytes: ByteArray,
)
