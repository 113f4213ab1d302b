/*
 * Supplies a playback position of zero to QosTracker until setMediaUrl replaces it.
 */
package app.player3

internal object ZeroPositionProvider : () -> Long {
    override fun invoke(): Long = 0L
}
