/*
 * Builds a DeviceInfo snapshot for the login API from build constants, injected device
 * identifiers, app version config, stored preferences and the resolved platform. Each
 * createDeviceInfo call reads these sources afresh, so a changed stored language shows up on the
 * next call.
 */
package app.login.support

import android.os.Build
import app.base2.AuthPlatformResolver
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.language.getDeviceLocale
import app.prefs2.DpConfigModel
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

/**
 * Provides info about device in which the app is running.
 */
class DeviceInfoProvider(
    private val sharedPrefs: UserPreferences,
    private val dpConfigModel: DpConfigModel,
    private val requestsHelper: DeviceInfo2,
    private val platformProvider: AuthPlatformResolver,
    private val flavorConstants: FeatureConfig,
    private val devicePrettyName: String?,
) {

    /**
     * Read once at construction and sent unchanged as the last DeviceInfo field.
     */
    private val brand: String = flavorConstants.batchLiveApiKey

    fun createDeviceInfo(): DeviceInfo {
        val model = "${Build.MANUFACTURER} ${Build.MODEL}"
        val deviceType = requestsHelper.deviceType
        val deviceId = requestsHelper.deviceId
        val appVersion = "${dpConfigModel.versionName} (${dpConfigModel.versionCode})"
        // Falls back to the codename when RELEASE is null, giving for example "Android 13 (33)".
        val osVersion = "Android ${Build.VERSION.RELEASE ?: Build.VERSION.CODENAME} (${Build.VERSION.SDK_INT})"

        // A null or blank stored language code falls back to the device locale string.
        val lang = sharedPrefs.getLanguageCode().takeUnless { it.isNullOrBlank() } ?: getDeviceLocale().toString()
        val deviceName = devicePrettyName ?: model
        val platform = platformProvider.resolvePlatform()

        return DeviceInfo(
            deviceType,
            deviceId,
            model,
            Build.MANUFACTURER,
            appVersion,
            osVersion,
            lang,
            deviceName,
            platform,
            brand
        )
    }

    /**
     * Yields true when the flag is set and null otherwise, so false becomes null.
     */
    fun getFlagOrNull() = sharedPrefs.isFlagSet().takeIf { it == true }
}
