/*
 * Contract for row data exposing a nullable title, subtitle, image URL, highlight flag and lazy
 * count.
 */
package app.adapter.item

interface ListItemData {
    val title: String?
    val countProvider: (() -> Int)?
    val isHighlighted: Boolean?
    val subtitle: String?
    val imageUrl: String?
}
