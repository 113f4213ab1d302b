/*
 * Shows a fixed list of languages as rows, each with a flag image and a name, and draws the chosen
 * language as selected and in bold. The adapter makes one view holder per visible row. Each holder
 * keeps the code of the item it was last bound to, so a tap reports that code to the listener
 * given to the adapter.
 */
package app.translation

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.lang.LanguageItem
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.loadImage
import nl.wellaria.vlaanderen.R

class LanguageAdapter(
        private val items: List<LanguageItem>,
        private val clickListener: LanguageAdapter.LanguageClickListener) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(
                itemView = parent.inflateLayout(R.layout.choose_lang_item),
                listener = clickListener)
    }

    class LanguageViewHolder(itemView: View, listener: LanguageClickListener) : RecyclerView.ViewHolder(itemView) {
        private val flagIcon: ImageView = itemView.findViewById(R.id.icon)!!
        private val title: TextView = itemView.findViewById(R.id.title)!!
        /**
         * Overwritten on every bind because holders are reused for other positions, so a tap
         * always reports the row's current item.
         */
        private var langCode: String = ""
        private val textColor: ColorStateList? = ContextCompat.getColorStateList(itemView.context, R.color.selectable_text_color)

        init {
            // The listener is attached once per holder, not once per bind, so it has to read
            // langCode when the tap happens instead of capturing an item.
            itemView.setOnClickListener { listener.onLanguageClick(langCode) }
        }

        fun bind(item: LanguageItem) {
            langCode = item.code
            title.text = item.name
            // The selected state drives the selectable_text_color state list, so the chosen row
            // gets its selected colour as well as the bold style.
            title.isSelected = item.isChosen
            val textStyle = if (item.isChosen) {
                R.style.TextAppearance_Norvator_Body1_Bold
            } else {
                R.style.TextAppearance_Norvator_Body1
            }
            title.applyTextStyle(textStyle)
            // The state-list colour is set after the style so it overrides any colour the style
            // carries.
            title.setTextColor(textColor)
            flagIcon.loadImage({ item.countryFlagUrl })
        }
    }

    fun interface LanguageClickListener {
        fun onLanguageClick(langCode: String)
    }
}
