/*
 * Fills one recycled row with the names of a CreditData as separate text views. The views are
 * added to the row's ConstraintLayout and to its Flow helper, which arranges them. Every bind
 * first removes the views the previous bind added and then creates one view per name. Clickable
 * credits get their text through setClickableQueries, and the rest show the plain name.
 */
package app.cast.ui2

import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.model.tvapi.CreditData
import app.ui.setClickableQueries
import nl.wellaria.vlaanderen.R
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.inflate

class CreditViewHolder(parent: ViewGroup, private val onDemandComponentID: String) :
    BaseViewHolder<ListItem<CreditData>, Any>(parent.inflate(R.layout.cast_flow_item)) {

    private val flowLayout: Flow? = itemView.findViewById<Flow>(R.id.flow_layout)
    private val container = itemView as? ConstraintLayout
    /**
     * Only the views this holder created are tracked, so a rebind removes exactly those and leaves
     * the layout's own children in place.
     */
    private val addedViews = mutableListOf<AppCompatTextView>()

    override fun bind(itemData: ListItem<CreditData>, callback: Any?, payloads: List<Bundle>?) {
        val listItemData = itemData.data

        // Views are detached from both the Flow and the container. For example, binding three
        // names and then two leaves two views, not five.
        for (old in addedViews) {
            flowLayout?.removeView(old)
            container?.removeView(old)
        }
        addedViews.clear()

        for (item in listItemData.items) {
            val view = createCreditView(listItemData, item)
            // Each view joins the parent first and is then referenced by the Flow, which arranges
            // children of that same ConstraintLayout.
            container?.addView(view)
            flowLayout?.addView(view)
            addedViews.add(view)
        }
    }

    private fun createCreditView(creditData: CreditData, item: String): AppCompatTextView {
        val view = AppCompatTextView(ContextThemeWrapper(context, R.style.RoleItemStyle))
        // The id is generated per view, so equal names in one list get distinct ids.
        view.id = View.generateViewId()
        view.applyTextStyle(R.style.RoleItemStyle)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // A clickable credit passes its label and asset id, with the single name wrapped in a
        // one-element list.
        if (creditData.isClickable) {
            view.setClickableQueries(
                "",
                creditData.label,
                listOf(item),
                creditData.assetId,
                onDemandComponentID
            )
        } else {
            view.text = item
        }

        return view
    }

    companion object
}
