/*
 * Fetches a provision from the session API using the current device and build details, maps it and
 * keeps the latest successful result in memory. fetchProvision always calls the network; on
 * success it stores the result in cache, then applies it through the system-properties merger and
 * runs SSO login migration, in that order. getOrFetchProvision returns the cached value when there
 * is one and fetches otherwise. The two JSON methods serialize the provision with Gson.
 */
package api

import app.base2.AuthPlatformResolver
import app.base2.NetworkResultMapper
import app.base2.ProvisionRepository as SystemPropertiesMerger
import app.config.FeatureConfig
import app.login.SsoMigrationManager
import app.login.support.DeviceInfoProvider
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.provision.LoginParameters
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionMapper
import com.google.gson.Gson
import org.json.JSONObject
import tvapi.SessionApi
import app.auth.xml.toJsonObjectFromString

class ProvisionRepository(
    private val api: SessionApi,
    private val platformProvider: AuthPlatformResolver,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val flavorConstants: FeatureConfig,
    private val systemPropertiesMerger: SystemPropertiesMerger,
    private val migrateLoginUseCase: SsoMigrationManager,
    private val gson: Gson,
    private val featureLevel: Int
) {

    /**
     * Null until a fetch succeeds; once set, getOrFetchProvision stops calling the network.
     */
    var cache: Provision? = null

    /**
     * A fresh device-info snapshot is taken on every call, so each request carries current values;
     * batteryStatus may be null.
     */
    private fun buildLoginParameters(): LoginParameters = deviceInfoProvider.createDeviceInfo().let {
        LoginParameters(
            deviceType = it.deviceType,
            deviceModel = it.deviceModel,
            deviceSerial = it.deviceSerial,
            deviceOem = it.deviceOem,
            osVersion = it.osVersion,
            appVersion = it.appVersion,
            devicePrettyName = it.devicePrettyName,
            batchLiveApiKey = flavorConstants.batchLiveApiKey,
            platform = platformProvider.resolvePlatform(),
            features = featureLevel,
            batteryStatus = deviceInfoProvider.getFlagOrNull(),
        )
    }

    fun getCacheAsJson() = cache?.let {
        gson.toJson(it)?.toJsonObjectFromString()
    }

    suspend fun fetchProvision(): Provision? {
        // When the wrapped call yields no data, the method returns null before touching the cache
        // or running the later steps.
        val provision = NetworkResultMapper.safeApiCall {
            val response = api.createProvision(buildLoginParameters())
            // Read on every call, so the mapping follows the current config value.
            val isTvapiFlow = flavorConstants.isTvapiSsoFlowEnabled
            ProvisionMapper.map(response, isTvapiFlow)
        }.data ?: return null

        // The cache is set before the two later steps, so if either throws, the cache already
        // holds the new provision.
        cache = provision
        systemPropertiesMerger.applyProvision(provision)
        migrateLoginUseCase.migrateSsoLogin(provision)

        return provision
    }

    suspend fun getOrFetchProvision(): Provision? {
        return cache ?: fetchProvision()
    }

    /**
     * Unlike getCacheAsJson, this may trigger a network fetch when nothing is cached.
     */
    suspend fun fetchProvisionJson(): JSONObject? {
        val provision = getOrFetchProvision()
        return gson.toJson(provision).toJsonObjectFromString()
    }

}
