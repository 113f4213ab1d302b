package app.adapter.item

import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent

interface LibraryFilterRow {
    fun getCollectionRow(): CollectionRow
    /**
     * The returned callback receives the changed filter component.
     */
    fun getOnFilterChanged(): (LibraryFilterComponent) -> Unit
}
