/*
 * Binds one cast route row: its name, its description, an icon that changes with selection, and a
 * check mark. A row counts as checked when its route id equals the string returned by the
 * listener's getHeaderTitle, so a listener must be present at bind time. Clicking the row passes
 * its entry back to the listener's onDeviceClicked.
 */
package app.cast

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.mediarouter.media.MediaRouter
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.showcase.buildFont
import app.showcase.getColorFromAttr
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class CastDeviceViewHolder(itemView: View) :
    BaseViewHolder<ListItem<CastDeviceEntry<MediaRouter.RouteInfo>>, CastDeviceAdapter.CastDeviceListener>(itemView) {

    private val icon: FontImageView = itemView.findViewById(R.id.icon)!!
    private val title: TextView = itemView.findViewById(R.id.title)!!
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)!!
    private val checkIcon: FontImageView = itemView.findViewById(R.id.check_icon)!!

    override fun bind(
        itemData: ListItem<CastDeviceEntry<MediaRouter.RouteInfo>>,
        callback: CastDeviceAdapter.CastDeviceListener?,
        payloads: List<Bundle>?
    ) {
        title.text = itemData.data.name
        // A null description becomes empty text, and the subtitle stays visible either way.
        val subtitleText = itemData.data.id.getDescription() ?: ""
        subtitle.visibility = View.VISIBLE
        subtitle.text = subtitleText
        // The !! throws if the adapter binds a row without a listener.
        val checked = isChecked(itemData, callback!!)
        bindIcon(icon, checked, ICON_CHROMECAST, ICON_CHROMECAST_CRASH)
        if (checked) {
            checkIcon.drawFontIcon(ICON_SELECTED)
        } else {
            checkIcon.setImageResource(R.drawable.ic_unchecked)
        }
        // Reassigned on every bind, so a recycled view reports the entry it currently shows.
        itemView.setOnClickListener { callback.onDeviceClicked(itemData.data) }
    }

    private fun isChecked(
        itemData: ListItem<CastDeviceEntry<MediaRouter.RouteInfo>>,
        callback: CastDeviceAdapter.CastDeviceListener
    ): Boolean = (callback.getHeaderTitle() == itemData.data.id.getId())

    /**
     * Picks the checked or unchecked glyph and tints it with the theme's textColorPrimary, falling
     * back to titleColor.
     */
    private fun bindIcon(
        imageView: ImageView,
        checked: Boolean,
        IconId: String,
        CheckedIconId: String
    ) {
        imageView.setImageDrawable(
            buildFont(
                itemView.context,
                if (checked) CheckedIconId else IconId
            ) {
                color =
                    itemView.context.getColorFromAttr(
                        android.R.attr.textColorPrimary,
                        ContextCompat.getColor(itemView.context, R.color.titleColor)
                    )
            }
        )
    }

    /**
     * Glyph ids passed to buildFont and drawFontIcon.
     */
    companion object {
        const val ICON_CHROMECAST = "e912"
        const val ICON_CHROMECAST_CRASH = "e92b"
        const val ICON_SELECTED = "e91d"
    }
}
