/*
 * Displays an info consent row's text in the subtitle view, shortened through shortenedText with a
 * flag for whether the context is a tablet.
 */
package evnevan

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.ConsentRow
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.ui.imageoverlay.inflate
import app.ui.membericon.DateLabelFormatter
import nl.wellaria.vlaanderen.R

class GdprInfoViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.row_gdpr_overview_info_row)) {

    private val textView: TextView = itemView.findViewById(R.id.subtitle)!!

    fun bind(info: ConsentRow.Info) {
        // isTablet is resolved inside DateLabelFormatter's scope, which with brings in for this
        // single call.
        textView.text = info.text.shortenedText(with(DateLabelFormatter) { textView.context.isTablet() })
    }
}
