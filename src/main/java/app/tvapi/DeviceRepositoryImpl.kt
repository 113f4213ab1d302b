/*
 * Serves the device list from an in-memory Expirable cache, which is filled after a successful
 * fetch and expired when the CacheInvalidator signals CacheType.Devices. Network calls run only
 * when permissionManager.isGranted() is true; otherwise the methods return an empty list, a null
 * id or an ErrorResult without contacting the API. A successful logout filters that device out of
 * the cached list. removeDeviceById then reads the list again, so while the cache is still valid
 * the trimmed list comes back without a new request.
 */
package app.tvapi

import app.base2.NetworkResultMapper
import app.cache.CacheInvalidator
import app.di.prefs.RestApiFactory
import app.di3.PermissionChecker
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data

class DeviceRepositoryImpl(
    private val webRequest: RestApiFactory,
    private val permissionManager: PermissionChecker,
    private val sharedPrefs: UserPreferences,
    cacheCleaner: CacheInvalidator
) : DeviceRepository {

    /**
     * Reassigned rather than edited in place: a fresh Expirable after each successful fetch, and
     * the result of mutate after a logout.
     */
    private var cache = Expirable<List<DeviceEntry>>()

    init {
        // Clearing the devices cache type expires the list, so the next fetchDevices goes to the
        // API again.
        cacheCleaner.addListener(CacheType.Devices, ::clear)
    }

    fun clear() {
        cache.expireNow()
    }

    override suspend fun fetchDevices(): Result<List<DeviceEntry>> {
        // A cached value is returned before isGranted() is consulted; only a cache miss leads to
        // the permission check and the network call.
        return cache.value?.let { NetworkResultMapper.run { it.toSuccessResult() } }
                ?: if (!permissionManager.isGranted()) {
                    SuccessResult(emptyList())
                } else NetworkResultMapper.safeApiCall {
                    webRequest.tvApiRestApi
                        .getDevices()
                        .devices
                }.apply {
                    // Only a result that carries data refreshes the cache, with its lifetime from
                    // getDeviceCacheTime(); an error leaves the previous Expirable untouched.
                    data?.let { devices -> cache = devices.expireIn(sharedPrefs.getDeviceCacheTime()) }
                }
    }

    /**
     * Skips the list cache and issues a fresh getDevices() when permitted, keeping only its
     * currentDeviceId.
     */
    override suspend fun fetchCurrentDeviceId(): Result<String?> {
        return if (!permissionManager.isGranted()) {
            SuccessResult(null)
        } else {
            NetworkResultMapper.safeApiCall {
                webRequest
                    .tvApiRestApi
                    .getDevices()
                    .currentDeviceId
            }
        }
    }

    override suspend fun removeDevice(device: DeviceEntry): List<DeviceEntry> {
        return removeDeviceById(device.id)
    }

    override suspend fun logoutDevice(device: String): Result<Any?> {
        return if (!permissionManager.isGranted()) {
            ErrorResult(Throwable("User is not logged in! Cannot logout"))
        } else NetworkResultMapper.safeApiCall<Any?> {
            DeviceUpdateRequest(listOf(device)).let {
                webRequest
                    .tvApiRestApi
                    .updateDevice(it)
            }
        }.apply {
            // The id is removed from the cached list only when the call yields non-null data;
            // otherwise the cache stays as it was.
            data?.run { cache = cache.mutate { cacheList -> cacheList.filter { it.id != device } } }
        }
    }

    override suspend fun removeDeviceById(device: String): List<DeviceEntry> {
        if (!permissionManager.isGranted()) {
            return emptyList()
        }
        // The logout result is ignored; the refreshed list reflects the outcome
        logoutDevice(device)
        // Example: the cache holds [a, b, c] and the logout of b succeeds, so [a, c] is returned
        // from the cache if it is still valid; an error result becomes an empty list.
        return fetchDevices()
            .data.orEmpty()
    }
}
