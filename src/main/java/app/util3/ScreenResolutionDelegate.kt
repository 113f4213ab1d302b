/*
 * Holds the screen resolution text for a DebugUpdateListener property; each assignment stores the
 * value and then calls update() on the owner that declared the property.
 */
package app.util3

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ScreenResolutionDelegate(private var value: String?) : ReadWriteProperty<DebugUpdateListener, String?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): String? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: String?) {
        this.value = value
        thisRef.update()
    }

}
