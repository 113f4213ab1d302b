/*
 * Shows player error data as a dialog and forwards the user's choices to an ErrorCallback.
 * showError skips data with a blank label, logs a page error, then picks the upsell dialog when
 * upsellParams exist and the message dialog otherwise. Both dialogs call onErrorShown first; each
 * button then ends in onClose, onBack, onRedirect or onNoRedirect.
 */
package app.player

import android.app.Activity
import androidx.fragment.app.Fragment
import app.actions.AnalyticsTracker
import app.di3.TranslationService
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.util.getScreenName
import app.util.isLandscape

class OsdErrorPresenter(
    private val activity: Activity,
    private val translator: TranslationService,
    private val callback: ErrorCallback
) {

    /**
     * Implemented by the host, which decides what closing, going back or redirecting means.
     */
    interface ErrorCallback {
        fun onErrorShown(translatedLabel: String?, errorOSD: OSDData)
        fun onBack()
        fun onClose()
        fun canPurchase(): Boolean
        fun onRedirect(fragment: Fragment)
        fun onNoRedirect()
    }

    private fun showUpsellDialog(errorOSD: OSDData, isLandscape: Boolean) {
        callback.onErrorShown(translator.translate(errorOSD.label), errorOSD)
        // Null image params give a null image, which is still passed to the dialog through
        // urlForViewOrNull.
        val image: AssetImage? = errorOSD.upsellParams?.images?.getImageAndPickQuality()
        DataAccessImpl.showOsdDialog(
            ctx = activity,
            title = errorOSD.title?.let { translator.translate(it) },
            subtitle = translator.translateWithErrorCode(errorOSD.label, errorOSD.errorCode.orEmpty(), errorOSD.labelParams),
            primaryButton = if (errorOSD.upsellParams?.isButtonRequired == true) translator.translate("sg.ui.action.getnow") else null,
            secondaryButton = translator.translate("sg.ui.action.close"),
            imageGetter = image::urlForViewOrNull,
            isLandscape = isLandscape,
            primaryButtonListener = createUrlAction(errorOSD.upsellParams?.url),
            closeListener = { callback.onClose() }
        )
    }

    /**
     * The tracker is looked up from AppComponentHolder on every access.
     */
    private val tracker: AnalyticsTracker get() = AppComponentHolder.getApiComponent()

    private fun getErrorMessage(errorOSD: OSDData): String? {
        return translator.translateWithErrorCode(errorOSD.label, errorOSD.errorCode ?: "999", errorOSD.labelParams)
    }

    private fun handleRedirect(errorOSD: OSDData) {
        val targetFragment = errorOSD.fragmentToRedirect
        if (targetFragment != null) {
            callback.onRedirect(targetFragment)
        } else {
            callback.onNoRedirect()
        }
    }

    /**
     * Closes and opens the URL in WebPageActivity when there is one, otherwise reports no
     * redirect.
     */
    private fun createUrlAction(url: String?): () -> Unit = {
        if (url != null) {
            callback.onClose()
            WebPageActivity.start(activity, url)
        } else {
            callback.onNoRedirect()
        }
    }

    /**
     * Passed to the upsell dialog as its landscape flag; it reports the activity's orientation.
     */
    private val isTablet get() = activity.isLandscape()

    private fun OSDData.showErrorDialog() {
        callback.onErrorShown(translator.translate(label), this)

        // The purchase label replaces fragmentButtonLabel only when there are solution products
        // and the host allows buying; otherwise the button may have no label at all.
        val negativeButton = if (solutionProductsNotEmpty && callback.canPurchase()) {
            translator.translate("sg.ui.action.purchase")
        } else {
            fragmentButtonLabel?.let { translator.translate(it) }
        }

        DataAccessImpl.showMessageDialog(
            activity = activity,
            message = getErrorMessage(this),
            title = title?.let { translator.translate(it) } ?: translator.translate("sg.ui.error.player"),
            secondButtonKey = negativeButton,
            secondButtonCallback = { handleRedirect(this) },
            onOk = {
                if (closeActivity) {
                    callback.onClose()
                } else {
                    callback.onBack()
                }
            }
        )
    }

    private fun OSDData.dispatch() {
        if (upsellParams != null) {
            showUpsellDialog(this, isTablet)
        } else {
            showErrorDialog()
        }
    }

    fun showError(errorOSD: OSDData) {
        // Blank labels are neither tracked nor shown.
        if (errorOSD.label.isBlank()) {
            return
        }
        tracker.trackPageError(activity.getScreenName(), errorOSD.errorCode, errorOSD.label)
        errorOSD.dispatch()
    }

}
