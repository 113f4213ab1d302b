/*
 * Shows one optional header and text pair in a debug list item, and hides the whole item when no
 * pair is given.
 */
package app.util3

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R

class DebugViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.debug_view_item)) {

    private val header: TextView = itemView.findViewById(R.id.debug_header)!!
    private val debugText: TextView = itemView.findViewById(R.id.debug_text)!!

    fun bind(data: Pair<String, String>?) {
        header.text = data?.first
        debugText.text = data?.second
        // A null pair clears both texts and sets the item to GONE, so it takes no space in the
        // list.
        itemView.visibility = if(data == null) View.GONE else View.VISIBLE
    }
}
