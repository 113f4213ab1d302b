/*
 * Stores a Boolean flag on each write, but calls update on the owning object only when the flag
 * actually changes, for example false to true.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FlagUpdateDelegate(private var value: Any?) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(
        thisRef: DebugUpdateListener,
        property: KProperty<*>,
        value: Any?
    ) {
        val oldValue = this.value
        this.value = value

        // Both the old and new values must be Booleans, so a null on either side fails this cast
        // after the new value has been stored.
        if ((oldValue as Boolean) != (value as Boolean)) {
            thisRef.update()
        }
    }
}
