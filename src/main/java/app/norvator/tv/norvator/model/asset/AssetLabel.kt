package app.norvator.tv.norvator.model.asset

/** A translated label with its background colour; [text] is the label. */
data class AssetLabel(
    val label: String,
    val backgroundColor: Int,
    val id: String
) {
    val text: String get() = label
}
