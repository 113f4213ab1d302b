/*
 * Displays a detailed consent row's text and status and forwards taps to the callback. The click
 * listener is set once at construction and reads the row from the item view's tag, which bind
 * replaces on every rebind, so a recycled holder always reports its current row.
 */
package evnevan

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.ConsentRow
import app.ui.imageoverlay.inflate
import com.appsflyer.R.id as AppsFlyerIds
import nl.wellaria.vlaanderen.R

class GdprDetailedRowViewHolder(parent: ViewGroup, private val callback: GdprCallback) : RecyclerView.ViewHolder(parent.inflate(R.layout.row_gdpr_overview_detailed_row)) {

    private val textView: TextView = itemView.findViewById(AppsFlyerIds.text)!!
    private val status: TextView = itemView.findViewById(R.id.status)!!

    init {
        itemView.setOnClickListener { onItemClick(it) }
    }

    private fun onItemClick(view: View) {
        // Before the first bind the tag is not a row, so the tap is ignored.
        val row = view.tag as? ConsentRow.DetailedRow ?: return
        callback.onConsentSelected(row.consentId)
    }

    fun bind(detailedRow: ConsentRow.DetailedRow) = with(itemView) {
        tag = detailedRow
        textView.text = detailedRow.text
        status.text = detailedRow.status
    }
}
