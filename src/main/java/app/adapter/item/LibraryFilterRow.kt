/*
 * Contract pairing a CollectionRow with a callback that receives each changed
 * LibraryFilterComponent.
 */
package app.adapter.item

import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent

interface LibraryFilterRow {
    val collectionRow: CollectionRow
    val onFilterChanged: (LibraryFilterComponent) -> Unit
}
