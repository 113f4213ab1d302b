/*
 * Reads playback state from the remote media client of the current Cast session, mostly from
 * custom data the receiver attaches to the media status. Each helper follows the chain of context,
 * session manager, current session, remote client and status through safe calls. A null context,
 * no active session or a missing status therefore yields null, and no call order is needed. Custom
 * values are read as strings and then converted or parsed.
 */
package app.cast

import app.cast.ui.StreamTypeResolver
import app.player.tracks.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.StreamType
import com.google.android.gms.cast.MediaLiveSeekableRange
import com.google.android.gms.cast.framework.CastContext
import player.FFRestrictionsParser
import player.MediaTrackParser
import player.TrickplayRestrictions

private const val STREAM_TYPE_KEY = "type"
private const val STREAM_DURATION = "streamDuration"
private const val STREAM_POSITION = "streamPosition"
private const val MEDIA_TRACKS_KEY = "currentTrackInfo"
private const val FF_RESTRICTIONS_KEY = "restrictions"

/**
 * Null when there is no context, session or remote client; otherwise it is the client's own
 * estimate of where the live seekable range ends.
 */
fun CastContext?.getLiveSeekableRangeEnd(): Long? {
    return this?.sessionManager?.currentCastSession?.remoteMediaClient?.approximateLiveSeekableRangeEnd
}

fun CastContext?.getApproximateStreamPosition(): Long? {
    return this?.sessionManager?.currentCastSession?.remoteMediaClient?.approximateStreamPosition
}

fun CastContext?.getTrackInfo(): List<ShortMediaTrack>? {
    // The return inside let exits the whole function, so parsed tracks come back only when the key
    // is present; a missing link or key falls through to the final null. Exceptions from reading
    // or parsing are not caught here.
    this?.sessionManager?.currentCastSession
        ?.remoteMediaClient
        ?.mediaStatus
        ?.customData
        ?.let { customData ->
            if (customData.has(MEDIA_TRACKS_KEY)) {
                val data = customData.getString(MEDIA_TRACKS_KEY)
                return MediaTrackParser.parseMediaTracks(data)
            }
        }
    return null
}

fun CastContext?.getStreamType(): StreamType? {
    this?.sessionManager?.currentCastSession
        ?.remoteMediaClient
        ?.mediaStatus
        ?.customData
        ?.let { customData ->
            if (customData.has(STREAM_TYPE_KEY)) {
                // The value under the type key is read as text and mapped to a StreamType by name.
                val data = customData.getString(STREAM_TYPE_KEY)
                return StreamTypeResolver.fromName(data)
            }
        }
    return null
}

fun CastContext?.getStreamDuration(): Long? {
    // Unlike the track, type and restriction readers, this one catches a failed number parse, logs
    // it and returns null.
    try {
        this?.sessionManager?.currentCastSession
            ?.remoteMediaClient
            ?.mediaStatus
            ?.customData
            ?.let { customData ->
                if (customData.has(STREAM_DURATION)) {
                    // The text is parsed as a double and scaled by 1000; for example "12.5" gives
                    // 12500, and any fraction left after scaling is dropped by toLong.
                    val data = customData.getString(STREAM_DURATION).toDouble()
                        return (data * 1000).toLong()
                }
            }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

fun CastContext?.getStreamPosition(): Long? {
    try {
        this?.sessionManager?.currentCastSession
            ?.remoteMediaClient
            ?.mediaStatus
            ?.customData
            ?.let { customData ->
                if (customData.has(STREAM_POSITION)) {
                    val data = customData.getString(STREAM_POSITION).toDouble()
                    // Zero and negative positions count as absent, so "0" gives null rather than
                    // 0.
                    if (data <= 0.0) return null
                    return (data * 1000).toLong()
                }
            }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun CastContext?.getRestrictions(): TrickplayRestrictions? {
    this?.sessionManager?.currentCastSession
        ?.remoteMediaClient
        ?.mediaStatus
        ?.customData
        ?.let { customData ->
            if (customData.has(FF_RESTRICTIONS_KEY)) {
                val data = customData.getString(FF_RESTRICTIONS_KEY)
                // The raw string goes straight to the parser, and parse errors are not caught in
                // this function.
                return FFRestrictionsParser.parseTrickplayRestrictions(data)
            }
        }
    return null
}

fun CastContext?.getLiveSeekableRange(): MediaLiveSeekableRange? {
    // Unlike the other readers, this takes the range from the media status itself rather than from
    // custom data.
    this?.sessionManager?.currentCastSession
        ?.remoteMediaClient
        ?.mediaStatus
        ?.liveSeekableRange
        ?.let {
            return it
        }
    return null
}

fun CastContext?.getPlaylist(): String? {
    this?.sessionManager?.currentCastSession
        ?.remoteMediaClient
        ?.mediaStatus
        ?.customData
        ?.let { customData ->
            if (customData.has("playlist")) {
                // The playlist comes back as the raw unparsed string, and its key is written
                // inline rather than as a constant.
                return customData.getString("playlist")
            }
        }
    return null
}
