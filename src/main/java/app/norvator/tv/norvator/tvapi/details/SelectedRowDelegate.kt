/*
 * Stores the selected DetailsAssetRow and, when the row's key changes, runs the handler that
 * adapter.allRelatedRows maps to that row and then updates the owner.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SelectedRowDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        this.value = value

        val row = value as DetailsAssetRow?
        val oldRow = oldValue as DetailsAssetRow?
        if (oldRow?.key != row?.key) {
            val onSelected = adapter.allRelatedRows[row]
            // A null row or one absent from allRelatedRows skips the handler, though the update
            // still runs.
            if (row != null && onSelected != null) {
                onSelected.invoke(row)
            }
            thisRef.update()
        }
    }
}
