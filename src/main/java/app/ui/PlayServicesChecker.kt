/*
 * Reports whether Google Play services are usable. It only checks when a feature that needs them
 * is enabled in the config, and it caches the answer for the lifetime of this object. If the check
 * fails with an error the user can resolve, other than SERVICE_INVALID, and an activity was given,
 * it shows the Play services error dialog, and cancelling that dialog finishes the activity.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.config.FeatureConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Simple generalized utility class to check if Play Services is available
 */
class PlayServicesChecker(
    private val flavorConstants: FeatureConfig,
    /**
     * If an activity is provided a dialog will be shown if google play services are not available.
     */
    private val activity: Activity? = null
) {

    /**
     * This request code is handed to the error dialog and comes back to the activity's result
     * handling.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    /**
     * This is null until the first call and then holds that first result, so later calls skip the
     * check and never show the dialog again.
     */
    private var googlePlayServicesEnabled: Boolean? = null

    private fun checkPlayServices(context: Context): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val resultCode = googleAPI.isGooglePlayServicesAvailable(context)
        if (resultCode != ConnectionResult.SUCCESS) {
            // Errors the user cannot fix, and SERVICE_INVALID, still return false but show no
            // dialog.
            if (googleAPI.isUserResolvableError(resultCode) && resultCode != ConnectionResult.SERVICE_INVALID) {
                activity?.let {
                    googleAPI.showErrorDialogFragment(
                        it,
                        resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                    ) { finishActivity(it) }
                }
            }
            return false
        }
        return true
    }

    private fun finishActivity(dialogInterface: DialogInterface) {
        activity?.finish()
    }

    /**
     * For example, if isM7FcmEnabled and isChromecastEnabled are both false, this returns true and
     * caches it without querying Play services.
     */
    fun isPlayServicesEnabled(context: Context): Boolean {
        return googlePlayServicesEnabled
            ?: (if (flavorConstants.isM7FcmEnabled || flavorConstants.isChromecastEnabled) {
                checkPlayServices(context)
            }
            else {
                true
            }).also {
                googlePlayServicesEnabled = it
            }
    }
}
