package app.norvator.tv.norvator.model.tvapi

/**
 * An asset being cast: the asset, its channel for live TV, the kind of stream and the playlist.
 */
data class CastAsset(
    val asset: ShortAsset,
    val channel: ShortChannel?,
    val streamType: StreamType,
    val playlistParam: String?,
)

/**
 * The kind of stream that is played.
 */
enum class StreamType {
    LIVE_TV,
    RESTART,
    REPLAY,
    VOD,
    PVR,
    TRAILER,
    COMMERCIALS,
}
