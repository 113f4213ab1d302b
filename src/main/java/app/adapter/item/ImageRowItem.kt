/*
 * Contract for an item carrying an image type, an icon resource, and its row and column position.
 */
package app.adapter.item

import app.norvator.tv.norvator.model.tvapi.AdapterImageType

interface ImageRowItem {
    val imageType: AdapterImageType
    val iconRes: Int
    val rowIndex: Int
    val columnIndex: Int
}
