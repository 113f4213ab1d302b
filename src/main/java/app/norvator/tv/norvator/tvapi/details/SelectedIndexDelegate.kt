/*
 * Stores a numeric index and, when it changes to a value of zero or more, reports the related row
 * to the adapter's callback and then calls update on the owner.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SelectedIndexDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        this.value = value

        // For example, 2 to 2 or 2 to -1 only stores the value, while 2 to 3 looks up row 3 and
        // updates.
        if ((oldValue as Number).toInt() != (value as Number).toInt() && value.toInt() >= 0) {
            val row: DetailsAssetRow? = DetailsAdapter.getRelatedRowOf(adapter, value.toInt())
            // When no row relates to the index, the callback is skipped but the update still runs.
            row?.let { adapter.callback.onRowSelected(it) }
            thisRef.update()
        }
    }
}
