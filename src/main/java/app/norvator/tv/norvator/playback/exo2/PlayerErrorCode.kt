/*
 * Defines a fixed table that gives each named playback failure a message key, a numeric code, a
 * broad PlaybackErrorType category and an optional finer ExoPlaybackErrorType. Each entry's
 * messageCode is the same text as its constant name, so PlayerErrorCode.valueOf(messageCode) finds
 * that entry again. errorCode cannot do the same, because several entries share one number.
 * Callers pick an entry and read its four properties. The enum holds no mutable state and has no
 * lookup methods of its own.
 */
package app.norvator.tv.norvator.playback.exo2

/**
 * Fallback number used by five entries, so a 999 alone cannot tell a missing permission from an
 * unspecified IO failure or a failed runtime check.
 */
private val UNSPECIFIED_ERROR_CODE = 999

/**
 * errorMappingDescription defaults to null, and only the two OTHER_ERRORS entries omit it, so
 * readers must handle null for those. errorCode is not a unique key and should not be used to look
 * up one entry.
 */
enum class PlayerErrorCode(
    val messageCode: String,
    val errorCode: Int,
    val category: PlaybackErrorType,
    val errorMappingDescription: ExoPlaybackErrorType? = null
) {

    /**
     * Shares 801 with the write failure and with both timeout entries, which are NETWORK_ERROR and
     * TIMEOUT, so code 801 alone fixes neither the category nor the mapping.
     */
    ERROR_CODE_AUDIO_TRACK_INIT_FAILED(
        messageCode = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED",
        errorCode = 801,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.DECODING_ISSUE
    ),

    ERROR_CODE_AUDIO_TRACK_WRITE_FAILED(
        messageCode = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED",
        errorCode = 801,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.DECODING_ISSUE
    ),

    /**
     * The only entry with 812 and BEHIND_LIVE_WINDOW_EXCEPTION, so this case can be told apart by
     * its number alone.
     */
    ERROR_CODE_BEHIND_LIVE_WINDOW(
        messageCode = "ERROR_CODE_BEHIND_LIVE_WINDOW",
        errorCode = 812,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.BEHIND_LIVE_WINDOW_EXCEPTION
    ),

    /**
     * The three decoder entries share 810 and DECODING_ISSUE, while the audio-track entries carry
     * the same mapping under 801, so DECODING_ISSUE spans two numbers.
     */
    ERROR_CODE_DECODER_INIT_FAILED(
        messageCode = "ERROR_CODE_DECODER_INIT_FAILED",
        errorCode = 810,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.DECODING_ISSUE
    ),

    ERROR_CODE_DECODER_QUERY_FAILED(
        messageCode = "ERROR_CODE_DECODER_QUERY_FAILED",
        errorCode = 810,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.DECODING_ISSUE
    ),

    ERROR_CODE_DECODING_FAILED(
        messageCode = "ERROR_CODE_DECODING_FAILED",
        errorCode = 810,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.DECODING_ISSUE
    ),

    /**
     * Both format entries give 813 and UNSUPPORTED_CONTENT, so capability limits and unsupported
     * formats land in one group.
     */
    ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES(
        messageCode = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES",
        errorCode = 813,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.UNSUPPORTED_CONTENT
    ),

    ERROR_CODE_DECODING_FORMAT_UNSUPPORTED(
        messageCode = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED",
        errorCode = 813,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.UNSUPPORTED_CONTENT
    ),

    /**
     * Seven DRM entries collapse to 829 and OTHER_DRM_ERROR. Only disallowed operation (822) and
     * license acquisition (821) get their own number and mapping.
     */
    ERROR_CODE_DRM_CONTENT_ERROR(
        messageCode = "ERROR_CODE_DRM_CONTENT_ERROR",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_DEVICE_REVOKED(
        messageCode = "ERROR_CODE_DRM_DEVICE_REVOKED",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_DISALLOWED_OPERATION(
        messageCode = "ERROR_CODE_DRM_DISALLOWED_OPERATION",
        errorCode = 822,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.DRM_LICENSE_REJECTED
    ),

    ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED(
        messageCode = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED",
        errorCode = 821,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.DRM_LICENSE_REQUEST_FAILS
    ),

    ERROR_CODE_DRM_LICENSE_EXPIRED(
        messageCode = "ERROR_CODE_DRM_LICENSE_EXPIRED",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_PROVISIONING_FAILED(
        messageCode = "ERROR_CODE_DRM_PROVISIONING_FAILED",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_SCHEME_UNSUPPORTED(
        messageCode = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_SYSTEM_ERROR(
        messageCode = "ERROR_CODE_DRM_SYSTEM_ERROR",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    ERROR_CODE_DRM_UNSPECIFIED(
        messageCode = "ERROR_CODE_DRM_UNSPECIFIED",
        errorCode = 829,
        PlaybackErrorType.ENCRYPTED_MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_DRM_ERROR
    ),

    /**
     * No mapping is given here. With 999 and OTHER_ERRORS, it matches ERROR_CODE_UNSPECIFIED in
     * every field except messageCode.
     */
    ERROR_CODE_FAILED_RUNTIME_CHECK(
        messageCode = "ERROR_CODE_FAILED_RUNTIME_CHECK",
        errorCode = UNSPECIFIED_ERROR_CODE,
        PlaybackErrorType.OTHER_ERRORS
    ),

    /**
     * File-not-found shares 800 and HTTP_ERROR with this entry, and both are counted as
     * NETWORK_ERROR.
     */
    ERROR_CODE_IO_BAD_HTTP_STATUS(
        messageCode = "ERROR_CODE_IO_BAD_HTTP_STATUS",
        errorCode = 800,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.HTTP_ERROR
    ),

    /**
     * 809 groups cleartext, content-type and connection failures under OTHER_NETWORK_ERROR.
     */
    ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED(
        messageCode = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED",
        errorCode = 809,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    ERROR_CODE_IO_FILE_NOT_FOUND(
        messageCode = "ERROR_CODE_IO_FILE_NOT_FOUND",
        errorCode = 800,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.HTTP_ERROR
    ),

    ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE(
        messageCode = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE",
        errorCode = 809,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    ERROR_CODE_IO_NETWORK_CONNECTION_FAILED(
        messageCode = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED",
        errorCode = 809,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT(
        messageCode = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT",
        errorCode = 801,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.TIMEOUT
    ),

    /**
     * These three IO entries keep NETWORK_ERROR and OTHER_NETWORK_ERROR but carry the 999 fallback
     * rather than 809.
     */
    ERROR_CODE_IO_NO_PERMISSION(
        messageCode = "ERROR_CODE_IO_NO_PERMISSION",
        errorCode = UNSPECIFIED_ERROR_CODE,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE(
        messageCode = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE",
        errorCode = UNSPECIFIED_ERROR_CODE,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    ERROR_CODE_IO_UNSPECIFIED(
        messageCode = "ERROR_CODE_IO_UNSPECIFIED",
        errorCode = UNSPECIFIED_ERROR_CODE,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.OTHER_NETWORK_ERROR
    ),

    /**
     * All four parsing entries, for containers or manifests, give 811 and ISSUE_WITH_PARSING.
     */
    ERROR_CODE_PARSING_CONTAINER_MALFORMED(
        messageCode = "ERROR_CODE_PARSING_CONTAINER_MALFORMED",
        errorCode = 811,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.ISSUE_WITH_PARSING
    ),

    ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED(
        messageCode = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED",
        errorCode = 811,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.ISSUE_WITH_PARSING
    ),

    ERROR_CODE_PARSING_MANIFEST_MALFORMED(
        messageCode = "ERROR_CODE_PARSING_MANIFEST_MALFORMED",
        errorCode = 811,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.ISSUE_WITH_PARSING
    ),

    ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED(
        messageCode = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED",
        errorCode = 811,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.ISSUE_WITH_PARSING
    ),

    ERROR_CODE_REMOTE_ERROR(
        messageCode = "ERROR_CODE_REMOTE_ERROR",
        errorCode = 819,
        PlaybackErrorType.MEDIA_ERROR,
        ExoPlaybackErrorType.OTHER_MEDIA_ERROR
    ),

    /**
     * Same number, category and mapping as ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT, so anything
     * reading these fields sees both timeouts as one.
     */
    ERROR_CODE_TIMEOUT(
        messageCode = "ERROR_CODE_TIMEOUT",
        errorCode = 801,
        PlaybackErrorType.NETWORK_ERROR,
        ExoPlaybackErrorType.TIMEOUT
    ),

    /**
     * As with the runtime check, errorMappingDescription stays null here.
     */
    ERROR_CODE_UNSPECIFIED(
        messageCode = "ERROR_CODE_UNSPECIFIED",
        errorCode = UNSPECIFIED_ERROR_CODE,
        PlaybackErrorType.OTHER_ERRORS
    )
}
