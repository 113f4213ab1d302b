/*
 * Feeds a list of device entries into a RecyclerView, one row per entry, and gives every row the
 * same delete listener and current device id; the list is replaced through setModel.
 */
package devices

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.ui.imageoverlay.inflateLayout
import nl.wellaria.vlaanderen.R

class DeviceListAdapter(private var model: List<DeviceEntry>,
                        private val callback: OnDeviceDeleteListener,
                        private val currentDeviceId: String?): RecyclerView.Adapter<DeviceViewHolder>() {

    override fun getItemCount() = model.size

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(model[position], callback, currentDeviceId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DeviceViewHolder(parent.inflateLayout(R.layout.logged_device_list_single_element))

    /**
     * Only swaps the reference, so the caller must notify the adapter afterwards, as the fragment
     * does with notifyDataSetChanged.
     */
    fun setModel(model: List<DeviceEntry>) {
        this.model = model
    }

    interface OnDeviceDeleteListener {
        fun onDeviceDeleteRequested(device: DeviceEntry)
    }
}
