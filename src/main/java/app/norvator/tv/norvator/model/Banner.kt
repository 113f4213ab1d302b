package app.norvator.tv.norvator.model

/** An ad banner: its image and where a tap goes. */
abstract class Banner {
    abstract val imageUrl: String?
    abstract val actionUrl: String?
}

/** The ids of the banners already shown, comma-separated, for the next banner request; null when there are none. */
fun List<OverviewBanner>.getBannerIdsParam(): String? =
    mapNotNull { it.bannerId }.takeIf { it.isNotEmpty() }?.joinToString(",")
