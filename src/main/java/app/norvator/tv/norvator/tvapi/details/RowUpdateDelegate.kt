/*
 * Holds one untyped value; each write stores it and then calls update on the owning object, even
 * if the same value is written twice.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class RowUpdateDelegate(private var value: Any?) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(
        thisRef: DebugUpdateListener,
        property: KProperty<*>,
        value: Any?
    ) {
        this.value = value
        thisRef.update()
    }
}
