/*
 * Fills one device row with the name, an icon chosen by device type, a last-activity time and a
 * delete control. The date formatters and the reference time sit in the companion and are shared
 * by all rows, and a delete tap goes straight to the listener passed into bind.
 */
package devices

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceType
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.util2.DateTimeUtils.isIn
import devices.DeviceListAdapter.OnDeviceDeleteListener
import app.ui.imageoverlay.setTextOrHide
import nl.wellaria.vlaanderen.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import tv.norvator.norvator_components.FontImageView

class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(deviceEntry: DeviceEntry, callback: OnDeviceDeleteListener, currentDeviceId: String?) {
        itemView.findViewById<TextView>(R.id.title)!!.text = deviceEntry.name
        itemView.findViewById<ImageView>(R.id.device_icon)!!.setImageResource(getIconRes(deviceEntry))
        // A missing lastActivity becomes 0, which the when below treats as no activity and turns
        // into empty subtitle text.
        val lastActivity = if (deviceEntry.lastActivity != null) timeInMillis(deviceEntry.lastActivity!!) else 0L
        // The year is only shown for activity outside the current year
        val lastActivityText = when {
            lastActivity == 0L -> ""
            // The comparison uses now, which is fixed once when the companion is initialised
            // rather than at each bind.
            DateTime(lastActivity).year() == now.year() -> lastUsedDateFormat.print(lastActivity)
            else -> lastUsedDateFormatYear.print(lastActivity)
        }
        itemView.findViewById<TextView>(R.id.subtitle)!!.setTextOrHide(lastActivityText)
        // The device currently in use cannot be removed from here
        itemView.findViewById<FontImageView>(R.id.trash_icon)!!.apply {
            visibility = if (deviceEntry.removable && (deviceEntry.id != currentDeviceId)) View.VISIBLE else View.GONE
        }
        // Each bind sets a new listener, so a recycled row reports the entry it currently shows.
        itemView.findViewById<FontImageView>(R.id.trash_icon)!!.setOnClickListener { v: View -> notifyDeleteClick(callback, deviceEntry, v) }
    }

    companion object {
        private val lastUsedDateFormatYear = DateTimeFormat.forPattern("dd MMM YYYY HH:mm")
        private val lastUsedDateFormat = DateTimeFormat.forPattern("dd MMM HH:mm")
        private val now= DateTime.now()
        private fun notifyDeleteClick(callback: OnDeviceDeleteListener, deviceEntry: DeviceEntry, v: View) {
            callback.onDeviceDeleteRequested(deviceEntry)
        }

        /**
         * Phones and tablets of either platform get their own drawable, and every other device
         * type falls back to the generic device icon.
         */
        private fun getIconRes(entry: DeviceEntry) = when {
            isIn(entry.deviceType, DeviceType.AndroidPhone, DeviceType.iPhone) -> R.drawable.ic_cellphone_black
            isIn(entry.deviceType, DeviceType.AndroidTablet, DeviceType.iPad) -> R.drawable.ic_tablet_black
            else -> R.drawable.ic_devices
        }
    }
}
