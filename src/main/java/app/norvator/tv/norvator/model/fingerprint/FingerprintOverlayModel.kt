package app.norvator.tv.norvator.model.fingerprint

import android.graphics.Color

/**
 * A fingerprint overlay: the subscriber id shown over the player of a channel at a position, in
 * colours, for durationMilli.
 */
data class FingerprintOverlayModel(
    val channelId: String,
    val position: Int,
    val backgroundColorInt: Int,
    val textColorInt: Int,
    val durationMilli: Long,
    val userSubscriberId: String,
) {
    companion object {
        /** The overlay shown when the fingerprint service cannot be read: for any channel, with the parser's default colours. */
        fun getDefault(userSubscriberId: String) = FingerprintOverlayModel(
            channelId = "",
            position = 0,
            backgroundColorInt = Color.TRANSPARENT,
            textColorInt = Color.WHITE,
            durationMilli = 0L,
            userSubscriberId = userSubscriberId,
        )
    }
}
