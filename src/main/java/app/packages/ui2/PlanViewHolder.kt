/*
 * Renders the details row for the checked plan: package description, plan header, auto-renew
 * label, plan description, purchase button and a terms/privacy line. Each text is picked for
 * langCode through firstForLanguage, and every click goes out through the PlanActions callback
 * passed to bind. The terms/privacy line is built from ClickableSpans, each tagged with a LinkType
 * that tells the callback which link was tapped.
 */
package app.packages.ui2

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.auth.xml.firstForLanguage
import app.di3.Translator
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.ui.appendSpan
import app.ui.imageoverlay.inflate
import app.util2.DateTimeUtils
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R

class PlanViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val langCode: String,
    private val shouldShowTerms : Boolean,
    private val shouldShowPrivacy: Boolean,

    ) : BaseViewHolder<ListItem<PackageDetailsModel>, PlanViewHolder.PlanActions>(
    parent.inflate(R.layout.package_details_item)
) {
    interface PlanActions {
        fun onDetailsClick(selectedPlan: ServicePlan)
        fun onPurchaseClick(selectedPlan: ServicePlan)
        fun onLinkClick(purchaseUrl: LinkType)
    }

    /**
     * The !! makes a layout lacking any of these views fail when the holder is created rather than
     * during bind.
     */
    private val titleWithService: TextView = itemView.findViewById<TextView>(R.id.package_service_title)!!
    private val autorenew: TextView = itemView.findViewById<TextView>(R.id.autorenew_label)!!
    private val shortDesc: TextView = itemView.findViewById<TextView>(R.id.short_desc)!!
    private val fullDesc: TextView = itemView.findViewById<TextView>(R.id.full_desc)!!
    private val actionButton: MaterialButton = itemView.findViewById<MaterialButton>(R.id.action_button)!!

    override fun bind(
        itemData: ListItem<PackageDetailsModel>,
        callback: PlanActions?,
        payloads: List<Bundle>?
    ) {
        // Throws IllegalArgumentException when no callback is given, since every click handler
        // below relies on it.
        requireNotNull(callback)
        val selectedPlan = itemData.data.selectedPlan
        val packageData = itemData.data.packageData

        shortDesc.text =
            packageData.serviceDescription?.firstForLanguage(lang = langCode)?.text
        // OR-ing the flag keeps the other paint flags and changes nothing when the row is bound
        // again.
        shortDesc.paintFlags = shortDesc.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        // With no selected plan the listener is still set but does nothing.
        shortDesc.setOnClickListener { selectedPlan?.let { plan -> callback.onDetailsClick(plan) } }

        titleWithService.text = selectedPlan?.header?.firstForLanguage(lang = langCode)?.text

        autorenew.isVisible = selectedPlan?.isAutoRenew == true
        autorenew.text = translator.translate("sg.ui.inapppurchase.autorenew")

        val shortDescription =
            selectedPlan?.shortDescription?.firstForLanguage(lang = langCode)?.text
        fullDesc.text = shortDescription?.let { DateTimeUtils.fromHtml2(it) }

        val actionText =
            selectedPlan?.actionLabel?.firstForLanguage(lang = langCode)?.text
        // Hides the button when the plan has no label for langCode or the label is blank, e.g. "
        // ".
        actionButton.isVisible = !actionText.isNullOrBlank()
        actionButton.text = actionText

        actionButton.setOnClickListener { selectedPlan?.let { plan -> callback.onPurchaseClick(plan) } }

        itemView.findViewById<TextView>(R.id.terms_privacy)!!.apply {
            isVisible = shouldShowTerms || shouldShowPrivacy
            // LinkMovementMethod is what routes taps on the text to the spans' onClick.
            movementMethod = LinkMovementMethod()
            text = buildTermsText(callback)
        }
    }

    private fun SpannableStringBuilder.appendLink(
        callback: PlanActions,
        purchaseUrl: LinkType
    ): SpannableStringBuilder = apply {
        // The label is the translation of the link type's key; SPAN_INCLUSIVE_EXCLUSIVE means text
        // inserted right after the label falls outside the span.
        appendSpan(
            translator.translateFormatted(purchaseUrl.key),
            PurchaseLinkSpan(callback, purchaseUrl),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    private fun buildTermsText(callback: PlanActions): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            if (shouldShowTerms) appendLink(callback, LinkType.TERMS)
            // With both flags true the text reads terms label, " | ", privacy label; with one flag
            // only that label appears and no separator.
            if (shouldShowTerms && shouldShowPrivacy) append(" | ")
            if (shouldShowPrivacy) appendLink(callback, LinkType.PRIVACY)
        }
    }

    private class PurchaseLinkSpan(
        private val callback: PlanActions,
        private val purchaseUrl: LinkType
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            callback.onLinkClick(purchaseUrl)
        }

        /**
         * Left empty so the link is drawn with the TextView's own paint, without the default link
         * colour and underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            // keeps the link text without the default link styling
        }

    }

    enum class LinkType(val key: String) {
        TERMS("sg.ui.inapppurchase.terms"),
        PRIVACY("sg.ui.inapppurchase.privacy")
    }

    companion object
}
