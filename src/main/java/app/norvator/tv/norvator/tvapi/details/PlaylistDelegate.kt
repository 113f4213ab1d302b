/*
 * Stores the current asset info, assigns its playlist to the adapter and then calls update on the
 * owner, so adapter.playlist is set again on every write.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PlaylistDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        this.value = value

        // A null info, or a null playlist inside it, leaves adapter.playlist null rather than
        // failing.
        adapter.playlist = (value as CurrentAssetInfo?)?.playlist
        thisRef.update()
    }
}
