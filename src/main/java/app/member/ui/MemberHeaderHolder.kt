/*
 * Holds the section header row of the member list. Its view is a text view built in code with the
 * membersHeader style, and binding sets the text to the item's data.
 */
package app.member.ui

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import nl.wellaria.vlaanderen.R

class MemberHeaderHolder(itemView: View) : BaseViewHolder<ListItem<String>, MemberAdapter.Callback>(itemView) {

    /**
     * This cast holds because create always uses an AppCompatTextView as the item view.
     */
    override fun bind(itemData: ListItem<String>, callback: MemberAdapter.Callback?, payloads: List<Bundle>?) = with(itemData) {
        (itemView as TextView).text = data
    }

    companion object Factory {
        fun create(parent: ViewGroup): MemberHeaderHolder {
            return MemberHeaderHolder(
                AppCompatTextView(ContextThemeWrapper(parent.context, R.style.membersHeader)).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = parent.context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
                        // The bottom margin copies the top one, so both equal spaceDouble.
                        bottomMargin = topMargin
                    }
                }
            )
        }
    }
}
