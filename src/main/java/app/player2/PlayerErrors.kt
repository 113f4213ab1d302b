/*
 * Classifies ExoPlayer playback failures for the player layer. It holds predicates for the
 * behind-live-window, DRM system and subtitle rendering cases, and a mapping from ExoPlayer error
 * codes to PlayerErrorCode. It also turns the license server's response body into a
 * DrmErrorCategory through a private walk down the exception's cause chain. A restart helper
 * replays an ExoPlayer from its default position.
 */
package app.player2

import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.MediaDrmCallbackException
import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * Compares the error code only, so the result does not depend on the exception's cause.
 */
fun ExoPlaybackException.isBehindLiveWindow() = this.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW

/**
 * Needs both the ExoPlaybackException subtype and the DRM system code; a plain PlaybackException
 * with the same code gives false.
 */
fun PlaybackException.isDrmSystemError() = this is ExoPlaybackException && this.errorCode == PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR

/**
 * Detects subtitle failures by text: the cause's stack trace is turned into a string and searched
 * for "TextRender". With no cause the chain yields null, which does not equal true, so the result
 * is false.
 */
@OptIn(ExperimentalStdlibApi::class)
fun PlaybackException.isSubtitleRenderingError() = cause?.stackTraceToString()?.contains("TextRender") == true

/**
 * Maps code by code. Any code not listed here falls to ERROR_CODE_UNSPECIFIED, so a new
 * PlayerErrorCode value only appears once a branch for it is added.
 */
fun toPlayerErrorCode(error: PlaybackException): PlayerErrorCode = when (error.errorCode) {
    PlaybackException.ERROR_CODE_REMOTE_ERROR -> PlayerErrorCode.ERROR_CODE_REMOTE_ERROR
    PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> PlayerErrorCode.ERROR_CODE_BEHIND_LIVE_WINDOW
    PlaybackException.ERROR_CODE_TIMEOUT -> PlayerErrorCode.ERROR_CODE_TIMEOUT
    PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> PlayerErrorCode.ERROR_CODE_FAILED_RUNTIME_CHECK
    PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> PlayerErrorCode.ERROR_CODE_IO_UNSPECIFIED
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> PlayerErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> PlayerErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> PlayerErrorCode.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE
    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> PlayerErrorCode.ERROR_CODE_IO_BAD_HTTP_STATUS
    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> PlayerErrorCode.ERROR_CODE_IO_FILE_NOT_FOUND
    PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> PlayerErrorCode.ERROR_CODE_IO_NO_PERMISSION
    PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> PlayerErrorCode.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED
    PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> PlayerErrorCode.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> PlayerErrorCode.ERROR_CODE_PARSING_CONTAINER_MALFORMED
    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> PlayerErrorCode.ERROR_CODE_PARSING_MANIFEST_MALFORMED
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
    PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED
    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> PlayerErrorCode.ERROR_CODE_DECODER_INIT_FAILED
    PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> PlayerErrorCode.ERROR_CODE_DECODER_QUERY_FAILED
    PlaybackException.ERROR_CODE_DECODING_FAILED -> PlayerErrorCode.ERROR_CODE_DECODING_FAILED
    PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> PlayerErrorCode.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
    PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> PlayerErrorCode.ERROR_CODE_AUDIO_TRACK_INIT_FAILED
    PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> PlayerErrorCode.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
    PlaybackException.ERROR_CODE_DRM_UNSPECIFIED -> PlayerErrorCode.ERROR_CODE_DRM_UNSPECIFIED
    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_DRM_SCHEME_UNSUPPORTED
    PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED -> PlayerErrorCode.ERROR_CODE_DRM_PROVISIONING_FAILED
    PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR -> PlayerErrorCode.ERROR_CODE_DRM_CONTENT_ERROR
    PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> PlayerErrorCode.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED
    PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION -> PlayerErrorCode.ERROR_CODE_DRM_DISALLOWED_OPERATION
    PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR -> PlayerErrorCode.ERROR_CODE_DRM_SYSTEM_ERROR
    PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED -> PlayerErrorCode.ERROR_CODE_DRM_DEVICE_REVOKED
    PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> PlayerErrorCode.ERROR_CODE_DRM_LICENSE_EXPIRED
    else -> PlayerErrorCode.ERROR_CODE_UNSPECIFIED
}

/**
 * Maps the DRM license error body to a VMP or a generic DRM license error, the body being:
 * DrmSessionException.MediaDrmCallbackException.InvalidResponseCodeException.responseBody
 */
fun PlaybackException.toDrmErrorCategory(): DrmErrorCategory? {
    // Matching is exact and case-sensitive. A DRM callback failure whose HTTP body is "no vmp"
    // gives VMP. One with no HTTP response code exception, or with an empty body, yields "" and so
    // COMMON. Any other body, or an error outside the DRM callback path (null), gives null.
    val errorBody = extractDrmLicenseErrorBody(this)
    return when (errorBody) {
        "no vmp",
        "bad system", -> DrmErrorCategory.VMP

        "" -> DrmErrorCategory.COMMON
        else -> null
    }
}


/**
 * Seeks before preparing so that loading starts from the default position; for a live stream
 * ExoPlayer's default position lies at the live edge.
 */
fun ExoPlayer.restartPlayback() {
    seekToDefaultPosition()
    prepare()
}

// Null when the error is not a DRM callback failure, empty when the license server sent no body
private fun extractDrmLicenseErrorBody(playbackException: PlaybackException): String? {
    // Casts step by step down the cause chain, from PlaybackException to DrmSessionException to
    // MediaDrmCallbackException, and a mismatch at either step yields null. Past that point only
    // an InvalidResponseCodeException supplies a body, decoded as UTF-8. Any other cause, or a
    // null body, becomes the empty string.
    return ((playbackException.cause as? DrmSession.DrmSessionException)
        ?.cause as? MediaDrmCallbackException)
        ?.let { callbackException ->
            (callbackException.cause as? HttpDataSource.InvalidResponseCodeException)?.responseBody?.toString(Charsets.UTF_8)
                ?: ""
        }
}
