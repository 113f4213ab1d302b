/*
 * Fills the cast popup's device list. setDevices wraps each route entry in a ListItem with view
 * type 0 and redraws the whole list. Each row is bound with the listener held when it binds, so
 * the listener should be set before rows are bound.
 */
package app.cast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.mediarouter.media.MediaRouter
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import androidx.recyclerview.widget.RecyclerView
import nl.wellaria.vlaanderen.R

/** Lists the cast devices of the popup, one row per route. */
class CastDeviceAdapter : RecyclerView.Adapter<CastDeviceViewHolder>() {

    interface CastDeviceListener {
        fun getHeaderTitle(): String
        fun onDeviceClicked(chromecastDevice: CastDeviceEntry<MediaRouter.RouteInfo>)
    }

    private var items: List<ListItem<CastDeviceEntry<MediaRouter.RouteInfo>>> = emptyList()
    private var callback: CastDeviceListener? = null

    fun setCallback(callback: CastDeviceListener?) {
        this.callback = callback
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, even rows whose device did not change;
     * an empty list shows no rows.
     */
    fun setDevices(devices: List<CastDeviceEntry<MediaRouter.RouteInfo>>) {
        items = devices.map { ListItem(0, it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CastDeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cast_device_item, parent, false))

    /**
     * Passes the listener as it is now, which may still be null.
     */
    override fun onBindViewHolder(holder: CastDeviceViewHolder, position: Int) {
        holder.bind(items[position], callback)
    }
}
