/*
 * Loads and updates settings through the TV API and keeps the last response as a JsonObject in an
 * expiring cache. Reads go through fetchSettings, which serves the cache while it is valid, and
 * writes go through postSettings, which also stores its result. Gson converts between JsonObject
 * and Settings only at the edges.
 */
package s0

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Settings
import app.norvator.tv.norvator.model.tvapi.getData
import app.base2.NetworkResultMapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.di.prefs.RestApiFactory
import app.prefs2.UserPreferences

class SettingsRepository(
    private val sharedPrefs: UserPreferences,
    private val webRequest: RestApiFactory,
    private val gson: Gson
) {

    private var cache = Expirable<JsonObject>()

    /**
     * Replaces the cache with a new Expirable whose lifetime comes from the stored expiration
     * time, then returns the receiver so calls can chain.
     */
    private fun JsonObject.cacheResult(): JsonObject {
        cache = expireIn(sharedPrefs.getSettingsExpirationTime())
        return this
    }

    private fun Settings.toJsonObject(): JsonObject = gson.toJsonTree(this).asJsonObject

    private fun JsonObject.fromJsonObject(): Settings = gson.fromJson(this, Settings::class.java)

    suspend fun loadSettings() = fetchSettings()?.fromJsonObject()

    // Serves the cached settings while still valid, otherwise loads and caches them.
    suspend fun fetchSettings(): JsonObject? =
        cache.value
            ?: NetworkResultMapper.safeApiCall { webRequest.tvApiRestApi.getSettings() }.getData()?.cacheResult()

    suspend fun postSettings(json: JsonObject) = NetworkResultMapper.safeApiCall {
        webRequest.tvApiRestApi.updateSettings(json)
    }.getData()?.cacheResult()

    /**
     * Returns null when the post yields no data.
     */
    suspend fun updateSettings(
        parentalControlEnabled: Boolean,
        valleNorAge: Int,
        languageCode: String? = null
    ): Settings? = Settings(parentalControlEnabled, valleNorAge, languageCode)
        .toJsonObject().let { postSettings(it)?.fromJsonObject() }

}
