/*
 * Manages the app's login session. It builds login parameters from device info, stored preferences
 * and SSO token strategies, calls the session API through a TVAPI or SAPI path picked from stored
 * preferences, and stores the returned token and user data. Logins are serialized by hand through
 * a TimeoutDeferred: login creates it at the start and completes it in finally, while
 * loginWithRetry and getOrRefreshToken wait on it with a timeout of backoffValue plus 1000 ms.
 * retryLogin handles each result: it may clear prefs, show a backoff message and wait, log out, or
 * call loginWithRetry again, up to 20 invocations. A "sessionChanged" intent action triggers a
 * token refresh, success emits on the log-in flow, and logout emits on the log-out flow.
 */
package app.base2

import android.util.Log
import app.cache.CacheInvalidator
import app.config.FeatureConfig
import app.di.prefs.BaseUrlHelper
import app.di3.PairingComponent
import app.zenvoto.ZenvotoApi
import app.login.support.DeviceInfoProvider
import app.messagequeue.NotificationSocket
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.getSsoTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.LoginParameters
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.TokenStrategyType
import api.ProvisionRepository
import app.tvapi.LoginApi
import tvapi.SessionApi
import app.ui.TimeoutDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import app.auth.xml.createSsoTokenStrategy
import app.auth.xml.firstValue
import java.net.CookieHandler
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * SessionHandler2 implementation; featureLevel is sent with every login request, and
 * flavorConstants is read only once, to take the fallback brand.
 */
