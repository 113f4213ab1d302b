/*
 * Runs a TV app's login lifecycle. On each return from the background or from a login activity it
 * chooses one of three paths: resume a stored session, wait for a pairing hash, or show the
 * login-type chooser. Pair hashes from auto-detect, activity results and device switching all go
 * to one LoginChallengeHandler built in init, whose mapper shows the device list when the error is
 * "toomany". A stored session is checked through featureLevelFlow, where state 0 leads to
 * retryLogin. On success that refreshes the profile, runs post-login work, and then either shows
 * member selection or logs in with the stored member id. Coroutines run in the injected scope, and
 * Rx subscriptions join the injected CompositeDisposable, so their lifetime belongs to whoever
 * owns those objects.
 */
package app.login

import android.content.Intent
import app.actions.AnalyticsTracker
import app.norvator.tv.norvator.ds.models.stats.errors.UHttpError
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.logged_device.getDeviceEntries
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.notificationLabel
import challenge.LoginActions
import challenge.LoginChallengeHandler
import app.config.FeatureConfig
import app.ui.AppComponentHolder
import app.zenvoto.ZenvotoHelper
import app.auth.xml.firstValue
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import app.util2.Mapper2
import app.auth.LoginPrefsChecker
import app.di.prefs.BaseUrlHelper
import app.di.prefs.DeviceInfo2
import app.di.prefs.RestApiFactory
import app.tvapi.LoginApi
import app.prefs2.RemoteConfig
import app.prefs2.UserPreferences
import prefs.resetLoginState
import app.controllers.ProfileNotifier
import api.ConsentManager
import app.di3.PairingRepository
import app.di3.PushRegistrar
import app.di3.UserInfoRepository
import retrofit2.HttpException
import io.reactivex.disposables.CompositeDisposable
import app.base2.BackoffEvent
import app.base2.SessionHandler2

/**
 * The overridden LoginFlowListener methods plus observeParingTransaction and handlePairHash are
 * the only non-private entry points, and every private method is reached from them.
 */
