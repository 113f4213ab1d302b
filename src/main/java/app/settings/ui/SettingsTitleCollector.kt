/*
 * Collects a flow and, on each emission whatever its value, looks up the settings fragment's
 * cached views by resource id and overwrites their texts with strings resolved through the
 * fragment's translator. Plain TextViews get setText, while SettingsItemView rows get setTitle.
 * The members row also gets a status summary chosen from shared preferences. All shared state
 * comes from the fragment (view cache, translator, preferences), and every id must resolve to a
 * view of the cast type before an emission arrives.
 */
package app.settings.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.di.ResourceIds
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector
import app.ui.imageoverlay.getBrandColorResId

// Refills the settings screen's labels with translated texts on every emission.
class SettingsTitleCollector<T>(private val fragment: TvApiSettingsFragment) : FlowCollector<T> {
    /**
     * Repeated emissions rewrite the same views, so unchanged inputs leave the screen as it was.
     * Because it updates Android views, the collecting coroutine must run on the main thread.
     */
    override suspend fun emit(value: T) {
        // Reused holder for each translated string in turn. It is nullable because every
        // translateArrayAsync result is assigned to it directly.
        var str: CharSequence?
        val settingsItemView = fragment.findCachedView(ResourceIds.languageItem) as SettingsItemView
        // The spread empty array passes zero format arguments, so this key and each one below is
        // translated with no substitutions.
        str = fragment.translator.translateArrayAsync(("sg.ui.language"), *arrayOfNulls<Any>(0))
        settingsItemView.setTitle(str)
        // Each lookup casts without a check. A missing id or a view of another type throws here
        // and stops every label after it from being updated.
        val textView = fragment.findCachedView(ResourceIds.settingsTitle) as TextView

        str = fragment.translator.translateArrayAsync(("sg.ui.nav.btn.settings"), *arrayOfNulls<Any>(0))
        // On a TextView, a null translation shows as empty text rather than keeping the old label.
        textView.setText(str)
        val textView2 = fragment.findCachedView(ResourceIds.usageHeader) as TextView

        str = fragment.translator.translateArrayAsync(("sg.ui.settings.usage"), *arrayOfNulls<Any>(0))
        textView2.setText(str)

        val companyLabel = fragment.findCachedView(ResourceIds.aboutCompanyLabel) as TextView
        str = fragment.translator.translateArrayAsync("sg.ui.about.company.label", *arrayOfNulls<Any>(0))
        companyLabel.setText(str)

        val textView3 = fragment.findCachedView(ResourceIds.connectedDevicesHeader) as TextView
        // Same key as the connected-devices row further down, so the section header and that row
        // always show identical text.
        str = fragment.translator.translateArrayAsync(("sg.ui.devices.connected.title"), *arrayOfNulls<Any>(0))
        textView3.setText(str)

        val textView4 = fragment.findCachedView(ResourceIds.helpHeader) as TextView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.help"), *arrayOfNulls<Any>(0))
        textView4.setText(str)

        val settingsItemView2 = fragment.findCachedView(ResourceIds.parentalControlItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.account.parentalcontrol"), *arrayOfNulls<Any>(0))
        settingsItemView2.setTitle(str)

        val settingsItemView3 = fragment.findCachedView(ResourceIds.pickAndMixItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.pickandmix.title"), *arrayOfNulls<Any>(0))
        settingsItemView3.setTitle(str)

        // The signed-in label is refreshed on every emission like the rest, whatever the current
        // sign-in state.
        val textView5 = fragment.findCachedView(ResourceIds.loggedInLabel) as TextView
        str = fragment.translator.translateArrayAsync(("sg.ui.signin.logged_in.label"), *arrayOfNulls<Any>(0))
        textView5.setText(str)

        val settingsItemView4 = fragment.findCachedView(ResourceIds.connectedDevicesItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.devices.connected.title"), *arrayOfNulls<Any>(0))
        settingsItemView4.setTitle(str)

        val settingsItemView5 = fragment.findCachedView(ResourceIds.qrPairItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.account.qr.pair"), *arrayOfNulls<Any>(0))
        settingsItemView5.setTitle(str)

        val settingsItemView6 = fragment.findCachedView(ResourceIds.tutorialItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.tutorial"), *arrayOfNulls<Any>(0))
        settingsItemView6.setTitle(str)

        val settingsItemView7 = fragment.findCachedView(ResourceIds.resetTipsItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.reset.tips"), *arrayOfNulls<Any>(0))
        settingsItemView7.setTitle(str)

        val mobileDataItemView = fragment.findCachedView(ResourceIds.mobileDataItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.mobiledata.title"), *arrayOfNulls<Any>(0))
        mobileDataItemView.setTitle(str)

        val settingsItemView8 = fragment.findCachedView(ResourceIds.faqItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.faq"), *arrayOfNulls<Any>(0))
        settingsItemView8.setTitle(str)

        val settingsItemView9 = fragment.findCachedView(ResourceIds.feedbackItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.notification.feedback"), *arrayOfNulls<Any>(0))
        settingsItemView9.setTitle(str)

        val settingsItemView10 = fragment.findCachedView(ResourceIds.termsItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.terms_conditions"), *arrayOfNulls<Any>(0))
        settingsItemView10.setTitle(str)

        val settingsItemView11 = fragment.findCachedView(ResourceIds.privacyPolicyItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.privacy.policy"), *arrayOfNulls<Any>(0))
        settingsItemView11.setTitle(str)

        val settingsItemView12 = fragment.findCachedView(ResourceIds.developerDetailsItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync(("sg.ui.settings.developer_details"), *arrayOfNulls<Any>(0))
        settingsItemView12.setTitle(str)
        // The logout control is handled as a plain TextView, so it gets setText rather than a row
        // title.
        val textView6 = fragment.findCachedView(ResourceIds.logoutButton) as TextView

        str = fragment.translator.translateArrayAsync(("sg.ui.action.logout"), *arrayOfNulls<Any>(0))
        textView6.setText(str)

        val supportItem = fragment.findCachedView(ResourceIds.supportItem) as SettingsItemView

        str = fragment.translator.translateArrayAsync("sg.ui.settings.support", *arrayOfNulls<Any>(0))
        supportItem.setTitle(str)

        val aboutItem = fragment.findCachedView(ResourceIds.aboutItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync("sg.ui.about", *arrayOfNulls<Any>(0))
        aboutItem.setTitle(str)

        val storageItem = fragment.findCachedView(ResourceIds.storageItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync("sg.ui.storage", *arrayOfNulls<Any>(0))
        storageItem.setTitle(str)

        val downloadsItem = fragment.findCachedView(ResourceIds.downloadsItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync("sg.ui.settings.downloads", *arrayOfNulls<Any>(0))
        downloadsItem.setTitle(str)

        // Only the title is set here. The same row's summary line is filled just below.
        val membersItem = fragment.findCachedView(ResourceIds.membersItem) as SettingsItemView
        str = fragment.translator.translateArrayAsync("sg.ui.settings.members", *arrayOfNulls<Any>(0))
        membersItem.setTitle(str)

        // Looks up the same membersItem view again. The earlier call set its title, and this one
        // fills its summary.
        val membersItemStatus = fragment.findCachedView(ResourceIds.membersItem) as SettingsItemView
        // Picks the status key from the preference at emission time. When areMembersEnabled()
        // returns true, the summary shows the translation of sg.ui.status.enabled, otherwise that
        // of sg.ui.status.disabled. A later emission after the preference changes updates the
        // summary.
        fragment.translator.translateArrayAsync(
            if (fragment.sharedPrefs.areMembersEnabled()) "sg.ui.status.enabled" else "sg.ui.status.disabled",
            *arrayOfNulls<Any>(0)
        ).also { membersItemStatus.setSummary(it) }

        // The brand colour is applied only when getBrandColorResId returns a resource id, and a
        // null result leaves the label's current text colour. ContextCompat.getColor turns that id
        // into a colour value using the label's own context.
        val memberManageTextView = (fragment.findCachedView(ResourceIds.manageMembersLabel) as TextView).also { textView ->
            textView.context.getBrandColorResId()?.let { color ->
                textView.setTextColor(ContextCompat.getColor(textView.context, color))
            }
        }
        // The text is set whether or not a brand colour was found, so this label is translated
        // even when its colour stays unchanged.
        str = fragment.translator.translateArrayAsync("sg.ui.member.manage", *arrayOfNulls<Any>(0))
        memberManageTextView.setText(str)

    }

}
