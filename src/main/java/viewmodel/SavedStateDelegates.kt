package viewmodel

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Properties kept in a [SavedStateHandle], so their values survive process death.
 */
object SavedStateDelegates {
    /** A string stored under [key]; [default] until one is set. */
    fun stringState(handle: SavedStateHandle, default: String, key: String? = null) =
        object : ReadWriteProperty<Any?, String> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): String =
                handle.get<String>(key ?: property.name) ?: default

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
                handle[key ?: property.name] = value
            }
        }
}
