/*
 * Shows a list of ActionItems in a RecyclerView, inflating one action_button_item row per item.
 * Each holder looks up its icon, progress bar and title once and keeps the item it last bound. A
 * tap on the whole row goes to the ActionClickListener given to the adapter. Icon drawing and
 * progress state are handed to bindActionView.
 */
package app.details.actions

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView.ActionItem
import app.config.FeatureConfig
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R
import app.di3.TranslationService
import tv.norvator.norvator_components.FontImageView

class ActionsAdapter(
    private val translator: TranslationService,
    private val flavorConstants: FeatureConfig,
    private val items: List<ActionItem>,
    private val callback: ActionClickListener,
) : RecyclerView.Adapter<ActionsAdapter.ActionViewHolder>() {

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(
            translator,
            flavorConstants,
            parent.inflate(R.layout.action_button_item),
            callback
        )
    }

    class ActionViewHolder(
        private val translator: TranslationService,
        private val flavorConstants: FeatureConfig,
        itemView: View,
        clickListener: ActionClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout missing any of these ids fail when the holder is created, not
         * later at bind time.
         */
        private val actionIcon = itemView.findViewById<FontImageView>(R.id.action)!!
        private val downloadProgressBar = itemView.findViewById<ProgressBar>(R.id.pb_loading)!!
        private val title = itemView.findViewById<TextView>(R.id.action_title)!!
        /**
         * Null until the first bind, so the safe call in the row listener ignores a click that
         * comes before any item is bound.
         */
        private var action: ActionItem? = null

        init {
            itemView.setOnClickListener {
                action?.let(clickListener::onActionClick)
            }
        }

        fun bind(action: ActionItem) {
            // Overwrites the item's iconSize with the big icon dimension on every bind, so any
            // size set elsewhere is replaced before bindActionView reads it.
            action.iconSize =
                itemView.context.resources.getDimension(R.dimen.iconSizeBig).toInt()
            this.action = action
            title.text = action.label
            actionIcon.bindActionView(translator, flavorConstants, action, downloadProgressBar)
        }
    }

    fun interface ActionClickListener {
        fun onActionClick(action: ActionItem)
    }
}
