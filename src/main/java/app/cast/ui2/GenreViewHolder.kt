/*
 * Fills one recycled row with genre chips built from a list of AssetInfo. The chips are placed in
 * the row's ConstraintLayout and arranged by its Flow helper. Each bind removes the chips from the
 * previous bind before adding one chip per AssetInfo. A chip's text comes from a translated label
 * or title and is set through setClickableQueries under a fixed genres label.
 */
package app.cast.ui2

import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.ui.setClickableQueries
import nl.wellaria.vlaanderen.R
import translation.Translator
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.inflate

/**
 * The translator turns each genre's label or title into display text, and onDemandComponentID is
 * handed to the clickable query.
 */
class GenreViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val onDemandComponentID: String
) : BaseViewHolder<ListItem<List<AssetInfo>>, Any>(parent.inflate(R.layout.cast_flow_item)) {

    private val flowLayout: Flow? = itemView.findViewById<Flow>(R.id.flow_layout)
    private val container = itemView as? ConstraintLayout
    /**
     * Holds the chips added by the last bind so the next bind can remove exactly them.
     */
    private val genreViews = mutableListOf<TextView>()

    override fun bind(itemData: ListItem<List<AssetInfo>>, callback: Any?, payloads: List<Bundle>?) {
        val listItemData = itemData.data

        // Chips are removed from both the Flow and the container, so rebinding with fewer genres
        // leaves no stale chips.
        for (oldView in genreViews) {
            flowLayout?.removeView(oldView)
            container?.removeView(oldView)
        }
        genreViews.clear()

        for (item in listItemData) {
            val view = createGenreView(item)
            container?.addView(view)
            flowLayout?.addView(view)
            genreViews.add(view)
        }
    }

    /**
     * The label is used when present, otherwise the title. If both are null, or the translator
     * returns null, the chip is returned with no text set and bind still adds it.
     */
    private fun createGenreView(assetInfo: AssetInfo): TextView {
        val view = AppCompatTextView(ContextThemeWrapper(context, R.style.RoleItemStyle))
        // The id is taken from the AssetInfo's hash code, so the same value gets the same id on
        // each bind.
        view.id = assetInfo.hashCode()
        view.applyTextStyle(R.style.RoleItemStyle)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        (assetInfo.label ?: assetInfo.title)?.let { info ->
            translator.translate(info)?.let { translated ->
                view.setClickableQueries(
                    "",
                    "sg.ui.details.genres",
                    listOf(translated),
                    "",
                    onDemandComponentID
                )
            }
        }

        return view
    }

    companion object

}
