/*
 * Lets the user pick one of three download qualities (minimum, medium or maximum) or clear a saved
 * choice. The result is stored in UserPreferences and reported through a QualitySelectionListener.
 * bindQualityPicker is the entry point: it either hands back a remembered quality at once, or
 * fills in labels, checkmarks, click handlers and visibility, after which each quality row click
 * goes through confirmQuality. Bitrates come from the stored bitrate list when it holds exactly
 * three entries, otherwise from the default constants. Two switches share the layout: one mirrors
 * the remember-quality flag, the other is the inverse of the cellular-blocked flag.
 */
package app.norvator.tv.norvator.tvapi.details.view

import app.actions.AnalyticsTracker
import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.download.DownloadQuality
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import app.prefs2.UserPreferences
import app.di3.TranslationService
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl

class DownloadQualityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * The stored bitrate list is used only when it has exactly this many entries, one per
         * quality tier; any other size falls back to the DEFAULT_* values.
         */
        private const val BITRATE_LIST_SIZE = 3

        /**
         * Default minimum bitrate used as fallback when bitrate list is unavailable or incomplete
         */
        private const val DEFAULT_MINIMUM_BITRATE = 1200000

        /**
         * Default medium bitrate used as fallback when bitrate list is unavailable or incomplete
         */
        private const val DEFAULT_MEDIUM_BITRATE = 1800000

        /**
         * Default maximum bitrate used as fallback when bitrate list is unavailable or incomplete
         */
        private const val DEFAULT_MAXIMUM_BITRATE = 2400000
    }

    /**
     * Lookups are cached per view id for the lifetime of this view, so the layout inflated in init
     * must not be replaced afterwards.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Throws a NullPointerException on the first lookup of an id that the inflated layout does not
     * contain.
     */
    private fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById<View>(id)!! }

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var sharedPrefs: UserPreferences

    @Inject
    lateinit var connectivityManager: ConnectivityManager

    /**
     * Receives either the confirmed quality or, when a download is refused on a mobile connection,
     * the refused quality together with a DownloadState.
     */
    interface QualitySelectionListener {
        fun onQualitySelected(shortAsset: ShortAsset?, qualitySelection: DownloadQuality)
        fun onQualityError(shortAsset: ShortAsset?, qualitySelection: DownloadQuality?, state: DownloadState)
    }

    private val analytics: AnalyticsTracker
        get() = AppComponentHolder.getApiComponent()

    /**
     * Remember-quality switch taken from the dont_ask_checkbox container in bindQualityPicker;
     * while it is null, confirmQuality clears the stored type and leaves the remember flag
     * unchanged.
     */
    private var dontAskSwitch: SwitchCompat? = null

    /**
     * Inflation must come before any findCachedView call, and injection fills the lateinit fields
     * that the other methods read.
     */
    init {
        inflate(context, R.layout.download_quality_choice_layout, this)
        ExApplication.appComponent().inject(this)
    }

    /**
     * Shared by the three quality click handlers. On a blocked mobile connection it shows the
     * cellular dialog and reports WIFI_ONLY_ERROR without touching preferences; otherwise it
     * stores the choice, notifies the listener and tracks the change.
     */
    private fun confirmQuality(
        qualitySelection: DownloadQuality,
        pageId: String,
        shortAsset: ShortAsset?,
        callback: QualitySelectionListener
    ) {
        if (isDownloadBlockedOnMobile()) {
            openNetworkSettings()
            callback.onQualityError(
                shortAsset = shortAsset,
                qualitySelection = qualitySelection,
                state = DownloadState.WIFI_ONLY_ERROR
            )
        } else {
            // Null when the remember switch was not found, otherwise its checked state.
            val isDontStore = dontAskSwitch?.isChecked
            // The quality type is kept only while the remember switch is on; with the switch off
            // or missing, the stored type is cleared.
            sharedPrefs.setQualityType(if (isDontStore == true) qualitySelection.type else null)
            // Example: a stored remember flag of false and a checked switch give false here, so
            // the flag is written as true and the toggle is tracked; when the values match, both
            // steps are skipped.
            val isDontAsk = sharedPrefs.isRememberQuality() == isDontStore
            if (!isDontAsk && isDontStore != null) {
                sharedPrefs.setRememberQuality(isDontStore)
                analytics.trackNotificationsToggle(isDontStore)
            }
            callback.onQualitySelected(shortAsset, qualitySelection)
            analytics.trackQualityChanged(pageId, qualitySelection.type)
        }
    }

    /**
     * Wires the cellular_checkbox switch, which is a different view from the dontAskSwitch field:
     * checked means cellular downloads are allowed, the inverse of isCellularBlocked.
     */
    private fun setupDontAskSwitch() {
        val container = findCachedView(R.id.cellular_checkbox)
        val dontAskSwitch = container.findViewById<SwitchCompat>(R.id.control_switch)!!
        dontAskSwitch.isChecked = !sharedPrefs.isCellularBlocked()
        dontAskSwitch.setOnCheckedChangeListener(::onDontAskChanged)
    }

    /**
     * Stores the inverse of the switch state, so turning the switch on unblocks cellular
     * downloads.
     */
    private fun onDontAskChanged(view: CompoundButton, isDontAsk: Boolean) {
        sharedPrefs.setCellularBlocked(!isDontAsk)
    }

    /**
     * Fills every title and description from translation keys; each referenced child view must
     * exist, or the !! throws.
     */
    private fun applyLabels() {
        findCachedView(R.id.ll_minimum_quality).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.quality.minimum"))
        findCachedView(R.id.ll_medium_quality).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.quality.medium"))
        findCachedView(R.id.ll_max_quality).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.quality.maximum"))
        findCachedView(R.id.ll_dont_ask).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.quality.repeat_question"))
        findCachedView(R.id.ll_minimum_quality).findViewById<TextView>(R.id.desc)!!
            .setText(translator.translate("sg.ui.download.quality.minimum.desc"))
        findCachedView(R.id.ll_medium_quality).findViewById<TextView>(R.id.desc)!!
            .setText(translator.translate("sg.ui.download.quality.medium.desc"))
        findCachedView(R.id.ll_max_quality).findViewById<TextView>(R.id.desc)!!
            .setText(translator.translate("sg.ui.download.quality.maximum.desc"))
        findCachedView(R.id.ll_dont_ask).findViewById<TextView>(R.id.desc)!!
            .setText(translator.translate("sg.ui.download.quality.repeat_question.desc"))
        findCachedView(R.id.dont_ask_checkbox).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.quality.remember"))
        findCachedView(R.id.cellular_checkbox).findViewById<TextView>(R.id.title)!!
            .setText(translator.translate("sg.ui.download.cellular.not_allowed"))
        (findCachedView(R.id.tv_quality_desc) as TextView)
            .setText(translator.translate("sg.ui.download.quality.desc"))
    }

    private fun openNetworkSettings() {
        DataAccessImpl.showCellularDownloadDialog(context)
    }

    private fun onMinimumClicked(
        bitrateList: List<Int>?, pageId: String, shortAsset: ShortAsset?, callback: QualitySelectionListener, view: View
    ) {
        // Index 0 of the ascending sorted list is the lowest bitrate; a null list (wrong size)
        // falls back to DEFAULT_MINIMUM_BITRATE.
        val minimumBitrate = bitrateList?.get(0) ?: DEFAULT_MINIMUM_BITRATE
        val minimumSelection = DownloadQuality.MinimumQuality(minimumBitrate)
        confirmQuality(minimumSelection, pageId, shortAsset, callback)
    }

    private fun onMediumClicked(
        bitrateList: List<Int>?, pageId: String, shortAsset: ShortAsset?, callback: QualitySelectionListener, view: View
    ) {
        // Index 1 is the middle of the three sorted bitrates.
        val mediumBitrate = bitrateList?.get(1) ?: DEFAULT_MEDIUM_BITRATE
        val mediumSelection = DownloadQuality.MediumQuality(mediumBitrate)
        confirmQuality(mediumSelection, pageId, shortAsset, callback)
    }

    private fun onMaximumClicked(
        bitrateList: List<Int>?, pageId: String, shortAsset: ShortAsset?, callback: QualitySelectionListener, view: View
    ) {
        // Index 2 is the highest of the three sorted bitrates.
        val maximumBitrate = bitrateList?.get(2) ?: DEFAULT_MAXIMUM_BITRATE
        val maximumSelection = DownloadQuality.MaximumQuality(maximumBitrate)
        confirmQuality(maximumSelection, pageId, shortAsset, callback)
    }

    /**
     * Choosing the ask-again row only moves the checkmark and clears the stored type and remember
     * flag through setQualityCheckbox; no listener is called.
     */
    private fun onRepeatClicked(view: View) {
        setQualityCheckbox(null)
    }

    /**
     * Downloads are refused only when the user blocked cellular downloads and the current
     * connection is classified as MOBILE; any other connection type passes.
     */
    private fun isDownloadBlockedOnMobile(): Boolean {
        return sharedPrefs.isCellularBlocked() && NetworkReceiver.currentConnectionType(connectivityManager) == ConnectionType.MOBILE
    }

    /**
     * Maps the stored type string to a quality carrying its tier bitrate; any other string,
     * including null, yields null, meaning no remembered quality.
     */
    private fun createQualitySelection(bitrateList: List<Int>?, savedQualityType: String?): DownloadQuality? {
        return when (savedQualityType) {
            "minimum" -> DownloadQuality.MinimumQuality(
                bitrateList?.get(0) ?: DEFAULT_MINIMUM_BITRATE
            )
            "maximum" -> DownloadQuality.MaximumQuality(
                bitrateList?.get(2) ?: DEFAULT_MAXIMUM_BITRATE
            )
            "medium" -> DownloadQuality.MediumQuality(
                bitrateList?.get(1) ?: DEFAULT_MEDIUM_BITRATE
            )
            else -> null
        }
    }

    /**
     * Returns false when a remembered quality went straight to the callback, so the picker need
     * not be shown, and true when the picker was filled in and waits for a click. isFromSettings
     * decides which rows appear: the ask-again row and the cellular switch in settings, the
     * remember switch and the cellular notice otherwise.
     */
    fun bindQualityPicker(
        pageId: String,
        shortAsset: ShortAsset? = null,
        isFromSettings: Boolean = false,
        callback: QualitySelectionListener
    ): Boolean {
        // Sorting maps indexes to tiers whatever the stored order. Example: stored [2400000,
        // 900000, 1500000] becomes [900000, 1500000, 2400000], so medium uses 1500000; a two-entry
        // list becomes null and every tier uses its default.
        val bitrateList = sharedPrefs.getBitrateList().sorted().takeIf { it.size == BITRATE_LIST_SIZE }
        val savedQualityType = sharedPrefs.getQualityType()
        val qualitySelection = createQualitySelection(bitrateList, savedQualityType)
        // The shortcut needs all four conditions: a concrete asset, not opened from settings, the
        // remember flag on and a recognised stored type.
        if (shortAsset != null && !isFromSettings && sharedPrefs.isRememberQuality() && qualitySelection != null) {
            callback.onQualitySelected(shortAsset, qualitySelection)
            return false
        } else {
            // This also writes preferences: the type is stored again, and the remember flag
            // becomes true exactly when a stored quality was recognised.
            setQualityCheckbox(qualitySelection)
            analytics.trackPageViewed(pageId)
            applyLabels()
            findCachedView(R.id.ll_minimum_quality).setOnClickListener {
                onMinimumClicked(bitrateList, pageId, shortAsset, callback, it)
            }
            findCachedView(R.id.ll_medium_quality).setOnClickListener {
                onMediumClicked(bitrateList, pageId, shortAsset, callback, it)
            }
            findCachedView(R.id.ll_max_quality).setOnClickListener {
                onMaximumClicked(bitrateList, pageId, shortAsset, callback, it)
            }
            findCachedView(R.id.ll_dont_ask).setOnClickListener(::onRepeatClicked)
            (findCachedView(R.id.tv_cellular_osd_desc) as TextView).apply {
                setText(translator.translate("sg.ui.download.cellular.osd.desc"))
                // The cellular notice appears only outside settings and only while a download
                // would currently be refused.
                visibility = if (!isFromSettings && isDownloadBlockedOnMobile()) VISIBLE else GONE
            }
            findCachedView(R.id.ll_dont_ask).visibility = if (isFromSettings) VISIBLE else GONE
            findCachedView(R.id.cellular_checkbox).apply {
                visibility = if (isFromSettings) VISIBLE else GONE
            }
            findCachedView(R.id.dont_ask_devider).visibility = if (isFromSettings) VISIBLE else GONE
            findCachedView(R.id.dont_ask_checkbox).apply {
                // The remember switch starts from the flag as just rewritten by setQualityCheckbox
                // above.
                dontAskSwitch = findViewById<SwitchCompat>(R.id.control_switch)
                dontAskSwitch?.isChecked = sharedPrefs.isRememberQuality()
                visibility = if (isFromSettings) GONE else VISIBLE
            }
        }
        // Reached only on the picker path, because the shortcut returns earlier.
        setupDontAskSwitch()
        return true
    }

    /**
     * Moves the single checkmark to the row matching the selection's subtype, or to the ask-again
     * row for null. It then stores the type and a remember flag that is true for any non-null
     * selection.
     */
    fun setQualityCheckbox(qualitySelection: DownloadQuality?) {
        findCachedView(R.id.ll_minimum_quality).findViewById<View>(R.id.checked_icon)!!.visibility =
            if (qualitySelection is DownloadQuality.MinimumQuality) VISIBLE else INVISIBLE
        findCachedView(R.id.ll_medium_quality).findViewById<View>(R.id.checked_icon)!!.visibility =
            if (qualitySelection is DownloadQuality.MediumQuality) VISIBLE else INVISIBLE
        findCachedView(R.id.ll_max_quality).findViewById<View>(R.id.checked_icon)!!.visibility =
            if (qualitySelection is DownloadQuality.MaximumQuality) VISIBLE else INVISIBLE
        findCachedView(R.id.ll_dont_ask).findViewById<View>(R.id.checked_icon)!!.visibility =
            if (qualitySelection == null) VISIBLE else INVISIBLE

        sharedPrefs.setQualityType(qualitySelection?.type)
        sharedPrefs.setRememberQuality(qualitySelection != null)
    }
}
