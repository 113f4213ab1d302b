/*
 * Holds the play request time text for a DebugUpdateListener property; assigning it stores the
 * value first and then calls update() on the owner object.
 */
package app.util3

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PlayRequestTimeDelegate(private var value: String?) : ReadWriteProperty<DebugUpdateListener, String?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): String? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: String?) {
        this.value = value
        thisRef.update()
    }

}
