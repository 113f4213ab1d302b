/*
 * Cast connection states; casting is available unless UNAVAILABLE or FAILED, and connected covers
 * CONNECTED and CASTING.
 */
package app.cast

@Suppress("EnumEntryName")
enum class CastState {
    STATE_AVAILABLE,
    STATE_CASTING,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_UNAVAILABLE,
    STATE_FAILED;

    fun isCastingAvailable() = this != STATE_UNAVAILABLE && this!= STATE_FAILED
    fun isConnected() = this == STATE_CONNECTED || this == STATE_CASTING
}
