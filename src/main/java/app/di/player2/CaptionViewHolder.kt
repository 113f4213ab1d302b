/*
 * Shows a row with a description text and one button, both filled from a CaptionInfoData item. A
 * tap on the button is passed to the CaptionClickListener given at bind time, if there is one.
 */
package app.di.player2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.ui.imageoverlay.inflateLayout
import nl.wellaria.vlaanderen.R

class CaptionViewHolder(parent: ViewGroup) : BaseViewHolder<ListItem<CaptionViewHolder.CaptionInfoData>, CaptionViewHolder.CaptionClickListener?>(parent.inflateLayout(R.layout.caption_settings_item)) {

    companion object CaptionViewHolderCompanion {}

    data class CaptionInfoData(val descriptionTranslation: String, val buttonTranslation: String)

    interface CaptionClickListener {
        fun onClick()
    }

    /**
     * The !! makes construction fail at once if the inflated layout lacks this view.
     */
    private val description: TextView = itemView.findViewById(R.id.caption_info)!!
    private val button: MaterialButton = itemView.findViewById(R.id.caption_button)!!

    override fun bind(itemData: ListItem<CaptionInfoData>, callback: CaptionClickListener?, payloads: List<Bundle>?) {

        itemData.data.let {
            description.setText(it.descriptionTranslation)
            button.setText(it.buttonTranslation)

            // The listener is set again on each bind, replacing the one from the item this
            // recycled holder showed before.
            button.setOnClickListener { v ->
                onButtonClick(callback, v)
            }
        }
    }

    private fun onButtonClick(callback: CaptionViewHolder.CaptionClickListener?, v: View?) {
        callback?.onClick()
    }
}
