package app.norvator.tv.norvator.model.stream

/** DRM of a stream: the licence server URL and the seconds after which the URL must be renewed. */
data class Drm(
    val licenseUrl: String? = null,
    val refreshAfter: Int? = null
)
