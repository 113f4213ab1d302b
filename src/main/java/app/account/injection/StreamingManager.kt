/*
 * Wraps ExoPlayer playback in a TelroFen streaming session so that ad events are logged and each
 * session carries user, device and asset parameters. initTelroFen configures the TelroFen
 * singleton only when the enabled preference is set, and keeps its UUID in step with the account
 * id. startSession replaces any running session, attaches the player, tags the session and returns
 * its listener if that listener is a MediaSourceEventListener. While a session exists, resolveUrl
 * routes playback URLs through it. stopSession ends the session and clears currentSession, the one
 * mutable field these calls share.
 */
package app.account.injection

import android.app.Application
import android.os.Build
import android.util.Log
import app.di.prefs.DeviceInfo2
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSourceEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.zenmetor.telrofen.TelroFen
import tv.zenmetor.telrofen.ad.AdManager
import tv.zenmetor.telrofen.engine.manager.LoggerManager
import tv.zenmetor.telrofen.session.streaming.StreamingSession

class StreamingManager(
    private val application: Application,
    private val sharedPrefs: UserPreferences,
    private val userDataProvider: UserDataProvider,
    private val requestsHelper: DeviceInfo2,
    private val scope: CoroutineScope,
) {

    /**
     * One logger instance is shared by every session, because enableAdvertising registers this
     * same object each time.
     */
    private val adListener = AdEventsLogger()

    /**
     * Holds at most one session. startSession and stopSession stop it before replacing or clearing
     * it, and resolveUrl falls back to the input URL while it is null.
     */
    private var currentSession: StreamingSession? = null

    /**
     * Only writes ad lifecycle callbacks to the debug log under TAG and changes no playback or
     * session state.
     */
    private class AdEventsLogger : AdManager.AdEventsListener {
        override fun onAdBegin(
            position: Long,
            duration: Long,
            clickURL: String?,
            sequenceNumber: Int,
            totalNumber: Int
        ) {
            Log.d(
                TAG, "onAdBegin: position: $position, ad duration: $duration\nclickURL = $clickURL"
            )
        }

        override fun onAdBreakBegin(position: Long, duration: Long, totalNumber: Int) {
            Log.d(TAG, "onAdBreakBegin")
        }

        override fun onAdBreakEnd() {
            Log.d(TAG, "onAdBreakEnd")
        }

        override fun onAdEnd() {
            Log.d(TAG, "onAdEnd")
        }

        override fun onAdSkippable(offset: Long, limit: Long) {
            // The limit argument is received but not logged.
            Log.d(TAG, "onAdSkippable: offset: $offset when skip become allowed")
        }
    }

    fun initTelroFen() {
        // When the preference is off, the singleton is left untouched and no UUID collector
        // starts.
        if (sharedPrefs.isTelroFenEnabled()) {
            val telroFen = TelroFen.getInstance()
            // The analytics URL goes through normalizeUrl, so a saved value without a scheme gets
            // one; a null or blank value passes through unchanged.
            telroFen.init(application, sharedPrefs.getTelroFenAnalyticsUrl().normalizeUrl(), "", sharedPrefs.getTelroFenDomainNames())
            // Sets the UUID once from the current account id, and observeUuid refreshes it after
            // later changes.
            telroFen.setUUID(accountId)
            telroFen.setOption(202, 2)
            LoggerManager.getInstance().setLogLevel(sharedPrefs.getTelroFenLogLevel())

            observeUuid()
        }
    }

    /**
     * Reports the TelroFen singleton state and does not check the enabled preference.
     */
    fun isInitialized2() = TelroFen.getInstance().isInitialized

    /**
     *  Starts streaming session for current playback url
     *  @return Listener for media source events of the session, or null
     */
    fun startSession(player: ExoPlayer, assetMediaUrl: AssetMediaUrl): MediaSourceEventListener? {
        // Stops the previous session before the reference is overwritten; otherwise that session
        // would be dropped while still running.
        currentSession?.run { stopStreamingSession() }

        val telroFen = TelroFen.getInstance()
        currentSession = telroFen.createStreamingSession()

        // If createStreamingSession yields null, this block is skipped and the method returns
        // null.
        currentSession?.run {
            attachPlayer(player)
            enableAdvertising(this)
            setUserParameters(this)
            setAssetParameters(this, assetMediaUrl.asset, assetMediaUrl.mediaUrl)
        }

        // The safe cast gives null instead of throwing when the listener is absent or of another
        // type.
        return currentSession?.listener as? MediaSourceEventListener
    }

    /** Stops streaming session for current playback url */
    fun stopSession() {
        currentSession?.run { stopStreamingSession() }
        currentSession = null
    }

    /** Get streaming url accepted by ExoPlayer library, or null if TelroFen reports an error */
    fun resolveUrl(currentURL: String): String? {
        // With no session the call is skipped: the result is null, isError == true is false, and
        // currentURL is returned unchanged.
        val resolvedTelrofenUrl = currentSession?.getURL(currentURL)
        // Only an explicit error gives null; a non-error result without a url also falls back to
        // currentURL.
        val urlUsedInExoplayer = if (resolvedTelrofenUrl?.isError == true) {
            null
        } else {
            resolvedTelrofenUrl?.url ?: currentURL
        }
        return urlUsedInExoplayer
    }

    /**
     * Read on every access, so each setUUID call sees the value the provider holds at that moment.
     */
    private val accountId: String get() = userDataProvider.userAccountId

    private fun setAssetParameters(telroFenSession: StreamingSession, shortAsset: ShortAsset, mediaUrl: MediaUrl) {
        telroFenSession.setCustomParameter(ASSET_ID, shortAsset.id)
        telroFenSession.setCustomParameter(ASSET_TYPE, shortAsset.type.type)
        // Uses statsAssetTitle when it is non-null and the plain title otherwise; id, type and
        // title are always set.
        telroFenSession.setCustomParameter(ASSET_TITLE, shortAsset.statsAssetTitle ?: shortAsset.title)
        // The four media URL statistics are optional and are omitted when null.
        telroFenSession.setCustomParameterIfPresent(STATS_ASSET_TYPE, mediaUrl.statsAssetType)
        telroFenSession.setCustomParameterIfPresent(STATS_CHANNEL_NAME, mediaUrl.statsChannelName)
        telroFenSession.setCustomParameterIfPresent(STATS_OWNER_NAME, mediaUrl.statsOwnerName)
        telroFenSession.setCustomParameterIfPresent(STATS_SESSION_ID, mediaUrl.statsSessionId)
    }

    private fun StreamingSession.setCustomParameterIfPresent(name: String, value: String?) {
        // Only null is skipped; an empty string is still set as a parameter.
        run { if (value != null) setCustomParameter(name, value) }
    }

    /**
     * All twelve values are optional. Device type and serial come from requestsHelper, and the
     * other ten come from userDataProvider.
     */
    private fun setUserParameters(smartSession: StreamingSession) {
        smartSession.run {
            setCustomParameterIfPresent(BRAND, userDataProvider.brandId)
            setCustomParameterIfPresent(ENV, userDataProvider.environment)
            setCustomParameterIfPresent(RESELLER, userDataProvider.resellerId)
            setCustomParameterIfPresent(COMMUNITY, userDataProvider.community)
            setCustomParameterIfPresent(DEVICE_TYPE, requestsHelper.deviceType)
            setCustomParameterIfPresent(DEVICE_MODEL, userDataProvider.deviceModel)
            setCustomParameterIfPresent(DEVICE_OEM, userDataProvider.deviceManufacturer)
            setCustomParameterIfPresent(OS_VERSION, userDataProvider.OSVersion)
            setCustomParameterIfPresent(APP_VERSION, userDataProvider.applicationVersion)
            setCustomParameterIfPresent(USER_LOGIN, userDataProvider.userName)
            setCustomParameterIfPresent(DEVICE_SERIAL, requestsHelper.deviceId)
            setCustomParameterIfPresent(USER_GUID, userDataProvider.userGUID)
        }
    }

    /**
     * Activates advertising, sets the interaction mode to the literal "click", and registers the
     * shared adListener.
     */
    private fun enableAdvertising(telroFenSession: StreamingSession) {
        telroFenSession.run {
            activateAdvertising()
            adUserInteraction("click")
            setAdEventsListener(adListener)
        }
    }

    /** Refreshes the TelroFen UUID whenever the observed preference value changes */
    private fun observeUuid() {
        scope.launch {
            // Collects until scope is cancelled. Each initTelroFen call with TelroFen enabled
            // launches another collector.
            sharedPrefs.subscribe { getUserAccountId() }
                .collect {
                    // Ignores the emitted value and re-reads the UUID from userDataProvider
                    // through accountId.
                    TelroFen.getInstance().setUUID(accountId)
                }
        }
    }

    /**
     * Normalized URL by fixing address protocol.
     * @return input string or null if null, but normalized to "https" or "http" depending on OS version
     */
    private fun String?.normalizeUrl(): String? {
        return when {
            this.isNullOrBlank() -> this
            // The scheme check matches anywhere in the string, so any value that contains a scheme
            // is returned unchanged.
            contains("http://") || contains("https://") -> this
            else -> (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "https://$this" else null) ?: ("http://$this")
        }
    }

    companion object {
        private const val TAG = "NorvatorBpk"

        /**
         * These are the names under which setAssetParameters and setUserParameters send values as
         * custom session parameters.
         */
        private const val ASSET_ID = "assetId"
        private const val ASSET_TYPE = "assetType"
        private const val ASSET_TITLE = "assetTitle"
        private const val STATS_ASSET_TYPE = "statsAssetType"
        private const val STATS_CHANNEL_NAME = "channelName"
        private const val STATS_OWNER_NAME = "ownerName"
        private const val STATS_SESSION_ID = "statsSessionId"
        private const val BRAND = "brandId"
        private const val ENV = "environment"
        private const val RESELLER = "resellerId"
        private const val COMMUNITY = "communityName"
        private const val DEVICE_TYPE = "deviceType"
        private const val DEVICE_MODEL = "deviceModel"
        private const val DEVICE_OEM = "deviceOem"
        private const val DEVICE_SERIAL = "deviceSerial"
        private const val OS_VERSION = "osVersion"
        private const val APP_VERSION = "appVersion"
        private const val USER_LOGIN = "userLogin"
        private const val USER_GUID = "userGUID"

    }
}