class LoginPresenter(
    private val view: LoginView,
    private val loginActions: LoginActions,
    private val disposables: CompositeDisposable,
    private val coroutineScope: CoroutineScope,
    private val profileController: ProfileNotifier,
    private val remoteConfigProvider: RemoteConfig,
    private val zenvotoHelper: ZenvotoHelper,
    private val sharedPrefs: UserPreferences,
    private val appsFlyerManager: app.analytics.AnalyticsTracker,
    private val memberSelectionUseCase: LoginPrefsChecker,
    private val utilitiesDataAccess: PushRegistrar,
    private val userInfoProvider: UserInfoRepository,
    private val backoffEvent: BackoffEvent,
    private val tvApiSessionHandler: SessionHandler2,
    private val webRequest: RestApiFactory,
    private val flavorConstants: FeatureConfig,
    private val requestsHelper: DeviceInfo2,
    private val paringTransaction: LoginApi,
    private val login: PairingRepository,
    private val baseUrlHelper: BaseUrlHelper,
    private val provisionRepository: ConsentManager
) : LoginFlowListener {
    /**
     * Set by initChallengeHandler from init. Reading it earlier throws
     * UninitializedPropertyAccessException, and the lazy controller below captures it on first
     * use.
     */
    private lateinit var baseLoginChallengeHandler: LoginChallengeHandler
    /**
     * Built only on first read, which happens in logoutAndReset after init has run, so the handler
     * it receives is already assigned.
     */
    private val sapiLogoutToDemoUseCase: LoginChallengeController by lazy {
        LoginChallengeController(
            baseLoginChallengeHandler,
            webRequest.createRestApi(true, false),
            requestsHelper,
            flavorConstants
        )
    }

    init {
        initChallengeHandler()
    }

    /**
     * Stores the id, or "0" when it is null, then logs in the session. Success calls
     * showLoginOptions(true). An HTTP failure passes its parsed message to handleError, and any
     * other throwable passes an empty string, which ends in onLoginFailed.
     */
    private fun loginWithId(id: String?) {
        this.coroutineScope.launch {
            sharedPrefs.setMemberId(id ?: "0")
            when (val result = tvApiSessionHandler.login()) {
                is SuccessResult -> showLoginOptions(true)
                is ErrorResult -> handleError(if (result.throwable is HttpException) UHttpError.getHttpError(result.throwable).message else "")
                is NorvatorErrorResult -> handleError(result.error.message)
            }
        }
    }


    /**
     * Post-login work. The user-info collection runs on IO at the same time as finishLogin, which
     * is called at once without waiting for it.
     */
    private fun onLoginComplete(areMembersEnabled: Boolean, id: String? = null) {
        this.webRequest.clearCache()
        if (this.flavorConstants.isRemoteConfigEnabled()) {
            this.remoteConfigProvider.fetchConfig()
        }
        if (this.flavorConstants.hasPostLoginScreen()) {
            this.view.showPostLoginScreen()
        }
        this.coroutineScope.launch(Dispatchers.IO) {
            userInfoProvider.getUserInfo().collect { userInfo ->
                getAppSettings().trackUserInfoUpdated(userInfo)
                // An explicit id wins over the stored user name. When both are null, contact setup
                // is skipped for that emission, and every emission of the user-info flow repeats
                // this step.
                val resolvedId = id ?: sharedPrefs.getUserName()
                if (resolvedId != null) {
                    zenvotoHelper.setupContact(resolvedId)
                }
            }
            // Reached only after the user-info flow completes, so a flow that never completes
            // never refreshes the token.
            zenvotoHelper.refreshToken()
        }
        finishLogin(areMembersEnabled)
    }

    /**
     * Opens member selection when it is needed. Otherwise, if members are disabled, it clears the
     * stored member first, and loginWithId stores "0" whenever the id it then reads is null.
     */
    private fun finishLogin(areMembersEnabled: Boolean) {
        if (this.needsMemberSelection()) {
            showLoginScreen()
        } else {
            if (!areMembersEnabled) {
                this.sharedPrefs.clearMember()
            }
            this.loginWithId(this.sharedPrefs.getMemberId())
        }
    }

    private fun getAppSettings(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    /**
     * Any result with non-null data counts as success, whatever its type. Otherwise it emits a
     * backoff OSD and shows a retry OSD whose action calls this method again with the same flag,
     * so retries repeat only when the user triggers them.
     */
    private fun retryLogin(shouldReloginOnCancellation: Boolean) {
        this.coroutineScope.launch {
            val result: Result<TvApiLoginResult> = tvApiSessionHandler.loginWithRetry(handleRetry = true)
            if (result.data != null) {
                reloadUserData()
                return@launch
            }
            backoffEvent.emitBackoffOsd(BackoffOSDData(null, -1L))
            view.showRetryOsd(
                RetryOSDData(
                    result.notificationLabel ?: "sg.ui.error.something.wrong",
                    ReloginAction(this@LoginPresenter, shouldReloginOnCancellation)
                )
            )
        }
    }

    /**
     * Retry action for the OSD. Each invocation first emits a null backoff OSD, then starts one
     * new retryLogin in the presenter's scope with the captured flag.
     */
    private inner class ReloginAction(
        private val presenter: LoginPresenter,
        private val shouldReloginOnCancellation: Boolean
    ) : () -> Unit {
        override fun invoke() {
            this.presenter.coroutineScope.launch {
                presenter.backoffEvent.emitBackoffOsd(null)
                presenter.retryLogin(shouldReloginOnCancellation)
            }
        }
    }

    /**
     * Only the exact text "No such member" resets the member and restarts the flow. Every other
     * message, including an empty or null one, reports a login failure.
     */
    private fun handleError(message: String?) {
        if (message == "No such member") {
            resetSession()
        } else {
            this.loginActions.onLoginFailed()
        }
    }

    /**
     * Clears the member, then re-enters onBackFromBackground(false). If a session token is still
     * stored, this leads back through syncProfile.
     */
    private fun resetSession() {
        this.sharedPrefs.clearMember()
        onBackFromBackground(false)
    }

    private fun initChallengeHandler() {
        // Returns true only for a "toomany" challenge, after showing the device list. For example,
        // error "toomany" with a null secret shows the entries with "" and returns true, and any
        // other error returns false without touching the view.
        val mapper = object : Mapper2<PairHash, Boolean> {
            override fun map(challenge: PairHash): Boolean {
                if (challenge.error == "toomany") {
                    this@LoginPresenter.view.showDevices(
                        getDeviceEntries(challenge.devices),
                        challenge.secret ?: ""
                    )
                    return true
                }
                return false
            }
        }
        baseLoginChallengeHandler = LoginChallengeHandler(this.sharedPrefs, this.loginActions, mapper)
    }

    private fun isDevBuild(): Boolean {
        return "release" == "dev"
    }

    /**
     * Each call adds a new subscription to the shared disposables. Errors are only printed, so a
     * failed auto-detect is not retried until this is called again.
     */
    fun observeParingTransaction() {
        this.disposables.add(
            this.paringTransaction.loginAutoDetect(this.loginActions.isPairingMode()).subscribe(
                { pairHash -> this@LoginPresenter.baseLoginChallengeHandler.handle(pairHash, 1) },
                { err -> err.printStackTrace() }
            )
        )
    }

    /**
     * Hashes from activity results and device switching pass 0 here, while auto-detect passes 1.
     */
    fun handlePairHash(pairHash: PairHash) {
        this.baseLoginChallengeHandler.handle(pairHash, 0)
    }

    /**
     * Makes sure a cookie handler exists before the chooser starts any login request.
     */
    private fun showRelogin(shouldReloginOnCancellation: Boolean) {
        setupCookies()
        this.view.showChooseLoginType(getLoginTypes(), shouldReloginOnCancellation)
    }

    /**
     * The catch prints an upstream error and lets the flow complete, which stops further states.
     * Because flowOn moves only the upstream to IO, the collector below runs in the scope's own
     * context.
     */
    private fun syncProfile(isBackFromBackground: Boolean) {
        resetLoginState()
        this.coroutineScope.launch {
            login.featureLevelFlow
                .catch { throwable -> throwable.printStackTrace() }
                .flowOn(Dispatchers.IO)
                .collect(
                    object : FlowCollector<Int> {
                        override suspend fun emit(state: Int) {
                            // Each emission is acted on. State 0 retries login with
                            // isBackFromBackground as the relogin-on-cancel flag, 1 clears the
                            // session and restarts the flow, 2 reports failure, and any other
                            // value is ignored.
                            when (state) {
                                0 -> this@LoginPresenter.retryLogin(isBackFromBackground)
                                1 -> {
                                    this@LoginPresenter.sharedPrefs.clearSession()
                                    this@LoginPresenter.onBackFromBackground(false)
                                }
                                2 -> this@LoginPresenter.loginActions.onLoginFailed()
                            }
                        }
                    }
                )
        }
    }

    /**
     * Clears push registration, session, messaging contact and consents before any new login.
     * Without pairing it just shows the login types. With pairing, a failed demo logout is retried
     * once against a freshly fetched base URL. A blank URL skips the retry and shows the login
     * types, and a second failure leaves the coroutine.
     */
    private fun logoutAndReset() {
        this.coroutineScope.launch {
            // The in-progress flag set here is cleared by showLoginOptions on success, or
            // explicitly in the blank-URL branch.
            loginActions.setInProgress(true)
            utilitiesDataAccess.unregisterPushToken()
            sharedPrefs.clearSession()
            zenvotoHelper.clearSession()
            zenvotoHelper.unregister()
            // Cookies and the consent reset come after the session clear, so the next login starts
            // with no stored session.
            setupCookies()
            provisionRepository.resetSessionProvision()
            if (!flavorConstants.isPairingEnabled()) {
                view.showChooseLoginType(getLoginTypes())
                return@launch
            }
            try {
                sapiLogoutToDemoUseCase.registerDevice(loginActions.isPairingMode())
                showLoginOptions(false)
            } catch (e: Exception) {
                // Retry the demo logout with a freshly fetched base URL
                baseUrlHelper.baseUrl = login.loginEventFlow.firstValue()
                if (!baseUrlHelper.baseUrl.isBlank()) {
                    sapiLogoutToDemoUseCase.registerDevice(loginActions.isPairingMode())
                    showLoginOptions(false)
                } else {
                    loginActions.setInProgress(false)
                    view.showChooseLoginType(getLoginTypes())
                }
            }
        }
    }


    /**
     * A resultCode of -1 is Activity.RESULT_OK. For codes 2 and 5, doAfterLogin runs first. With
     * no data the flow restarts, and with data only a "pairHashExtra" extra triggers further work.
     */
    override fun handleLoginActivityResult(requestCode: Int, resultCode: Int, data: Intent?, doAfterLogin: () -> Unit) {
        if (resultCode == -1) {
            if (requestCode == 2 || requestCode == 5) {
                doAfterLogin()
                if (data == null) {
                    onBackFromBackground(false)
                } else {
                    if (data.hasExtra("pairHashExtra")) {
                        handlePairHash(data.getSerializableExtra("pairHashExtra") as PairHash)
                    }
                }
            } else if (requestCode == 4) {
                // Null data gives a null id, which loginWithId stores as "0".
                loginWithId(data?.getStringExtra("id_key"))
            }
        } else if (!this.flavorConstants.isPairingEnabled()) {
            onBackFromBackground(false)
        } else if (requestCode == 5) {
            onBackFromBackground(false)
        } else {
            this.view.setResultPending(false)
        }
    }

    /**
     * Installs cookies and resets consents before deciding the path. A non-empty token resumes the
     * session, pairing waits for a hash, and otherwise the chooser is shown.
     */
    override fun onBackFromBackground(isBackFromBackground: Boolean) {
        setupCookies()
        this.provisionRepository.resetSessionProvision()
        if (!this.sharedPrefs.getSessionToken().isNullOrEmpty()) {
            syncProfile(isBackFromBackground)
        } else if (this.flavorConstants.isPairingEnabled()) {
            observeParingTransaction()
        } else {
            this.view.showChooseLoginType(getLoginTypes())
        }
    }

    /**
     * When logged in, it suspends until the view answers the confirmation.
     */
    override fun loginOrLogout(shouldReloginOnCancellation: Boolean) {
        if (this.sharedPrefs.isLoggedIn()) {
            this.coroutineScope.launch {
                if (view.awaitLoginConfirmation()) {
                    // logoutAndReset launches its own coroutine and returns at once, so the
                    // analytics logout and the logged-out flag run without waiting for the reset.
                    logoutAndReset()
                    appsFlyerManager.logOut()
                    sharedPrefs.setLoggedIn(false)
                } else {
                    view.setResultPending(false)
                }
            }
        } else {
            // A leftover session is cleared before the chooser is shown, so the new login does not
            // mix with it.
            if (this.sharedPrefs.hasSession()) {
                this.sharedPrefs.clearSession()
            }
            showRelogin(shouldReloginOnCancellation)
        }
    }

    /**
     * Uses the device id and the secret from the "toomany" device list. The resulting hash goes
     * through the same handler path as handlePairHash, with 0, and errors are only printed.
     */
    override fun onDeviceLoggedIn(loggedDevice: DeviceEntry, secret: String) {
        this.loginActions.setInProgress(true)
        this.disposables.add(
            this.login.changeSerial(
                loggedDevice.id,
                secret,
                null
            ).subscribe(
                { pairHash -> this@LoginPresenter.baseLoginChallengeHandler.handle(pairHash, 0) },
                { err -> err.printStackTrace() }
            )
        )
    }

    /**
     * Builds the list in the fixed order SMS, DIGIT_LOGIN, PASS_LOGIN, SSO, and the list is empty
     * when no flag is set. For example, SMS and SSO enabled gives [SMS, SSO].
     */
    override fun getLoginTypes(): List<LoginType> {
        return mutableListOf<LoginType>().apply {
            if (this@LoginPresenter.flavorConstants.isSmsEnabled) {
                add(LoginType.SMS)
            }
            if (this@LoginPresenter.flavorConstants.isDigitLoginEnabled || isDevBuild()) {
                add(LoginType.DIGIT_LOGIN)
            }
            if (this@LoginPresenter.flavorConstants.isPassLoginEnabled || isDevBuild()) {
                add(LoginType.PASS_LOGIN)
            }
            if (this@LoginPresenter.flavorConstants.isSsoEnabled || isDevBuild()) {
                add(LoginType.SSO)
            }
        }
    }

    /**
     * Ends loginActions progress, forwards the flag to the view (true from loginWithId, false from
     * logoutAndReset), and marks a result as pending.
     */
    private fun showLoginOptions(isLogInAction: Boolean) {
        this.loginActions.setInProgress(false)
        this.view.setLoginInProgress(isLogInAction)
        this.view.setResultPending(true)
    }

    /**
     * onLoginComplete starts only after refreshProfile returns, so post-login work follows the
     * refreshed profile.
     */
    private fun reloadUserData() {
        this.coroutineScope.launch {
            profileController.refreshProfile()
            onLoginComplete(sharedPrefs.areMembersEnabled())
        }
    }

    private fun showLoginScreen() {
        this.view.showMemberSelection()
    }

    /**
     * Skips selection while it is already shown, which keeps it from being reopened on top of
     * itself.
     */
    private fun needsMemberSelection(): Boolean {
        return !this.view.isMemberSelectionShown() && this.memberSelectionUseCase.shouldAutoLogin()
    }

    /**
     * Installs a process-wide CookieManager with an in-memory store that accepts all cookies, but
     * only when no default handler exists. An existing handler is left as it is.
     */
    private fun setupCookies() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        }
    }

}
