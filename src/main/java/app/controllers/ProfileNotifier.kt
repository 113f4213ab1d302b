/*
 * Keeps a cached device profile and pushes fresh copies to listeners. A load fetches status JSON,
 * merges it with session JSON and consent settings, stores the merged result, checks the minimum
 * version, and returns the profile. The profile is reloaded in three cases: when deviceProfile is
 * first collected and the cache has expired, on each resume event after the first while the cache
 * has expired, and on each profile notification while active. Going inactive expires the cache, so
 * the next collection reloads.
 */
package app.controllers

import android.util.Log
import app.base2.NetworkResultMapper
import app.base2.ProvisionRepository
import api.ConsentManager
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.norvator.tv.norvator.model.tvapi.provision.LegacySystemParams
import app.norvator.tv.norvator.model.tvapi.response.MergedProvisionModel
import app.tvapi.TvApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.json.JSONObject

class ProfileNotifier(
    private val transaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val systemPropertiesMerger: ProvisionRepository,
    private val provisionRepository: ConsentManager,
    private val scope: CoroutineScope,
    private val sharedPrefs: UserPreferences,
    private val versionCode: Int,
    resumeProcessEvent: Flow<Unit>,
    dispatcher: CoroutineDispatcher
) : Observable<DeviceProfile>() {
    /**
     * Holds the latest load result, success or failure, and is null until the first load;
     * deviceProfile filters that null out.
     */
    private val profileResult = MutableStateFlow<Result<DeviceProfile>?>(null)
    private val showForcedUpdateEvent = MutableSharedFlow<Unit>()
    /**
     * Replaced only when a load returns data, with an expiry taken from the profile expiration
     * preference.
     */
    private var profile = Expirable<DeviceProfile>()
    val showForcedUpdate: Flow<Unit> = showForcedUpdateEvent

    override fun onInactive() {
        profile.expireNow()
    }

    private var notifyJob: Job? = null

    override fun onActive() {
        // Cancels any earlier subscription, so repeated activations do not stack notification
        // collectors.
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.PROFILE).onEach {
            onNotifyEvent(it)
        }.catch { it.printStackTrace() }.launchIn(scope)
    }

    // Emits a forced-update event when the required minimum version is above the app's version code.
    private fun checkMinVersion(params: LegacySystemParams?) {
        params
            ?.run {
                scope.launch {
                    // A missing or non-numeric minVersion counts as 0 and never triggers. For
                    // example, "120" against versionCode 115 emits. The shared flow has no replay,
                    // so the event is lost if nothing is collecting showForcedUpdate.
                    if ((minVersion?.toIntOrNull() ?: 0) > versionCode) {
                        showForcedUpdateEvent.emit(Unit)
                    }
                }
            }
    }

    private suspend fun loadDeviceProfile() = NetworkResultMapper.safeApiCall {
        val profileJson = transaction.getJsonStatus()
        val merged = fetchMergedProvision(profileJson)
        // Because the check runs inside every load, notification-driven loads also check the
        // version, not only refreshes.
        checkMinVersion(merged.system?.legacyParams)
        merged.deviceProfile
    }

    private suspend fun fetchMergedProvision(profileJson: JSONObject): MergedProvisionModel {
        // The !! throws when no session JSON is stored; the throw happens inside
        // loadDeviceProfile's safeApiCall block.
        val sessionJson = provisionRepository.getSessionJson()!!
        val consent = provisionRepository.fetchSettings()
        val merged = systemPropertiesMerger.mergeAndMap(sessionJson, profileJson, consent)
        provisionRepository.updateMergedProvision(merged)
        return merged
    }

    val deviceProfile = profileResult
        .filterNotNull()
        .onStart {
            if (profile.hasExpired) {
                refreshProfile()
            }
        }

    suspend fun refreshProfile() {
        loadDeviceProfile().apply {
            // Failure results are published too, but the cache and its expiry change only when
            // data is present. A failed load therefore leaves the cache expired, and the next
            // trigger retries.
            profileResult.value = this
            data?.let {
                profile = expireIn(it, sharedPrefs.profileExpiration())
            }
        }
    }

    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        Log.d(TAG, "messageData: $notifyResponse")
        scope.launch {
            // Notification loads update neither profileResult nor the expiry cache; only listeners
            // receive the new profile, and a load without data notifies no one.
            loadDeviceProfile().data?.run {
                listeners.forEach { it.onMarker(this) }
            }
        }
    }

    init {
        // Skips the first resume emission. Later emissions reload only when the cache has expired,
        // and the check runs on the given dispatcher.
        resumeProcessEvent.drop(1)
            .onEach {
                if (profile.hasExpired) {
                    refreshProfile()
                }
            }.flowOn(dispatcher).launchIn(scope)
    }

    companion object {
        private const val TAG = "MsqProfileNotify"
    }
}
