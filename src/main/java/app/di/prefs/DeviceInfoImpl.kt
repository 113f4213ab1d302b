/*
 * Supplies device identity, resolving deviceId through the in-memory field, then stored
 * preferences, then a newly built id. A new id is DEVICE_ID_PREFIX plus
 * flavorConstants.batchLiveApiKey plus the secure-settings Android ID, or a random id when that
 * Android ID is blank. Each new id is written to both the field and preferences, so later reads
 * return the same value. deviceType depends on a tablet boolean resource.
 */
package app.di.prefs

import android.content.Context
import android.provider.Settings
import app.config.FeatureConfig
import nl.wellaria.vlaanderen.R
import app.prefs2.UserPreferences
import java.util.Random

public class DeviceInfoImpl2(
    private val sharedPrefs: UserPreferences,
    private val flavorConstants: FeatureConfig,
    private val context: Context,
    private val IDX_ID_PREFIX: String,
    private val DEVICE_ID_PREFIX: String
) : DeviceInfo2 {

    private var currentAndroidID: String? = null

    private fun generateDeviceId(): String {
        val rnd = Random()
        // Base 36 drops the sign and the minus is stripped; a 64-bit value needs at most 13
        // base-36 digits, so after padding "-abc" becomes "0000000000abc" and the result is the
        // prefix plus 26 characters.
        var hash1 = rnd.nextLong().toString(36).replace("-", "")
        var hash2 = rnd.nextLong().toString(36).replace("-", "")

        while (hash1.length < 13) {
            hash1 = "0$hash1"
        }
        while (hash2.length < 13) {
            hash2 = "0$hash2"
        }

        return DEVICE_ID_PREFIX + hash1 + hash2
    }

    private fun resolveDeviceId(): String {
        return getAndroidIdResolved() ?: generateDeviceId()
    }

    /**
     * Saving to preferences keeps the id the same across restarts, because the deviceId getter
     * checks preferences before it builds an id.
     */
    private fun cacheDeviceId(): String {
        val deviceId = resolveDeviceId()
        currentAndroidID = deviceId
        sharedPrefs.setDeviceId(deviceId)
        return deviceId
    }

    private fun getAndroidIdResolved(): String? {
        val id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        if (id.isNullOrBlank()) {
            return null
        }

        return DEVICE_ID_PREFIX + flavorConstants.batchLiveApiKey + id
    }

    override val idxId: String
        get() = sharedPrefs.getIdxId() ?: (IDX_ID_PREFIX + "0")

    override val deviceId: String
        get() {
            if (currentAndroidID == null) {
                currentAndroidID = sharedPrefs.getDeviceId()

                if (currentAndroidID == null) {
                    currentAndroidID = cacheDeviceId()
                }
            }
            // The value cannot be null here, because cacheDeviceId always returns a non-null
            // string.
            return currentAndroidID!!
        }

    override val deviceType: String
        get() = if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ANDROID_TABLET_DEVICE_TYPE
        } else {
            ANDROID_PHONE_DEVICE_TYPE
        }

    companion object {
        private const val ANDROID_PHONE_DEVICE_TYPE = "AndroidPhone"
        private const val ANDROID_TABLET_DEVICE_TYPE = "AndroidTablet"
    }
}
