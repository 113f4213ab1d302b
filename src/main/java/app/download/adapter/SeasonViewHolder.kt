/*
 * Shows a season header row whose text is the translated season label for the row's season number.
 */
package app.download.adapter

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.di3.TranslationService
import app.ui.imageoverlay.inflateLayout
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import app.ui.viewScope

internal class SeasonViewHolder(parent: ViewGroup, private val translator: TranslationService) : BaseViewHolder<ListItem<Int>, DownloadsAdapter.Listener>(parent.inflateLayout(
    R.layout.season_item)) {

    private val seasonIndicator = itemView.findViewById<TextView>(R.id.season_indicator)!!

    override fun bind(itemData: ListItem<Int>, callback: DownloadsAdapter.Listener?, payloads: List<Bundle>?) {
        // The translation is awaited in a coroutine scoped to the item view, so the text is set
        // once it arrives.
        viewScope(itemView).launch {
            // A season of 0 or lower shows empty text.
            seasonIndicator.text = itemData.data.takeIf { it > 0 }?.let {
                translator.translateArrayAsync("sg.ui.season.subst", arrayOf<Any>(it))
            }.orEmpty()
        }
    }

    companion object
}
