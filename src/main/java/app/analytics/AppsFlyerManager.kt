/*
 * Forwards app events to the AppsFlyer SDK singleton, each as an event name with no values. The
 * init block registers a conversion listener that only logs attribution data, then starts the SDK
 * with the key from FeatureConfig. A successful start reply sets wasTrackingInitialized, which
 * gates setUserAnonymized. isAlreadyAnonymized remembers the last setting, so the SDK is only
 * called when it changes.
 */
package app.analytics

import android.app.Application
import android.util.Log
import app.config.FeatureConfig
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerManager(
    private val appContext: Application,
    flavorConstants: FeatureConfig
) : AnalyticsTracker {

    private val appsFlyerInstance = AppsFlyerLib.getInstance()
    /**
     * Set only from the start request's success callback, so it stays false if that request fails.
     */
    private var wasTrackingInitialized = false
    private var isAlreadyAnonymized = false

    private fun logEvent(eventType: String) {
        appsFlyerInstance.logEvent(appContext, eventType, emptyMap())
    }

    override fun logOut() {
        logEvent(LOG_OUT)
    }

    override fun logLogin() {
        logEvent("af_login")
    }

    override fun logSendCode() {
        logEvent(SEND_CODE)
    }

    /**
     * Calls made before the start succeeds are dropped, not queued. After that, true followed by
     * true again anonymizes only once, and a following false reverts it.
     */
    override fun setUserAnonymized(shouldAnonymize: Boolean) {
        if (wasTrackingInitialized) {
            if (shouldAnonymize && !isAlreadyAnonymized) {
                Log.d(TAG, "Anonymize User: true")
                appsFlyerInstance.anonymizeUser(true)
                isAlreadyAnonymized = true
            } else if (!shouldAnonymize && isAlreadyAnonymized) {
                Log.d(TAG, "Anonymize User: false")
                appsFlyerInstance.anonymizeUser(false)
                isAlreadyAnonymized = false
            }
        }
    }

    /**
     * Sends the same af_login name as logLogin.
     */
    override fun logLoginSuccess() {
        logEvent("af_login")
    }

    override fun logRecord() {
        logEvent(RECORD)
    }

    /**
     * Must stay declared above the init block, because Kotlin runs initializers in source order
     * and start would otherwise receive a listener that is not yet assigned.
     */
    private val requestListener = object : AppsFlyerRequestListener {
        override fun onSuccess() {
            Log.d(TAG, "Tracking was successfully Initialized")
            wasTrackingInitialized = true
        }

        override fun onError(i: Int, s: String) {
            Log.d(TAG, "Error sending request to server: $s")
        }
    }

    /**
     * Like requestListener, this is assigned before init uses it. It only logs what the SDK
     * reports and keeps nothing.
     */
    private val conversionListener = ConversionListener()

    class ConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
            for (key in conversionData.keys) {
                Log.d(TAG, "attribute: " + key + " = " + conversionData[key])
            }
        }

        override fun onConversionDataFail(errorMessage: String) {
            Log.d(TAG, "error getting conversion data: $errorMessage")
        }

        override fun onAppOpenAttribution(attributionData: Map<String, String>) {
            for (attrKey in attributionData.keys) {
                Log.d(TAG, "attribute: $attrKey = " + attributionData[attrKey])
            }
        }

        override fun onAttributionFailure(errorMessage: String) {
            Log.d(TAG, "error onAttributionFailure : $errorMessage")
        }
    }

    companion object {
        private const val TAG = "AppsFlyerManager"
        private const val LOG_OUT = "af_log_out"
        private const val NOT_IN_OFFER = "af_pop_up_offer"
        private const val SEND_CODE = "af_send_code"
        private const val RECORD = "af_record"
        private const val PLAY = "af_play"
    }

    init {
        // Verbose SDK logging only outside release builds; the build type is fixed to "release"
        if ("release" != "release") {
            appsFlyerInstance.setLogLevel(AFLogger.LogLevel.DEBUG)
        }
        // The SDK is initialized with the key and the conversion listener before start is called.
        // Start's listener then reports whether tracking began.
        appsFlyerInstance.init(flavorConstants.appsFlyerKey, conversionListener, appContext)
        appsFlyerInstance.start(appContext, flavorConstants.appsFlyerKey, requestListener)
    }
}
