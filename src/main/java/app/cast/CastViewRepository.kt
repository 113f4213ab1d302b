/*
 * Tracks which cast receivers can be reached and what state casting is in, and exposes both as
 * LiveData and flows. Media router callbacks trigger fetchChromecasts, which scans routes on a
 * coroutine and posts the filtered list to castDevices. An observer turns that list into the
 * available or unavailable state. Session listener events move castState to connected, casting or
 * failed, and register or detach the remote media client callback. That callback publishes asset
 * metadata, play status and active tracks. All of this is wired up during construction, and router
 * and session registration happen only when Chromecast and Play Services are both available.
 */
package app.cast

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.norvator.tv.norvator.model.tvapi.StreamType
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import app.components.BooleanLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.prefs2.UserPreferences

class CastViewRepository(
    private val scope: CoroutineScope,
    sharedPrefs: UserPreferences,
    private val castContext: CastContext?,
    private val router: MediaRouter,
    private val mediaRouteSelector: MediaRouteSelector,
    private val isCastingEnabled: Boolean,
    private val isChromecastEnabled: Boolean,
    private val isPlayServicesAvailable: Boolean,
) {
    /**
     * Holds the last asset id that was emitted. A metadata callback emits only when its id differs
     * from this, so repeated callbacks for the same asset produce one emission.
     */
    private var assetIdFromOnMetadataUpdate: String = ""
    private var streamTypeFromOnMetadataUpdate: StreamType? = null
    private val CAST_FILTER_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST"
    /**
     * Built from the app id stored in preferences. With the other two category strings it forms
     * the set that isRouteAllowed accepts.
     */
    private val CAST_FILTER_CATEGORY_ID: String = "com.google.android.gms.cast.CATEGORY_CAST/${sharedPrefs.getCastAppId()}///ALLOW_IPV6"
    private val CAST_FILTER_CATEGORY_NAMESPACE: String = "com.google.android.gms.cast.CATEGORY_CAST//urn:x-cast:com.google.cast.media//ALLOW_IPV6"
    private val filtersCategories = arrayListOf(CAST_FILTER_CATEGORY, CAST_FILTER_CATEGORY_ID, CAST_FILTER_CATEGORY_NAMESPACE)

    private var selectedRouteInfo: MediaRouter.RouteInfo? = null
    val selectedCastDevice = MutableLiveData<CastDeviceEntry<*>>()
    private var pingJob: Job? = null
    val castDevices = MutableLiveData<List<CastDeviceEntry<MediaRouter.RouteInfo>>>()
    /**
     * Set synchronously from the router callback, whereas routeSelectedCallback is written with
     * postValue from updateSelectedRouteState.
     */
    val routeUnselectedCallback = BooleanLiveData<MediaRouter.RouteInfo>()
    val routeSelectedCallback = BooleanLiveData<MediaRouter.RouteInfo>()
    val selectedId = MutableLiveData("0")
    /**
     * Guards registerRemoteCallback so the remote callback is added at most once. Only
     * detachRemoteClientCallback resets it.
     */
    private var isCallbackRegistered = false
    /**
     * Starts unavailable. The castDevices observer moves it between unavailable and available,
     * router and session events move it to connecting, connected or failed, and updateCastingState
     * moves it to casting.
     */
    val castState = MutableLiveData(CastState.STATE_UNAVAILABLE)
    val onSessionFailed = MutableLiveData<Int>()
    /**
     * replay = 1 lets a collector that subscribes late still receive the most recent asset and
     * stream type pair.
     */
    private val _onMetadataUpdated = MutableSharedFlow<Pair<String, StreamType>>(replay = 1)
    val onMetadataUpdated: Flow<Pair<String, StreamType>> = _onMetadataUpdated
    /**
     * As a StateFlow, assigning the same isPlaying value twice produces no new emission for
     * collectors.
     */
    private val _onStatusUpdated = MutableStateFlow(false)
    val onStatusUpdated: Flow<Boolean> = _onStatusUpdated
    private val _onActiveTracksUpdate = MutableStateFlow<LongArray?>(null)
    val onActiveTracksUpdate: Flow<LongArray?> = _onActiveTracksUpdate
    private var job: Job? = null
    private var restoreHandled: Boolean = false

    /**
     * Added, changed and removed routes all rebuild the whole device list. A selection only marks
     * connecting, and the connected state comes later from the session listener.
     */
    private val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            castState.value = CastState.STATE_CONNECTING
        }

        // Clears the remembered route so getSelectedModelName falls back, returns to available,
        // then rescans.
        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            routeUnselectedCallback.value = route
            selectedRouteInfo = null
            castState.value = CastState.STATE_AVAILABLE
            fetchChromecasts()
        }
    }

    private val remoteMediaClientCallback = object : RemoteMediaClient.Callback() {
        // The early return on a null stream type exits only the customData lambda, so
        // updateCastingState below still runs on every metadata callback.
        override fun onMetadataUpdated() {
            castContext?.let { castContext ->
                castContext.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.let {
                    it.customData?.let { customData ->
                        if (customData.has("assetId")) {
                            val streamType = castContext.getStreamType() ?: return@let
                            val assetId = customData.getString("assetId")
                            if (assetId != assetIdFromOnMetadataUpdate) {
                                assetIdFromOnMetadataUpdate = assetId
                                streamTypeFromOnMetadataUpdate = streamType
                                // Emission is launched in the scope because this callback is not a
                                // suspend function.
                                scope.launch { _onMetadataUpdated.emit(assetId to streamType) }
                            }
                        }
                    }
                }
            }
            updateCastingState()
        }

        override fun onStatusUpdated() {
            castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.let { remoteClient ->
                _onStatusUpdated.value = remoteClient.isPlaying
                _onActiveTracksUpdate.value = remoteClient.mediaStatus?.activeTrackIds
            }
        }
    }

    init {
        initialize()
    }

    fun getStatusUpdateSource() = _onStatusUpdated

    fun isRestoreHandled() = restoreHandled


    /**
     * The try block keeps a failure in session or router registration from aborting construction,
     * so the device observer below is still installed.
     */
    private fun initialize() {
        if (isChromecastEnabled && isPlayServicesAvailable) {
            try {
                registerSessionListener()
                addRouterCallback(false)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // An empty list forces unavailable whatever the current state. A non-empty list only
        // promotes unavailable to available, so connecting, connected, casting and failed are left
        // untouched.
        castDevices.observeForever { devices ->
            if (devices.isEmpty()) {
                castState.value = CastState.STATE_UNAVAILABLE
            } else if (castState.value == CastState.STATE_UNAVAILABLE) {
                castState.value = CastState.STATE_AVAILABLE
            }
        }
    }

    /**
     * Started and resumed sessions become active, and ended, start-failed and resume-failed
     * sessions are marked failed. A suspension only detaches the media callback, and the remaining
     * events just log.
     */
    private fun registerSessionListener() {
        castContext?.sessionManager?.addSessionManagerListener(object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                markSessionFailed(session, error)
                Log.d(TAG, "Session ended, error code : $error")
            }

            override fun onSessionEnding(session: CastSession) {
                Log.d(TAG, "Session ending")
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                markSessionFailed(session, error)
                Log.d(TAG, "Session on resume failed, error code : $error")
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                handleSessionActive(session)
                Log.d(TAG, "Session on resumed")
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d(TAG, "Session resuming")
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                markSessionFailed(session, error)
                Log.d(TAG, "Session start failed, error code : $error")
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                handleSessionActive(session)
                Log.d(TAG, "Session started")
            }

            override fun onSessionStarting(session: CastSession) {
                Log.d(TAG, "Session starting")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                detachRemoteClientCallback(session)
                Log.d(TAG, "Session on suspended")
            }
        }, CastSession::class.java)
    }

    /**
     * State is refreshed first, so a session whose route is connected can move straight on to
     * casting in the same call if media is already loaded.
     */
    private fun handleSessionActive(session: Session?) {
        refreshSessionState(session)
        registerRemoteCallback(session)
    }

    private fun refreshSessionState(session: Session?) {
        updateSelectedRouteState(session)
        updateCastingState()
    }

    // Switches to casting once media is loaded on a connecting or connected device.
    private fun updateCastingState() {
        // A non-null mediaInfo means media is loaded. For example, connecting with media becomes
        // casting, while available with media stays available.
        castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaInfo?.let {
            if (castState.value == CastState.STATE_CONNECTED || castState.value == CastState.STATE_CONNECTING) {
                castState.value = CastState.STATE_CASTING
            }
        }
    }

    /**
     * Discovery is always requested, and the active scan flag is added only when asked. Changing
     * the flags needs the remove and re-add done in rescan.
     */
    private fun addRouterCallback(performActiveScan: Boolean) {
        router.addCallback(
            mediaRouteSelector,
            mediaRouterCallback,
            (if (performActiveScan) MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN else 0) or MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
        )
    }

    private fun removeRouterCallback() {
        router.removeCallback(mediaRouterCallback)
    }

    private fun detachRemoteClientCallback(session: Session?) {
        // The flag is cleared even when the session is not a CastSession, so the next
        // registerRemoteCallback will try again.
        isCallbackRegistered = false
        (session as? CastSession)?.remoteMediaClient?.unregisterCallback(remoteMediaClientCallback)
    }

    // Keeps one route per device, limited to video-capable devices that answer a ping.
    private suspend fun buildCastDeviceListAsync(routesToCheck: List<MediaRouter.RouteInfo>): List<CastDeviceEntry<MediaRouter.RouteInfo>> {
        // Keeps the first route for each value returned by getDeviceIpAddress. A route is then
        // dropped if it has no CastDevice, lacks video output, or fails the ping. Routes are
        // checked one after another, so a scan takes longer as the number of routes grows.
        return routesToCheck.distinctBy { getDeviceIpAddress(it) }
            .mapNotNull { routeInfo ->
                val device = routeInfo.toCastDevice()
                when {
                    device != null -> {
                        Log.d(TAG, "device: $device")
                        if (device.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT) &&
                            pingDevice(routeInfo, PING_ATTEMPTS, PING_TIMEOUT)
                        ) {
                            CastDeviceEntry(routeInfo, device.friendlyName, CastDeviceEntry.DeviceType2.CHROMECAST)
                        } else null
                    }
                    else -> null
                }
            }
    }

    /**
     * Only the first failure is reported. If a start failure is followed by an end event, one
     * error is posted and the callback is detached once, and the state stays failed until another
     * event changes it.
     */
    private fun markSessionFailed(session: CastSession?, error: Int) {
        if (castState.value != CastState.STATE_FAILED) {
            castState.value = CastState.STATE_FAILED
            onSessionFailed.postValue(error)
            detachRemoteClientCallback(session)
        }
    }

    private fun updateSelectedRouteState(session: Session?) {
        // A route counts as newly connected only if it is not the default route, a session exists,
        // and the state is not already connected. When the state is already connected the result
        // is null, so routeSelectedCallback is not posted twice.
        val connectedRoute = router.selectedRoute.takeIf { routeInfo ->
            routeInfo != router.defaultRoute &&
                session != null &&
                castState.value != CastState.STATE_CONNECTED
        }
        connectedRoute?.let { routeInfo ->
            routeSelectedCallback.postValue(routeInfo)
            castState.value = CastState.STATE_CONNECTED
            selectedRouteInfo = routeInfo
        }
    }

    private fun fetchChromecasts() {
        // This checks the Chromecast flag, while refreshDevicesIfEmpty checks the casting flag.
        if (!isChromecastEnabled) return
        Log.d(TAG, "getChromecasts()")
        // The previous scan job is cancelled before a new one is launched, so overlapping router
        // events do not start parallel scans.
        pingJob?.cancel()
        pingJob = scope.launch {
            val routesToCheck = router.routes
            val devices = buildCastDeviceListAsync(routesToCheck)
            castDevices.postValue(devices)
        }
    }

    fun registerRemoteCallback(session: Session?) {
        if (!isCallbackRegistered) {
            (session as? CastSession)?.remoteMediaClient?.registerCallback(remoteMediaClientCallback)
            isCallbackRegistered = true
        }
    }

    /**
     * Re-registers the router callback so the active scan flag can be switched on or off.
     */
    fun rescan(performActiveScan: Boolean) {
        removeRouterCallback()
        addRouterCallback(performActiveScan)
    }

    fun setRestoreHandled(restoreHandled: Boolean) {
        this.restoreHandled = restoreHandled
    }

    // A route is rejected when its first control category is not one of the cast categories.
    fun isRouteAllowed(route: MediaRouter.RouteInfo): Boolean {
        // Routes with no control filters, or only filters without categories, are allowed. A
        // single failing filter rejects the whole route.
        for (filter in route.controlFilters) {
            if (filter.countCategories() > 0 && !filtersCategories.contains(filter.getCategory(0))) {
                return false
            }
        }
        return true
    }

    fun getSelectedModelName(): String {
        // Returns an empty string when no route is selected or its extras hold no CastDevice.
        return CastDevice.getFromBundle(selectedRouteInfo?.extras)?.modelName ?: ""
    }

    fun refreshCurrentSession() {
        castContext?.sessionManager?.currentCastSession?.let { session ->
            refreshSessionState(session)
        }
    }

    /**
     * Fetches only when the list is null or empty, so an existing non-empty list is not rescanned.
     */
    fun refreshDevicesIfEmpty() {
        if (!isCastingEnabled) return
        val devices = castDevices.value
        if (devices == null || devices.isEmpty()) {
            fetchChromecasts()
        }
    }

    companion object {
        private const val TAG = "CastViewRepository"
        private const val PING_TIMEOUT = 3000
        private const val PING_ATTEMPTS = 8
    }
}
