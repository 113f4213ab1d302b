/*
 * Stores a list and, when a non-empty list is written, selects its first element as the adapter's
 * row if no row is selected yet, then calls update on the owner.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FirstRowDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        this.value = value
        // An empty list is still stored, but it changes no selection and triggers no update.
        if ((value as List<*>).isNotEmpty()) {
            // An existing selection is kept even if it is not in the new list.
            if (adapter.selectedRow == null) {
                adapter.selectedRow = value.firstOrNull() as DetailsAssetRow?
            }
            thisRef.update()
        }
    }
}