class SessionHandler(
    private val sharedPrefs: UserPreferences,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val platformProvider: AuthPlatformResolver,
    private val zenvotoHelper: ZenvotoApi,
    private val cacheCleaner: CacheInvalidator,
    private val api: SessionApi,
    private val featureLevel: Int,
    private val sessionProvisionProvider: ProvisionRepository,
    private val backoffEvent: BackoffEvent,
    private val loginGlobalEvent: MutableSharedFlow<String?>,
    private val baseUrlHelper: BaseUrlHelper,
    private val paringTransaction: LoginApi,
    private val messageQueue: NotificationSocket,
    private val broadcastIntentMap: IntentEvents,
    private val componentProvider: PairingComponent,
    flavorConstants: FeatureConfig
) : SessionHandler2 {

    companion object {
        /**
         * Milliseconds logout waits after emitting the log-out event before it clears the backoff
         * flag.
         */
        private const val DEFAULT_LOGOUT_DELAY = 2000L
    }

    /**
     * Set while a login is running: login creates the deferred and completes it in finally, and
     * other callers wait on it instead of starting their own request.
     */
    private val lock = TimeoutDeferred()
    private val brand = flavorConstants.batchLiveApiKey
    /**
     * Milliseconds; it stays at 5000 except while handleBackoffError applies a server backoff, and
     * it also sizes the lock wait timeouts, so waiters wait longer during a backoff.
     */
    private var backoffValue = 5000L
    private val _logOutEvent =
        MutableSharedFlow<AuthenticationApi>()
    private val scope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Holds the session token; login replaces it on success, and the current or expired value is
     * what buildLoginParameters sends as OldToken.
     */
    private var expirableToken = Expirable<String>(null)

    /**
     * Replay of 1, so a collector that subscribes after a login still gets the latest success
     * signal.
     */
    private val logInEvent = MutableSharedFlow<Unit>(1)
    private val logOutEvent = LogOutEvent(_logOutEvent)

    /**
     * Collection of session-change actions starts at construction, so every instance begins
     * refreshing tokens on "sessionChanged" right away.
     */
    init {
        observeSessionChanged()
    }

    //region private
    private fun getStoredSessionId() =
        sharedPrefs.sessionId.let { if (it == "-1") "0" else it }

    /**
     * forcedRefreshDelay is in seconds and lastRefreshTime is set from getNow on each successful
     * login. Example: lastRefreshTime 1,000,000 and a delay of 60 give a timeout of 1,060,000; at
     * now = 1,030,000 this returns false even if ssoRefresh is true, and from 1,060,000 on it
     * returns ssoRefresh.
     */
    private fun shouldRefreshSession(ssoRefresh: Boolean, forcedRefreshDelay: Int): Boolean {
        val forceRefreshDelayMillis = forcedRefreshDelay * 1000L
        val sessionTimeout =
            sharedPrefs.lastRefreshTime + forceRefreshDelayMillis
        if (sessionTimeout > getNow()) {
            return false
        }
        return ssoRefresh
    }

    private fun buildLoginParameters(
        sapiToken: String?,
        ssoToken: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        featureLevel: Int,
        sendOldToken: Boolean,
        removeDevice: String?,
        ssoRefresh: Boolean
    ): LoginParameters {
        // Device info is built fresh on each call.
        val deviceInfo = deviceInfoProvider.createDeviceInfo()
        // All three token fields come from the same strategy, keyed by type. Brand falls back to
        // the flavor key when there are no session properties. OldToken is sent only when
        // requested, and it prefers the live value over the expired one.
        return LoginParameters(
            Device = deviceInfo.deviceType,
            Model = deviceInfo.deviceModel,
            Manufacturer = deviceInfo.deviceOem,
            Serial = deviceInfo.deviceSerial,
            ExpToken = ssoToken?.getToken(TokenStrategyType.SSO),
            SSOToken = ssoToken?.getToken(TokenStrategyType.M7SSO),
            RefreshToken = ssoToken?.getToken(TokenStrategyType.REFRESH),
            OSVersion = deviceInfo.osVersion,
            AppVersion = deviceInfo.appVersion,
            DeviceName = deviceInfo.devicePrettyName,
            RemoveDevice = removeDevice,
            LocalSessionId = getStoredSessionId(),
            Token = sapiToken,
            Brand = sessionProperties?.brand ?: brand,
            Data = sessionProperties?.provisionData,
            Reseller = platformProvider.resolvePlatform(),
            OldToken = if (sendOldToken) expirableToken.value ?: expirableToken.expiredValue else null,
            FeatureLevel = featureLevel,
            Lang = deviceInfo.language,
            SsoRefresh = ssoRefresh
        )
    }

    /**
     * Null when no SSO token is stored; otherwise the stored token is turned into a strategy
     * through the provision cache.
     */
    private fun buildSsoTokenStrategy(): SSOTokenStrategy? {
        return sharedPrefs.getSsoToken()?.let {
            sessionProvisionProvider.cache.createSsoTokenStrategy(it)
        }
    }

    /**
     * Fetches the SSO token from the pairing API first, then the provision; the session part may
     * be null.
     */
    private suspend fun fetchSessionAndToken(): Pair<SSOToken, SessionProperties?> {
        val ssoTokenResponse = paringTransaction.fetchSsoToken()
        val sessionProvision = sessionProvisionProvider.getOrFetchProvision()
        return Pair(ssoTokenResponse, sessionProvision?.session)
    }

    /**
     * SAPI path: the sessionProperties passed to login are not used here; the session comes from a
     * freshly fetched provision. A non-zero connection result aborts by throwing inside the
     * safeApiCall block.
     */
    private suspend fun loginWithSapi(sendOldToken: Boolean): Result<TvApiLoginResult> {
        return NetworkResultMapper.safeApiCall {
            val result = awaitConnection()
            if (result != 0) {
                throw Throwable("Error login response")
            }
            val (ssoTokenResponse, sessionProperties) = fetchSessionAndToken()
            loginInternal(
                sapiToken = ssoTokenResponse.token,
                ssoToken = null,
                sessionProperties = sessionProperties,
                sendOldToken = sendOldToken
            )
        }
    }

    private suspend fun loginWithTvApi(
        ssoStrategy: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean,
        removeDevice: String?,
        ssoRefresh: Boolean,
    ): Result<TvApiLoginResult> {
        return NetworkResultMapper.safeApiCall {
            loginInternal(
                sapiToken = null,
                ssoToken = ssoStrategy,
                sessionProperties = sessionProperties,
                sendOldToken = sendOldToken,
                removeDevice = removeDevice,
                ssoRefresh = ssoRefresh
            )
        }
    }

    /**
     * Returns 0 at once when a session cookie exists. Otherwise it waits for the first
     * featureLevelFlow value; a value of 1 logs the user out first, and any non-zero value makes
     * loginWithSapi throw.
     */
    private suspend fun awaitConnection(): Int {
        if (hasSessionCookie()) {
            return 0
        }
        val result = componentProvider.pairing.featureLevelFlow.firstValue()
        if (result == 1) {
            logout()
        }
        return result
    }

    /**
     * Each "sessionChanged" action calls getOrRefreshToken, whose runBlocking holds this
     * collector's coroutine until that login finishes.
     */
    private fun observeSessionChanged() {
        scope.launch {
            broadcastIntentMap.actionFlow("sessionChanged").collect {
                getOrRefreshToken()
            }
        }
    }

    /**
     * The server backoff is in seconds: a backoff of 30 gives 30000 ms, and a missing one gives
     * 5000 ms. The message shows the error label, or the error message when there is no label,
     * while the delay runs. backoffValue is then reset to 5000, and the returned copy has logOut
     * set to true.
     */
    private suspend fun <T> handleBackoffError(result: NorvatorErrorResult<T>): NorvatorErrorResult<T> {
        backoffValue = (result.error.backoff?.let { it.toLong() * 1000L } ?: 5000L)
        val backoffOsdData =
            createBackoffData(backoffValue, result.error.label ?: result.error.message)
        applyBackoffDelay(backoffOsdData, backoffValue)
        backoffValue = 5000L
        return result.copy(
            error = result.error.copy(
                logOut = true
            )
        )
    }

    /**
     * Copies the login result into the token field and preferences. ssoToken is stored before
     * refreshToken if both are present. The fingerprint interval is converted from seconds,
     * defaulting to 120 s, which gives 120000 ms.
     */
    private fun onLoginSuccess(
        result: SuccessResult<TvApiLoginResult>,
    ): Result<TvApiLoginResult> {
        with(result.data) {
            this@SessionHandler.expirableToken = this.expirableToken
            sharedPrefs.consentGiven = this.hasConsentBeenGiven
            sharedPrefs.demo = this.demo ?: false
            sharedPrefs.setUserName(this.userName)
            sharedPrefs.communityName = this.communityName
            sharedPrefs.brandName = this.brandName
            sharedPrefs.setResellerId(this.resellerId)
            sharedPrefs.setUserLogin(this.userLogin)
            sharedPrefs.userGuid = this.userGUID
            sharedPrefs.setCountryCode(this.countryCode)
            sharedPrefs.setParentalIconType(getPgIconType(this.countryCode))
            this.lang?.let { sharedPrefs.lang = it }
            (this.ssoToken ?: this.refreshToken)?.let { sharedPrefs.setSsoToken(it) }
            sharedPrefs.setUserStatus(params?.userStatus)
            sharedPrefs.fingerprintInterval =
                TimeUnit.SECONDS.toMillis(params?.fingerprintTimeInterval?.toLong() ?: 120L)
            sharedPrefs.fingerprintKey = params?.fingerprintKey
            sharedPrefs.fingerprintAliveUrl = params?.fingerprintIsAliveUrl
            sharedPrefs.fingerprintKeyGenDate = params?.fingerprintKeyGenDate ?: 0L
            sharedPrefs.subscriberId = params?.userSubscriberId

            // The message queue gets the new token under the same Expirable wrapper.
            messageQueue.setToken(expirableToken)
        }
        // reload has priority: it notifies all cache listeners, and update alone refreshes only
        // entitlements.
        if (result.data.reload == true) {
            cacheCleaner.notifyListeners()
        } else if (result.data.update == true) {
            cacheCleaner.notifyListeners(CacheType.Entitlements)
        }
        // tryEmit on the replay-1 flow stores the value for late collectors.
        getLogInEvent().tryEmit(Unit)
        return result
    }

    /**
     * Session prefs are cleared before the backoff wait, so the wait runs with no stored session.
     */
    private suspend fun <T> handleErrorWithClear(result: NorvatorErrorResult<T>): NorvatorErrorResult<T> {
        sharedPrefs.clearSessionPrefs()
        return handleBackoffError(result)
    }

    /**
     * Truncating conversion: 5000 ms gives 5 seconds and 5999 ms also gives 5.
     */
    private fun createBackoffData(
        backoffInMillis: Long, message: String?
    ): BackoffOSDData {
        val backoffSeconds = TimeUnit.MILLISECONDS.toSeconds(backoffInMillis)
        return BackoffOSDData(
            title = message, seconds = backoffSeconds
        )
    }

    /**
     * Null or any unlisted country code falls back to Nicam.
     */
    private fun getPgIconType(countryCode: String?): PGIconType {
        return when (countryCode) {
            "VN" -> PGIconType.Vietnam
            "RO" -> PGIconType.CNC
            "DE", "AT" -> PGIconType.FSK
            else -> PGIconType.Nicam
        }
    }

    /**
     * On success it records the refresh time that shouldRefreshSession reads. On a Norvator error
     * it first saves any SSO token carried by the error, and a strategy found in the error is used
     * for the next attempt. Results of any other type are returned unchanged.
     */
    private suspend fun retryLogin(
        ssoToken: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean,
        invocationCount: Int,
        removeDevice: String?,
        handleRetry: Boolean,
        result: Result<TvApiLoginResult>,
    ): Result<TvApiLoginResult> {
        var ssoToken1 = ssoToken
        return when (result) {
            is SuccessResult -> {
                sharedPrefs.lastRefreshTime = getNow()
                onLoginSuccess(result)
            }

            is NorvatorErrorResult -> {
                val error = result.error
                val message = error.message
                val ssoTokenStrategy = getSsoTokenStrategy(error)
                if (ssoTokenStrategy != null) {
                    sharedPrefs.setSsoToken(ssoTokenStrategy.getToken())
                    ssoToken1 = ssoTokenStrategy
                }
                // Written after the strategy token, so error.ssoToken wins when both are present.
                if (error.ssoToken != null) {
                    sharedPrefs.setSsoToken(error.ssoToken)
                }
                // Branch order matters: "No such member" clears and backs off, a device list
                // returns the raw result without retrying, and logOut logs out and returns the raw
                // result. Everything else backs off.
                val handleResult: NorvatorErrorResult<TvApiLoginResult> = when {
                    message == "No such member" -> {
                        handleErrorWithClear(result)
                    }

                    error.solution?.deviceList != null -> {
                        return result
                    }

                    error.logOut -> {
                        logout()
                        return result
                    }

                    else -> {
                        handleBackoffError(result)
                    }
                }
                // With handleRetry the handled error, with logOut set, is returned. Otherwise it
                // retries until invocationCount + 1 reaches 20: at 19 the raw result is returned,
                // so a start at 0 allows 20 attempts.
                if (handleRetry) {
                    handleResult
                } else if (invocationCount + 1 >= 20) {
                    result
                } else {
                    loginWithRetry(
                        ssoToken = ssoToken1,
                        sessionProperties = sessionProperties,
                        sendOldToken = sendOldToken,
                        invocationCount = invocationCount + 1,
                        removeDevice = removeDevice
                    )
                }
            }

            else -> result
        }
    }

    /**
     * Used by both paths. Any exception from createSession propagates to the caller's safeApiCall
     * block.
     */
    private suspend fun loginInternal(
        sapiToken: String?, ssoToken: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean, removeDevice: String? = null,
        ssoRefresh: Boolean = false
    ): TvApiLoginResult {
        // tokens with the "oro" prefix are sent with the "sol" prefix instead
        val base3BurnUrl = if (sapiToken?.substring(0, 3) == "oro") {
            "sol" + sapiToken.substring(3)
        } else {
            sapiToken
        }
        // Uses the constructor's featureLevel, not a per-call value.
        val loginParams = buildLoginParameters(
            base3BurnUrl,
            ssoToken,
            sessionProperties,
            featureLevel,
            sendOldToken,
            removeDevice,
            ssoRefresh,
        )
        // The community name is emitted only after the session request returns.
        return api.createSession(loginParams).also {
            loginGlobalEvent.emit(it.communityName)
        }
    }

    /**
     * If a backoff message is already shown, it does not emit a second one; it waits the delay
     * backoffEvent reports, in seconds, with zero or null meaning no wait. Otherwise it shows this
     * message, waits the full timeout and then clears it.
     */
    private suspend fun applyBackoffDelay(backoffTitle: BackoffOSDData, timeout: Long) {
        if (backoffEvent.getBackoffOsd() != null) {
            val millis = TimeUnit.SECONDS.toMillis(
                backoffEvent.getDelaySeconds()?.toLong() ?: 0L
            )
            if (millis.toLong() > 0) {
                delay(millis)
            }
            return
        }
        backoffEvent.emitBackoffOsd(backoffTitle)
        delay(timeout)
        backoffEvent.emitBackoffOsd(null)
    }

    /**
     * Checks if the session cookie is available.
     *
     * @return `true` if the session cookie is available, false otherwise.
     */
    private fun hasSessionCookie(): Boolean {
        // baseUrl must parse as a URI, and URI throws on a malformed string.
        val uri = URI(baseUrlHelper.baseUrl)
        val cookieHandler = CookieHandler.getDefault() ?: return false
        val cookies = cookieHandler.get(uri, emptyMap()) ?: return false
        // CookieHandler.get returns request headers, so a "Cookie" key means cookies exist for the
        // base URL.
        return cookies.any { it.key == "Cookie" }
    }

    override fun getLogInEvent(): MutableSharedFlow<Unit> = logInEvent
    //endregion

    override fun getOrRefreshToken(): String? = runBlocking {
        // Blocks the calling thread. If a login is in flight, it waits with a timeout of
        // backoffValue + 1000 ms and returns that login's token if one was set. Otherwise it runs
        // its own loginWithRetry, and any exception is logged and mapped to null.
        if (lock.hasDeferred) {
            lock.withTimeout(backoffValue + 1000L)
            val token = expirableToken.value
            if (token != null) return@runBlocking token
        }
        return@runBlocking try {
            val result = loginWithRetry()
            val tokenResult = result.data
            tokenResult?.expirableToken?.value
        } catch (e: Exception) {
            Log.e("SessionHandler", "login exception: ${e.message}")
            null
        }
    }

    /**
     * Waits on the lock at most 20 times, with a timeout argument of backoffValue + 1000 (6000
     * with the default backoff), then calls login even if a deferred is still present.
     */
    override suspend fun loginWithRetry(
        ssoToken: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean,
        invocationCount: Int,
        removeDevice: String?,
        ssoRefresh: Boolean,
        forcedRefreshDelay: Int,
        handleRetry: Boolean
    ): Result<TvApiLoginResult> = withContext(Dispatchers.Default) {
        // SessionHandler is synchronized with locking manually
        var iCount = 0
        while ((lock.hasDeferred && iCount < 20)) {
            lock.withTimeout(backoffValue + 1000L)
            iCount++
        }
        login(
            ssoToken,
            sessionProperties,
            sendOldToken,
            invocationCount,
            removeDevice,
            ssoRefresh,
            forcedRefreshDelay,
            handleRetry
        )
    }

    /**
     * Wraps the private shared flow; emits happen only in logout.
     */
    override fun getLogOutEvent(): LogOutEvent = logOutEvent

    /**
     * Only the in-memory token is expired; stored preferences are left as they are.
     */
    override fun expireToken() {
        expirableToken.expireNow()
    }

    /**
     * A blank token counts as logged out, the same as null.
     */
    override fun isLoggedIn(): Boolean {
        return !expirableToken.value.isNullOrBlank()
    }

    /**
     * The backoff flag also acts as a guard: while it is true, further logout calls return at
     * once. withoutEmit skips both the log-out event and the 2000 ms delay.
     */
    override suspend fun logout(withoutEmit: Boolean) {
        if (backoffEvent.getBackoffFlag().value) return
        backoffEvent.getBackoffFlag().emit(true)
        expireToken()
        sharedPrefs.clearSessionData()
        // The Zenvoto helper logs out first and then registers again.
        zenvotoHelper.logout()
        zenvotoHelper.register()
        if (!withoutEmit) {
            withContext(Dispatchers.Default) {
                // The authentication API is read after session data has been cleared and is sent
                // to log-out collectors.
                _logOutEvent.emit(sharedPrefs.getAuthenticationApi2())
            }
            delay(DEFAULT_LOGOUT_DELAY)
        }
        backoffEvent.getBackoffFlag().emit(false)
    }

    /**
     * Reads the current token only; unlike getOrRefreshToken, it never starts a login.
     */
    override fun getToken(): String? {
        return expirableToken.value
    }

    override suspend fun login(
        ssoToken: SSOTokenStrategy?, sessionProperties: SessionProperties?,
        sendOldToken: Boolean, invocationCount: Int, removeDevice: String?, ssoRefresh: Boolean,
        forcedRefreshDelay: Int, handleRetry: Boolean,
    ): Result<TvApiLoginResult> {
        // Created before any other work, so concurrent callers wait from this point.
        lock.createDeferred()
        expireToken()
        // An explicit strategy takes priority over one rebuilt from the stored SSO token.
        val strategy = ssoToken ?: buildSsoTokenStrategy()
        val authenticationApi = sharedPrefs.getAuthenticationApi2()
        val ssoRefreshFlag = shouldRefreshSession(ssoRefresh, forcedRefreshDelay)
        // TVAPI is used only when a strategy exists, and SAPI ignores the strategy. Any other
        // combination yields an ErrorResult without a request.
        val result = if (authenticationApi == AuthenticationApi.TVAPI && strategy != null) {
            loginWithTvApi(
                strategy,
                sessionProperties,
                sendOldToken,
                removeDevice,
                ssoRefreshFlag
            )
        } else if (authenticationApi == AuthenticationApi.SAPI) {
            loginWithSapi(sendOldToken)
        } else {
            ErrorResult<TvApiLoginResult>(
                IllegalStateException("Don't know how to authenticate.")
            )
        }

        // Exceptions while handling the result become an ErrorResult instead of propagating.
        try {
            return retryLogin(
                strategy,
                sessionProperties,
                sendOldToken,
                invocationCount,
                removeDevice,
                handleRetry,
                result
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ErrorResult(IllegalStateException("Session response cannot be handled properly."))
        } finally {
            // Runs on every exit path, so waiting callers are released even after an exception.
            lock.completeDeferred()
        }
    }
}
