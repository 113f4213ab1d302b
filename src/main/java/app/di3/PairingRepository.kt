/*
 * Implements SessionStateFlows by sending index, login and pairing requests through clients built
 * by RestApiFactory. It reads the stored secret code and user id from UserPreferences, and the
 * device id from DeviceInfo2. featureLevelFlow chooses between checkPairing and a constant
 * fallback. getStringEvents and changeSerial return RxJava Maybes that are passed through
 * SafeObservables.subscribeSafely. The flows are cold, so each collection repeats its network
 * call.
 */
package app.di3

import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.di.prefs.RestApiFactory
import app.di.prefs.SafeObservables
import app.prefs2.Params
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.MsisdnToken
import app.norvator.tv.norvator.model.login.PairHash
import com.google.gson.JsonObject
import io.reactivex.Maybe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import okhttp3.FormBody

class PairingRepository(
    private val webRequest: RestApiFactory,
    private val flavorConstants: FeatureConfig,
    private val sharedPrefs: UserPreferences,
    private val requestsHelper: DeviceInfo2
) : SessionStateFlows {

    /**
     * Each collector triggers a fresh getIndex call with the device index id and faqUrl and
     * receives its one string. Errors reach the collector because nothing catches them.
     */
    override val loginEventFlow: Flow<String> = flow {
        val response = webRequest.createRestApiForUrl(flavorConstants.serverUrl, false)
            .getIndex(requestsHelper.idxId, flavorConstants.faqUrl)
        emit(response)
    }

    override val featureLevelFlow: Flow<Int>
        get() {
            // The prefs are read when the getter runs, not when the flow is collected, so a flow
            // obtained before pairing keeps the choice made at that moment.
            val secretCode = sharedPrefs.getSecretCode()
            val userId = sharedPrefs.getUserId()
            // If the secret code or the user id is missing, the flow emits a single 2, the same
            // value checkPairing gives for a failure other than Forbidden.
            return (if (secretCode != null && userId != null)
                checkPairing(secretCode, userId)
            else
                null) ?: flowOf(2)
        }

    /**
     * Fetches the MSISDN token from msisdnBaseUrl; a null or empty token arrives as an empty
     * string rather than null.
     */
    override fun getStringEvents(): Maybe<String> {
        return webRequest.createRestApiForUrl(flavorConstants.msisdnBaseUrl, false)
            .getMsisdnToken()
            .map { extractMsisdnToken(it) }
            .toMaybe()
            .compose { SafeObservables.subscribeSafely(it) }
    }

    fun checkPairing(secretCode: String, userId: String): Flow<Int> {
        // The secret field joins the user id and the secret code with a tab, in that order; uid
        // carries the device serial.
        val form = FormBody.Builder()
            .add("secret", "$userId\t$secretCode")
            .add("uid", serial)
            .add("app", flavorConstants.batchLiveApiKey)
            .build()

        // 0 on success, 1 when the server answers "Forbidden", 2 on any other failure
        return flow {
            // The login response itself is discarded: only whether the call completes or throws
            // decides the emitted level, and an exception with a null message yields 2.
            emit(webRequest.createRestApi(true, false).login(form))
        }
            .map { 0 }
            .catch { ex ->
                emit(if (ex.message?.contains("Forbidden") == true) 1 else 2)
            }
    }


    /**
     * Sends a JSON pairing body together with parameters built from r=1. For example,
     * changeSerial("A", s, null) sends serial = deviceId and oldserial = "A", because a null
     * newSerial falls back to this device's serial.
     */
    fun changeSerial(oldSerial: String, secret: String, newSerial: String?): Maybe<PairHash> {
        return Params()
            .add("r", "1")
            .let { builder ->
                JsonObject().apply {
                    addProperty("serial", newSerial ?: serial)
                    addProperty("oldserial", oldSerial)
                    addProperty("app", flavorConstants.batchLiveApiKey)
                    addProperty("secret", secret)
                }.let { json ->
                    webRequest.restApiForChallenge
                        .requestPairing(
                            json.toString(),
                            builder.get()
                        )
                        .toMaybe()
                        .compose { SafeObservables.subscribeSafely(it) }
                }
            }
    }


    /**
     * Read from DeviceInfo2 on every access, with no cached copy.
     */
    val serial: String
        get() = requestsHelper.deviceId

    companion object {
        /**
         * Null and empty tokens both map to "".
         */
        private fun extractMsisdnToken(msisdnTokenResponse: MsisdnToken): String =
            msisdnTokenResponse.msisdnToken?.takeIf { it.isNotEmpty() } ?: ""
    }

}
