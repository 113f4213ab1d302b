/*
 * Classifies playback stretches; each type carries the color resource used for its progress
 * segment.
 */
package app.progress

import nl.wellaria.vlaanderen.R

enum class StreamType2(val progressColor: Int) {
    STREAM(R.color.transparent),
    COMMERCIALS(R.color.progressAds)
}
