package app.norvator.tv.norvator.model.vod

/** The main action button of the details screen. */
data class ButtonModel(
    val hasButton: Boolean,
    val buttonText: String?,
    val buttonSubtitle: String?,
    val highlightButton: Boolean,
    val continueWatching: Boolean,
    val icon: String?,
    val shouldShowEpisodeInfo: Boolean,
    val posterDrawableIcon: String?,
    val showPlayIcon: Boolean
)
