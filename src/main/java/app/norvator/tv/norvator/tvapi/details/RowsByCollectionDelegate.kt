/*
 * Stores a map of DetailsAssetRow lists and keeps the adapter's selected row consistent with it.
 * With no selection it takes the row from findDefaultRowOf; otherwise it moves the selection onto
 * a new row with the same collection query. It then resyncs the season and updates the owner.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class RowsByCollectionDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        this.value = value

        // An empty map is stored but causes no reselection, season sync or update.
        if ((value as Map<*, *>).isNotEmpty()) {
            if (adapter.selectedRow == null) {
                adapter.selectedRow = DetailsAdapter.findDefaultRowOf(adapter, value)
            } else {
                // Keep the selection on the row whose collection query matches the current one
                val v = value.values.map { it as List<DetailsAssetRow> }
                // Each match reassigns the selection, so when several rows share the query the
                // last one visited wins; with no match the old row stays selected.
                v.forEach { list ->
                    list.forEach { row ->
                        val query = row.collectionRow.query
                        if (query != null && query == adapter.selectedRow?.collectionRow?.query) {
                            adapter.selectedRow = row
                        }
                    }
                }
            }
            // The season sync runs after the row choice, so it sees the updated selection.
            DetailsAdapter.syncSeasonOf(adapter)
            thisRef.update()
        }
    }
}
