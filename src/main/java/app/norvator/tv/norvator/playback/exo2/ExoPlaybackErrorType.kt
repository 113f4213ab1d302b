/*
 * Plain-text reasons for playback failures, each with a readable message, for reporting what went
 * wrong during playback; one reason is marked as arising only under ExoPlayer.
 */
package app.norvator.tv.norvator.playback.exo2

enum class ExoPlaybackErrorType(val message: String) {
    DECODING_ISSUE("decoding issue"),
    BEHIND_LIVE_WINDOW_EXCEPTION("behind live window exception (Exoplayer-only)"),
    UNSUPPORTED_CONTENT("unsupported content"),
    OTHER_DRM_ERROR("Other DRM error"),
    DRM_LICENSE_REJECTED("DRM license rejected"),
    DRM_LICENSE_REQUEST_FAILS("DRM license request fails"),
    HTTP_ERROR("Load error"),
    OTHER_NETWORK_ERROR("For other network errors"),
    TIMEOUT("Timeout"),
    ISSUE_WITH_PARSING("issue with (parsing) manifest/video"),
    OTHER_MEDIA_ERROR("other")
}
