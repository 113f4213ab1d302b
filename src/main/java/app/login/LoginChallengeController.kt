/*
 * Registers this device for login by requesting a pair hash from the login API and handing the
 * result to the challenge handler. registerDevice calls fetchPairHash, which builds a JSON body of
 * device properties, sends it with request parameters inside NetworkResultMapper.safeApiCall and
 * returns a Result.
 */
package app.login

import android.os.Build
import app.base2.NetworkResultMapper
import challenge.LoginChallengeHandler
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.prefs2.Params
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.getData
import com.google.gson.JsonObject
import tvapi.LoginApi

/**
 * Used for creating the device pair hash
 */
class LoginChallengeController(
    private val baseLoginChallengeHandler: LoginChallengeHandler,
    private val restApiForChallenge: LoginApi,
    private val requestsHelper: DeviceInfo2,
    private val flavorConstants: FeatureConfig
) {

    /**
     * Fills the request body in place. "autotype" is always "nl", "serial" comes from the device
     * id and "prettyname" is the hardware model; for example isTablet = false gives a "model" of
     * "Android Phone".
     */
    private fun addDeviceProperties(body: JsonObject, isTablet: Boolean) {
        body.addProperty("autotype", "nl")
        body.addProperty("app", flavorConstants.appName)
        body.addProperty("serial", requestsHelper.deviceId)
        body.addProperty("prettyname", Build.MODEL)
        body.addProperty("model", "Android ${if (isTablet) "Tablet" else "Phone"}")
    }

    /**
     * Requests a pair hash for this device
     */
    private suspend fun fetchPairHash(isTablet: Boolean): Result<PairHash> {
        return NetworkResultMapper.safeApiCall {
            val body = JsonObject().also {
                addDeviceProperties(it, isTablet)
            }
            val params = Params().get()

            // The body is sent as a serialized JSON string, together with parameters from a fresh
            // Params instance.
            restApiForChallenge.requestPairHash(body.toString(), params)
        }
    }

    /**
     * Requests a pair hash and passes it to the challenge handler
     */
    suspend fun registerDevice(isTablet: Boolean) =
        fetchPairHash(isTablet).getData()?.let {
            // The handler is called only when getData yields a pair hash; otherwise registerDevice
            // returns null and nothing is handled.
            baseLoginChallengeHandler.handle(it, 1)
        }
}
