/*
 * Builds and shows tip bubbles anchored to views. Each public entry point first asks shouldShowTip
 * whether the feature config permits the tip. It then looks up a translated title and description
 * by the same identifier and adds a bubble to a showcase. createShowcase makes a new showcase for
 * the view's activity, addTipToShowcase appends to an existing one, and showTip adds an arrowless
 * bubble and starts it at once.
 */
package app.ui.membericon

import android.app.Activity
import android.view.View
import app.di3.TranslationService as Translator
import app.config.FeatureConfig
import app.showcase.CollectionBadges as Showcase

object TipShowcaseHelper {

    /**
     * The global tips switch overrides everything, and a null identifier passes. Only five
     * identifiers have their own switch, so bookmark, download and any unknown identifier pass
     * whenever tips are enabled.
     */
    private fun shouldShowTip(identifier: String?, config: FeatureConfig): Boolean {
        if (!config.isTipsEnabled) {
            return false
        }
        if (identifier == null) {
            return true
        }
        if ((identifier == "chromecast" && !config.isChromecastTipEnabled)
            || (identifier == "reminder" && !config.isEpgReminderTipEnabled)
            || (identifier == "recordings" && !config.isEpgRecordingTipEnabled)
            || (identifier == "TVGUIDE_FAV" && !config.isTvGuideFavTipEnabled)
            || (identifier == "SETTINGS" && !config.isSettingsTipEnabled)
        ) {
            return false
        }
        return true
    }

    /**
     * Unknown identifiers map to empty text here and in getTipTitle.
     */
    private fun getTipDescription(identifier: String, translator: Translator) = when (identifier) {
        "bookmark" -> translator.translate("sg.ui.tutorial.bookmark")
        "download" -> translator.translate("sg.ui.tutorial.download")
        "recordings" -> translator.translate("sg.ui.tutorial.recordings")
        "reminder" -> translator.translate("sg.ui.tutorial.reminder")
        "TVGUIDE_FAV" -> translator.translate("sg.ui.tip.favourite_channels")
        "chromecast" -> translator.translate("sg.ui.cast.tip.text")
        "SETTINGS" -> translator.translate("sg.ui.tip.settings.desc")
        else -> ""
    }

    private fun getTipTitle(identifier: String, translator: Translator) = when (identifier) {
        "bookmark" -> translator.translate("sg.ui.action.bookmark")
        "download" -> translator.translate("sg.ui.action.download")
        "recordings" -> translator.translate("sg.ui.action.record")
        "reminder" -> translator.translate("sg.ui.action.reminder")
        "TVGUIDE_FAV" -> translator.translate("sg.ui.epg.guide")
        "chromecast" -> translator.translate("sg.ui.cast.tip.title")
        "SETTINGS" -> translator.translate("sg.ui.tip.settings.title")
        else -> ""
    }

    fun createShowcase(identifier: String? = null, translator: Translator, flavorConstantsKt: FeatureConfig, view: View): Showcase {
        // The cast throws ClassCastException if the view's context is not an Activity.
        val showcase = Showcase.create(view.context as Activity)
        return addTipToShowcase(identifier, translator, flavorConstantsKt, view, showcase)
    }

    fun addTipToShowcase(identifier: String? = null, translator: Translator, flavorConstantsKt: FeatureConfig, view: View, showcase: Showcase): Showcase {
        if (shouldShowTip(identifier, flavorConstantsKt)) {
            // A null identifier passes the check but adds no bubble, returning the showcase
            // unchanged.
            identifier?.let {
                showcase.addBubble(view, it, getTipTitle(identifier, translator).orEmpty(), getTipDescription(identifier, translator).orEmpty())
            }
        }
        return showcase
    }

    fun showTip(identifier: String? = null, translator: Translator, flavorConstantsKt: FeatureConfig, view: View, showcase: Showcase?) {
        // When showcase is null, nothing is added or started.
        if (shouldShowTip(identifier, flavorConstantsKt) && identifier != null && showcase != null) {
            showcase.addBubbleNoArrow(view, identifier, getTipTitle(identifier, translator).orEmpty(), getTipDescription(identifier, translator).orEmpty()).start()
        }
    }
}
