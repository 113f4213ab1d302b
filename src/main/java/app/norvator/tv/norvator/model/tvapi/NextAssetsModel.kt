package app.norvator.tv.norvator.model.tvapi

/**
 * A page of assets. nextAsset is the cursor of the next page, null on the last one.
 */
data class NextAssetsModel(
    val nextAsset: String?,
    val assets: List<ShortAsset>,
    val seriesGrouped: Boolean,
    val playlist: String?,
    val deletableType: DeletableType?,
)

/**
 * The kind of items a list lets the user delete.
 */
enum class DeletableType(val jsonName: String) {
    BOOKMARK("bookmarks"),
    RECORDING("recordings"),
    REMINDER("reminders");
}

/** The DeletableType the TV API names, ignoring case; null when none matches. */
fun String.toDeletableType(): DeletableType? =
    DeletableType.values().firstOrNull { it.jsonName.equals(this, ignoreCase = true) }

/** The DeletableType of a list of reminders, for a query whose list sends none. */
@Suppress("UNUSED_PARAMETER")
fun getDeletableTypeForReminder(query: String?): DeletableType = DeletableType.REMINDER
