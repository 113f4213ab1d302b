/*
 * Holds the source load time text for a DebugUpdateListener property; setting it records the value
 * and then calls the owner's update() so the new value is visible.
 */
package app.util3

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SourceLoadTimeDelegate(private var value: String?) : ReadWriteProperty<DebugUpdateListener, String?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): String? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: String?) {
        this.value = value
        thisRef.update()
    }

}
