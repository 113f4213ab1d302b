/*
 * Turns each AdapterType2 mode into layout decisions. The size checks treat -1 as "no recommended
 * size", so they fail on -1 even when the mode matches.
 */
package app.livetv

fun AdapterType2.isTabletOrPlayer(): Boolean {
    return this == AdapterType2.GRID || this == AdapterType2.LINEAR_PLAYER
}

fun AdapterType2.isUserInputEnabled(): Boolean {
    return this == AdapterType2.GRID || this == AdapterType2.LINEAR_LIVE_TV
}

fun AdapterType2.isGridWithHeight(recommendedHeight: Int): Boolean {
    return this == AdapterType2.GRID && recommendedHeight != -1
}

fun AdapterType2.isLinearPlayerWithWidth(recommendedWidth: Int): Boolean {
    return this == AdapterType2.LINEAR_PLAYER && recommendedWidth != -1
}
