/*
 * Decides whether an asset may only be played after entering a PIN. isPinRequired loads the
 * settings, then combines the server-side flag, the constructor flag, an age check, the grace
 * period and the foreground activity. isAgeRestricted applies the age rule, which differs for
 * channels and for other assets.
 */
package vallenor

import android.app.Activity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.parentalcontrol.NorvaRenActivity
import app.di3.ParentalControl
import app.prefs2.getAge2
import s0.SettingsRepository

class ParentalControlChecker(
    private val settingsManager: SettingsRepository,
    private val parentalControlEnabled: Boolean,
    private val parentalControlDataAccess: ParentalControl
) {

    /**
     * All checks must pass. A missing settings load, the grace period, or an already open
     * NorvaRenActivity each means no pin is needed.
     */
    suspend fun isPinRequired(asset: ShortAsset): Boolean {
        val settings = settingsManager.loadSettings()
        return settings != null
            && settings.parentalControlEnabled
            && parentalControlEnabled
            && isAgeRestricted(asset, settings.valleNorAge)
            && !parentalControlDataAccess.isWithinGracePeriod()
            && getCurrentActivity() !is NorvaRenActivity
    }

    /**
     * A threshold of 0 or less turns off age checks. A null pinProtected counts as not protected.
     * Ages are compared with a strict greater-than, so a threshold of 12 blocks a 16-rated
     * programme but not a 12-rated one.
     */
    private fun isAgeRestricted(asset: ShortAsset, valleNorAge: Int): Boolean =
        when (asset) {
            is ShortChannel -> when {
                asset.pinProtected == true -> true
                // For a channel, the rating of its current programme is used, and a missing
                // programme counts as age 0.
                valleNorAge > 0 -> (asset.now?.getAge2() ?: 0) > valleNorAge
                else -> false
            }
            else -> valleNorAge > 0 && asset.getAge2() > valleNorAge
        }

    fun getCurrentActivity(): Activity? =
        (ExApplication.appComponent().application() as ExApplication).getCurrentStartedActivity()
}
