/*
 * Shows one service plan as a selectable row. The title comes from the duration text for langCode,
 * and the price comes from a string resource. The check icon follows isChecked. Only the current
 * plan shows its tag and expiry date. A click passes the plan to PlanSelectListener, and the click
 * listener needs a non-null callback.
 */
package app.packages.ui2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.auth.xml.firstForLanguage
import app.di3.Translator
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.packages.ServicePlanModel
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.ui.imageoverlay.inflate
import app.ui.imageoverlay.setTextOrHide
import app.util2.DateTimeUtils
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class PackagePlanViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val locale: Locale,
    private val langCode: String
) : BaseViewHolder<ListItem<ServicePlanModel>, PackagePlanViewHolder.PlanSelectListener>(
    parent.inflate(R.layout.package_plan_item)
) {

    private val title: TextView = itemView.findViewById<TextView>(com.appsflyer.R.id.title)!!
    private val subtitle: TextView = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val price: TextView = itemView.findViewById<TextView>(R.id.price)!!
    private val tag: TextView = itemView.findViewById<TextView>(R.id.tag)!!
    private val checkIcon: FontImageView = itemView.findViewById<FontImageView>(R.id.check_icon)!!

    override fun bind(itemData: ListItem<ServicePlanModel>, callback: PlanSelectListener?, payloads: List<Bundle>?) {
        // For a plan that is not current, setLabel receives null.
        val currentPlan = itemData.data.plan.takeIf { it.current == true }
        tag.setLabel(currentPlan?.tag)
        // Checked rows draw a font glyph, and unchecked rows use a drawable.
        if (itemData.data.isChecked) {
            checkIcon.drawFontIcon("e91d")
        } else {
            checkIcon.setImageResource(R.drawable.ic_unchecked)
        }

        title.text = itemData.data.plan.duration?.firstForLanguage(langCode)?.text
        // When the plan has no price, the text becomes null instead of a formatted string.
        price.text = itemData.data.plan.price?.let { context.getString(R.string.vod_movie_price, it) }

        // Only the currently subscribed plan shows its expiry date
        val subscribedPlan = itemData.data.plan.takeIf { it.current == true }
        subtitle.setTextOrHide(subscribedPlan?.expiryDate?.let { formatExpiry(it) })

        // The listener is replaced on each bind, so a click reports the plan from the latest bind.
        itemView.setOnClickListener { onPlanClicked(callback!!, itemData.data.plan, itemView) }
    }

    private fun onPlanClicked(callback: PlanSelectListener, data: ServicePlan, view: View) {
        callback.onPlanSelected(data)
    }

    // The expiry date is given in seconds
    private fun formatExpiry(date: Long): String {
        // Seconds become milliseconds before a Date is built, so 86,400 becomes 86,400,000. The
        // date is formatted with the locale's numeric pattern and then inserted into the
        // translated expiry template.
        val expiryDate = Date(TimeUnit.SECONDS.toMillis(date)).let {
            DateTimeUtils.formatDate(it, locale, DateTimeUtils.getNumericDateFormat(locale))
        }
        return translator.translateFormatted("sg.ui.inapppurchase.expiry", expiryDate)
    }

    /**
     * Implemented by the screen that owns the list, and called once per row click.
     */
    interface PlanSelectListener {
        fun onPlanSelected(plan: ServicePlan)
    }

    companion object
}
