/*
 * Builds an EngageConfig.Builder from a private SharedPreferences file that the caller names,
 * reading each setting under the name of an EngageConfigKey constant. The application code and
 * merchant ID are always passed on, as null when absent. The flags, package names and secret are
 * applied only when they are set. The builder is returned unbuilt, so the caller can add options.
 */
package app.engage.config

import android.app.Application
import android.content.Context

class EngageConfigFactory {

    fun buildConfig(application: Application, sharedPreferenceSource: String, ): EngageConfig.Builder {
        val fileSharedPrefs = application.getSharedPreferences(sharedPreferenceSource, Context.MODE_PRIVATE)
        val sharedPrefs = fileSharedPrefs

        var configBuilder = EngageConfig.Builder()
            .application(application)
        val engageCode = fileSharedPrefs.getString(EngageConfigKey.MOBILE_ENGAGE_APPLICATION_CODE.name, null)

        configBuilder = configBuilder.applicationCode(engageCode)

        val merchantId = sharedPrefs.getString(EngageConfigKey.PREDICT_MERCHANT_ID.name, null)
        configBuilder = configBuilder.merchantId(merchantId)

        // A missing boolean key reads as false, so the builder call is skipped.
        val disableAutomaticToken =sharedPrefs.getBoolean(EngageConfigKey.ANDROID_DISABLE_AUTOMATIC_PUSH_TOKEN_SENDING.name, false)
        if (disableAutomaticToken) {
            configBuilder.disableAutomaticPushTokenSending()
        }

        val sharedPackage = sharedPrefs.getStringSet(EngageConfigKey.ANDROID_SHARED_PACKAGE_NAMES.name, LinkedHashSet<String>())
        val secret = sharedPrefs.getString(EngageConfigKey.ANDROID_SHARED_SECRET.name, null)

        val verboseConsole = sharedPrefs.getBoolean(EngageConfigKey.ANDROID_VERBOSE_CONSOLE_LOGGING_ENABLED.name, false)
        if (verboseConsole) {
            configBuilder.enableVerboseConsoleLogging()
        }

        // An absent key returns the empty default set, so no package names are applied, just as
        // with a stored empty set.
        if (!sharedPackage.isNullOrEmpty()) {
            configBuilder.sharedPackageNames(sharedPackage.toList())
        }

        if (secret != null) {
            configBuilder.sharedSecret(secret)
        }

        return configBuilder
    }
}
