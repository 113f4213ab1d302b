package app.norvator.tv.norvator.model.cache

/** Which cached data a CacheInvalidator listener clears; All selects every listener. */
enum class CacheType {
    All,
    Bouquet,
    Entitlements,
    Markers,
    Reminders,
    Recordings,
    Members,
    Favourites,
    Devices,
    Bookmarks
}
