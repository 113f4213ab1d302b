/*
 * Holds the total buffering time text for a DebugUpdateListener property; every write stores the
 * value before calling update() on the owner, even for repeated values.
 */
package app.util3

import app.adapter.item.DebugUpdateListener
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TotalBufferingTimeDelegate(private var value: String?) : ReadWriteProperty<DebugUpdateListener, String?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): String? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: String?) {
        this.value = value
        thisRef.update()
    }

}
