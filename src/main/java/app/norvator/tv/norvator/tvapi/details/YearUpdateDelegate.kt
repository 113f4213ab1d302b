/*
 * Stores any value written to it and then calls update on the owning object, with no equality or
 * null check.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class YearUpdateDelegate(private var value: Any?) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        this.value = value
        thisRef.update()
    }
}
