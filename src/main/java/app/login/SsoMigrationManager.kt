/*
 * Moves a legacy SSO login onto the migrate-login endpoint once, when the feature flag allows it.
 * migrateSsoLogin finds the MigrateLogin endpoint in the provision and gathers a stored SSO token
 * or a stored username and password. It posts device info and the credential as JSON through
 * OkHttp, bridging the enqueue callback into a suspending result. Any returned SSO token is saved,
 * and the migration is then marked done in preferences, which later calls check before doing
 * anything.
 */
package app.login

import android.net.Uri
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.getDefContentType
import app.auth.xml.isM7SsoType
import app.auth.xml.parseSsoAuthResponse
import app.base2.NetworkResultMapper
import app.config.FeatureConfig
import app.login.support.DeviceInfoProvider
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.login.LegacyCredential
import app.norvator.tv.norvator.model.tvapi.login.MigrateLoginRequest
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.TokenStrategyType
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import com.google.gson.Gson
import java.io.IOException
import kotlin.reflect.KClass
import org.json.JSONObject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback

/**
 * Handles the SSO login migration flow: migrating legacy SSO tokens/credentials.
 */
class SsoMigrationManager(
    private val flavorConstants: FeatureConfig,
    private val sharedPrefs: UserPreferences,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {

    /**
     * Returns null when no SSO token is stored. A RefreshToken strategy is chosen when the
     * provision requests M7 SSO migration and migration is not yet done, or when the provision is
     * an M7 SSO type; otherwise the stored value is wrapped as a plain SSOToken.
     */
    private fun Provision.sharedPrefsSSOTokenStrategy(): SSOTokenStrategy? {
        val ssoToken = sharedPrefs.getSsoToken() ?: return null
        return when {
            isM7SSOMigration == true && !sharedPrefs.isMigrationDone() -> SSOTokenStrategy.RefreshToken(ssoToken)
            isM7SsoType() -> SSOTokenStrategy.RefreshToken(ssoToken)
            else -> SSOTokenStrategy.SSOToken(ssoToken)
        }
    }

    /**
     * Stores the token read back through an SSOToken strategy and then signals onSsoTokenSaved.
     */
    private fun saveSsoToken(ssoToken: String) {
        val strategy: SSOTokenStrategy = SSOTokenStrategy.SSOToken(ssoToken)
        sharedPrefs.setSsoToken(strategy.token)
        sharedPrefs.onSsoTokenSaved()
    }

    suspend fun migrateSsoLogin(provision: Provision, connectedDeviceID: String? = null) {
        // Returns at once when migration is disabled for this flavor or already done, so the
        // request is sent at most until the done flag is set.
        if (!flavorConstants.isTvapiMigrationEnabled || sharedPrefs.isMigrationDone()) return

        // These early returns leave the done flag unset, so a provision lacking authentication
        // functions, a MigrateLogin entry or its endpoint lets a later call try again.
        val authFunctions = provision.getAuthenticationFunctions() ?: return
        val migrateLoginAuthFunction = authFunctions[AuthenticationFunction.MigrateLogin] ?: return
        val endpoint = migrateLoginAuthFunction.endpoint ?: return
        val ssoTokenStrategy = provision.sharedPrefsSSOTokenStrategy()
        // The token is requested under the REFRESH type and is null when no SSO token is stored.
        val token = ssoTokenStrategy?.getToken(TokenStrategyType.REFRESH)

        val username = sharedPrefs.getUsername()
        val password = sharedPrefs.getPassword()
        // Both stored values are sent joined by a tab
        val legacyCredentials =
            username?.let { name -> password?.let { pass -> "$pass\t$name" } }

        // With neither a token nor stored credentials nothing is sent, but the migration is still
        // marked done below.
        if (token != null || legacyCredentials != null) {
            AuthenticationApiSelector.select(provision, sharedPrefs)

            val deviceInfoRequest = deviceInfoProvider.createDeviceInfo()
            // Stored username and password take precedence over the SSO token when both exist.
            val credentials = when {
                legacyCredentials != null -> LegacyCredential(credentials = legacyCredentials)
                token != null -> LegacyCredential(ssoToken = token)
                connectedDeviceID != null -> LegacyCredential(connectedDeviceId = true)
                else -> LegacyCredential()
            }
            val migrateRequest = MigrateLoginRequest(
                deviceInfo = deviceInfoRequest,
                credential = credentials
            )
            // The request is serialized with Gson and posted with the default content type to the
            // endpoint from the provision.
            val body = RequestBody.create(getDefContentType(), gson.toJson(migrateRequest))
            val okHttpRequest = Request.Builder().url(endpoint).post(body).build()
            val call = okHttpClient.newCall(okHttpRequest)
            // enqueue runs the call on OkHttp's own threads, and the coroutine suspends on the
            // deferred until a callback completes it with a Result.
            val migrationResponse = withContext(Dispatchers.IO) {
                val deferred = CompletableDeferred<Result<AuthenticationResponse>>()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        deferred.complete(NetworkResultMapper.run { e.toErrorResult() })
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // If reading the body throws, handling is delegated to onFailure and this
                        // callback returns, so the deferred is completed exactly once. Every "{}"
                        // in the body becomes "[]", so {"a":{}} is parsed as {"a":[]}.
                        val responseBody = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")

                        // A null body becomes an error result that names the request URL.
                        val result: Result<AuthenticationResponse> = when {
                            responseBody == null -> NetworkResultMapper.run {
                                IllegalStateException("Null response from ${call.request().url}").toErrorResult()
                            }
                            else -> try {
                                // Converts the body according to the expected response type
                                val responseClass: KClass<*> = AuthenticationResponse::class
                                // With responseClass set to AuthenticationResponse, the body is
                                // parsed by Gson into that class.
                                val converted: Any? = when (responseClass) {
                                    Int::class -> responseBody.toInt()
                                    Long::class -> responseBody.toLong()
                                    Boolean::class -> responseBody.toBoolean()
                                    String::class -> responseBody
                                    JSONObject::class -> JSONObject(responseBody)
                                    XmlAuthResponse::class -> responseBody.parseSsoAuthResponse()
                                    Uri::class -> Uri.parse(responseBody)
                                    else -> (gson ?: throw IllegalStateException())
                                        .fromJson(responseBody, AuthenticationResponse::class.java)
                                }
                                // A converted value that is already a Result is passed through
                                // unchanged; any other value is wrapped as a success result.
                                when (converted) {
                                    is Result<*> -> converted as Result<AuthenticationResponse>
                                    else -> NetworkResultMapper.run { converted.toSuccessResult() } as Result<AuthenticationResponse>
                                }
                            } catch (e: Exception) {
                                // Any conversion exception is printed and returned as an
                                // ErrorResult rather than thrown.
                                e.printStackTrace()
                                ErrorResult(e)
                            }
                        }
                        deferred.complete(result)
                    }
                })
                deferred.await()
            }.getData()
            // Only a non-null ssoToken in the migration response replaces the stored token.
            migrationResponse?.ssoToken?.let(::saveSsoToken)
        }

        // Reached after any completed attempt, whether or not a token was saved, so no migration
        // request is sent on later calls.
        sharedPrefs.setMigrationDone(true)
    }
}
