/*
 * Builds pairing requests for several login methods. Each public login passes a lambda that writes
 * its credential fields into a fresh JsonObject. buildLoginRequest then adds the app key, device
 * serial, model and a phone-or-tablet label, and posts the JSON string to requestPairing on the
 * challenge API. The response becomes a Maybe<PairHash> wrapped by
 * SafeObservables.subscribeSafely. Passwords are sent as a lowercase hex MD5 digest. fetchSsoToken
 * works separately: it takes the serial from DeviceInfoProvider and calls an unsecured API with
 * the same app key.
 */
package app.tvapi

import android.os.Build
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.di.prefs.RestApiFactory
import app.di.prefs.SafeObservables
import app.login.support.DeviceInfoProvider
import app.prefs2.Params
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import com.google.gson.JsonObject
import io.reactivex.Maybe
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class LoginApiImpl(
    private val webRequest: RestApiFactory,
    private val requestsHelper: DeviceInfo2,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val flavorConstants: FeatureConfig,
    private val sharedPrefs: UserPreferences
) : LoginApi {

    companion object


    /**
     * Credential fields are written first and device fields second; Gson's addProperty replaces an
     * existing key, so the device step wins for app, serial, prettyname and model.
     */
    private fun buildLoginRequest(isTablet: Boolean, additionalParams: Client<JsonObject>): Maybe<PairHash> {
        JsonObject()
            .apply { additionalParams.give(this) }
            .apply { addDeviceParams(this, isTablet) }
            .let { params ->
                return webRequest
                    .restApiForChallenge
                    .requestPairing(params.toString(), Params().get())
                    .toMaybe()
                    .compose { SafeObservables.subscribeSafely(it) }
            }
    }

    private fun addBoxCode(boxCode: String, body: JsonObject) {
        body.addProperty("challenge", boxCode)
    }

    private fun addAutoType(body: JsonObject) {
        body.addProperty("autotype", "nl")
    }

    private fun addPasswordLogin(password: String, login: String, body: JsonObject) {
        // Shares the challenge key with addBoxCode; only the added login field tells the two
        // request bodies apart.
        body.addProperty("challenge", password.md5Hex())
        body.addProperty("login", login)
    }

    private fun addOauthCode(oauthcode: String, body: JsonObject) {
        body.addProperty("oauthcode", oauthcode)
    }

    private fun addSmsCode(smsChallengeData: SmsChallengeData, body: JsonObject) {
        body.addProperty("otp", smsChallengeData.smsCode)
        body.addProperty("msisdn", smsChallengeData.msisdn)
    }

    private fun addMsisdnToken(msisdnToken: String, body: JsonObject) {
        body.addProperty("msisdntoken", msisdnToken)
    }

    // Lower-case hex MD5 of the string, empty if MD5 is unavailable
    private fun String.md5Hex(): String {
        try {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            md5.update(toByteArray())
            val messageDigest: ByteArray = md5.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a signed byte into 0..255: byte -1 gives ff, and byte 10
                // gives a, which the loop pads to 0a, so every byte yields two hex digits and the
                // digest 32 characters.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun addDeviceInfo(jBody: JsonObject, serial: String, model: String, type: String) {
        jBody.addProperty("app", flavorConstants.batchLiveApiKey)
        jBody.addProperty("serial", serial)
        jBody.addProperty("prettyname", model)
        jBody.addProperty("model", type)
    }

    private fun addDeviceParams(jBody: JsonObject, isTablet: Boolean) {
        // The model argument fills prettyname and the label fills model. Example: isTablet true
        // gives model "Android Tablet", prettyname Build.MODEL and serial requestsHelper.deviceId.
        addDeviceInfo(jBody,
                requestsHelper.deviceId,
                Build.MODEL,
                "Android " + if (isTablet) "Tablet" else "Phone")
    }

    /**
     * Each override is a thin wrapper whose lambda receives the request body as it.
     */
    override fun loginWithPassword(password: String, login: String, isTablet: Boolean) = buildLoginRequest(isTablet) {
        addPasswordLogin(password, login, it)
    }

    override fun loginWithOauthCode(oauthcode: String, isTablet: Boolean) = buildLoginRequest(isTablet) {
        addOauthCode(oauthcode, it)
    }

    override fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean) = buildLoginRequest(isTablet) {
        addMsisdnToken(msisdnToken, it)
    }

    override suspend fun fetchSsoToken(): SSOToken {
        val request = deviceInfoProvider.createDeviceInfo()
        // Unlike the login methods, this suspends and uses createUnsecuredRestApi(false) instead
        // of restApiForChallenge, with no Rx wrapping.
        return webRequest.createUnsecuredRestApi(false)
            .getSsoToken(deviceSerial = request.deviceSerial, appName = flavorConstants.batchLiveApiKey)
    }

    override fun loginAutoDetect(isTablet: Boolean): Maybe<PairHash> =
            buildLoginRequest(isTablet) { addAutoType(it) }

    override fun loginWithBoxCode(boxCode: String, isTablet: Boolean): Maybe<PairHash> =
            buildLoginRequest(isTablet) { addBoxCode(boxCode, it) }

    override fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): Maybe<PairHash> =
            buildLoginRequest(isTablet) { addSmsCode(smsChallengeData, it) }
}
