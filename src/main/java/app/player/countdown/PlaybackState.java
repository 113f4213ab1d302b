/*
 * Ordinals follow declaration order: LOADING is 0, STARTED is 3.
 */
package app.player.countdown;

public enum PlaybackState {LOADING, ENDED, IDLE, STARTED}
