package app.norvator.tv.norvator.model.asset

/** A translated label with its background colour. */
data class AssetLabel(
    val label: String?,
    val backgroundColor: Int,
    val id: String
) {
    var text: String? = label
}
