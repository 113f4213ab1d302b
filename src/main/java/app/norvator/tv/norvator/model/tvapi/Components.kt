package app.norvator.tv.norvator.model.tvapi

/**
 * The kinds of screen (component) the UI structure names. The TV API's names are these names in
 * lower case.
 */
enum class ComponentType {
    DISCOVERY,
    LIBRARY,
    SEARCH,
    GUIDE,
    LIVETV,
    COLLECTIONS,
    ASSETS,
    INBOX,
    SETTINGS,
    NPVR,
    DOWNLOAD,
    CAST,
    MORE,
    OTHER,
}

/**
 * Screens opened on their own; a component's id is one of these names.
 */
enum class SingleComponentType {
    PARENTAL_GUIDANCE,
    PARENTAL_CONTROL,
    PACKAGE_OFFER,
    PACKAGE_LIST,
    NAV_ASSETS_CONTENT,
    INBOX_DETAILS,
    STORAGE,
    MOBILE_DATA,
    MEMBERS_ON_LAUNCH,
    LOGGED_DEVICES,
    DOWNLOAD_QUALITY,
    DEVELOPER_INFORMATION,
}

/**
 * Where a component sits in the navigation.
 */
enum class ComponentLocation {
    TOP,
    TOP_RIGHT,
    MIDDLE,
    BOTTOM;

    /** True for an item placed on another component (top, top right or in its middle, as the settings' list). */
    fun isOnTop() = this != BOTTOM
}

/**
 * The location of a component: the id of its parent (or of itself) and where it sits.
 */
data class UiLocation(
    val id: String?,
    val location: ComponentLocation,
)

/**
 * How the assets of a row are drawn.
 */
enum class RenderType {
    Regular,
    Text,
    Ranking,
    Banner,
    Icon,
    HighLight,
    Spotlight,
    TvGuide,
}
