/*
 * Picks the recording variant that applies and tells whether network recording is on.
 * resolveVariant keeps the saved choice only while it is still offered, and otherwise takes the
 * first offered one; isNpvrEnabled also needs the feature flag.
 */
package app.components

import android.content.Intent
import app.config.FeatureConfig
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import kotlin.jvm.JvmStatic

object NpvrVariantHelper {

    fun resolveVariant(sharedPrefs: UserPreferences): PvrVariant {
        val saved = sharedPrefs.pvrVariant
        val available = sharedPrefs.availablePvrVariants
        return when {
            // With nothing offered the result is NONE; with saved NONE and [NPVR] offered, the
            // else branch gives NPVR.
            available.isEmpty() -> PvrVariant.NONE
            saved in available -> saved
            else -> available[0]
        }
    }

    fun isNpvrEnabled(flavorConstants: FeatureConfig, sharedPrefs: UserPreferences): Boolean {
        return flavorConstants.isPvrEnabled && resolveVariant(sharedPrefs) == PvrVariant.NPVR
    }

    @JvmStatic
    fun broadcastRefreshNpvr(broadcastIntentMap: IntentEvents) {
        val intent = Intent()
        broadcastIntentMap.actionLiveData("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr").postValue(intent)
    }
}
