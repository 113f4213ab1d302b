/*
 * Stores a value and, on each write, sets the adapter's selectedSeason to -1, calls
 * DetailsAdapter.syncSeasonOf and then calls update on the owning object.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.DebugUpdateListener
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AssetResetDelegate(private var value: Any?, private val adapter: DetailsAdapter) : ReadWriteProperty<DebugUpdateListener, Any?> {

    override fun getValue(thisRef: DebugUpdateListener, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: DebugUpdateListener, property: KProperty<*>, value: Any?) {
        this.value = value

        // The value is stored before this cast, so a non-null value that is not a ShortAsset fails
        // only after it has been kept.
        value as ShortAsset?
        adapter.selectedSeason = -1
        DetailsAdapter.syncSeasonOf(adapter)
        thisRef.update()
    }
}
