/*
 * Runs the TV sign-in flow: it reads the stored SSO token, fetches a provision to build the token
 * strategy and refresh settings, and asks the login repository to sign in. Outcomes go out on
 * three shared flows. Login results and retry prompts replay their last value to late collectors,
 * while device-removal prompts do not. A success runs the post-login steps before LoginSuccess is
 * emitted. A retry prompt's action clears the backoff display and runs the stored-token login
 * again.
 */
package app.login.support

import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getNotificationLabel
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.norvator.tv.norvator.model.tvapi_login.login.LoginError
import app.norvator.tv.norvator.model.tvapi_login.login.LoginResult
import app.norvator.tv.norvator.model.tvapi_login.login.LoginSuccess
import app.auth.LoginPrefsChecker
import app.auth.LogoutListener
import app.auth.SessionStarter
import app.auth.SsoLoginController
import app.auth.SsoLoginRepository
import app.ui.membericon.BaseViewModel
import app.cache.CacheInvalidator
import app.config.FeatureConfig
import app.zenvoto.ZenvotoHelper
import app.base2.BackoffEvent
import app.base2.LogOutEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import messaging.token.MessagingTokenRefresher
import app.prefs2.UserPreferences
import app.controllers.ProfileNotifier
import api.ConsentManager
import app.auth.xml.createSsoTokenStrategy
import app.auth.xml.getTvapiSsoAuthenticator

class LoginViewModel(
    private val provisionRepository: ConsentManager,
    private val sharedPrefs: UserPreferences,
    private val profileController: ProfileNotifier,
    private val logInUseCase: SsoLoginRepository,
    private val memberSelectionUseCase: LoginPrefsChecker,
    private val flavorConstants: FeatureConfig,
    private val firebaseInitializer: MessagingTokenRefresher,
    private val dispatcher: CoroutineDispatcher,
    private val cacheCleaner: CacheInvalidator,
    private val zenvotoHelper: ZenvotoHelper,
    private val sessionInvalidator: SsoLoginController,
    private val backoffEvent: BackoffEvent,
    private val backFromLoginUseCase: SessionStarter,
    val logOutEvent: LogOutEvent
) : BaseViewModel() {

    /**
     * With replay = 1, a collector that subscribes after the emission still receives the most
     * recent result, and the same holds for the retry flow below.
     */
    private val loginResultEvent = MutableSharedFlow<LoginResult>(replay = 1)
    val loginResult: SharedFlow<LoginResult> = loginResultEvent
    private val _retryEvent = MutableSharedFlow<RetryOSDData>(replay = 1)
    val retryEvent: SharedFlow<RetryOSDData> = _retryEvent

    /**
     * Without replay, a prompt emitted while no collector is subscribed is lost.
     */
    private val _removeDeviceEvent = MutableSharedFlow<RemoveDeviceModel>()
    val removeDeviceEvent: SharedFlow<RemoveDeviceModel> = _removeDeviceEvent

    /**
     * Only devices flagged removable are forwarded, and the current device id is passed along
     * unchanged beside them.
     */
    private suspend fun emitRemoveDeviceEvent(errorLabel: String?, deviceList: DeviceList) {
        _removeDeviceEvent.emit(
            RemoveDeviceModel(
                errorLabel,
                deviceList.currentDeviceId,
                deviceList.devices.filter { it.removable }
            )
        )
    }

    /**
     * The steps run in sequence on the caller's coroutine: listeners are notified and the profile
     * is refreshed before success is emitted, and messages are fetched only after the emit
     * returns.
     */
    private suspend fun onLoggedIn(isFreshLogIn: Boolean) {
        cacheCleaner.notifyListeners()
        profileController.refreshProfile()
        if (flavorConstants.isFirebaseEnabled) {
            firebaseInitializer.refreshToken()
        }
        if (isFreshLogIn) {
            (sharedPrefs.getContactId() ?: sharedPrefs.getUserName())?.let {
                zenvotoHelper.setupContact(it)
            }
        }
        // The auto-login flag is decided by the member-selection checker at this point, not by the
        // caller.
        loginResultEvent.emit(LoginSuccess(memberSelectionUseCase.shouldAutoLogin()))
        zenvotoHelper.getMessages()
    }

    private suspend fun provisionAndLogIn(
        ssoToken: String,
        deviceToRemove: String?,
    ): Result<TvApiLoginResult> {
        // A null provision gives forcedRefresh false, a delay of 0 and a null session, yet the
        // token strategy is still built from it.
        val provision = provisionRepository.fetchProvision()
        val forcedRefresh =
            provision?.let { it.getTvapiSsoAuthenticator()?.forcedRefresh } ?: false
        val forcedRefreshDelay =
            provision?.let { it.getTvapiSsoAuthenticator()?.forcedRefreshDelay } ?: 0
        val ssoTokenStrategy = provision.createSsoTokenStrategy(ssoToken)
        return logInUseCase.loginWithSsoToken(
            ssoTokenStrategy, provision?.session, deviceToRemove = deviceToRemove,
            forcedRefresh = forcedRefresh, forcedRefreshDelay = forcedRefreshDelay
        )
    }

    /**
     * This launches on the scope's default dispatcher, unlike the login paths, which use the
     * injected dispatcher.
     */
    fun backFromLogin(action: LogoutListener) {
        viewModelScope.launch {
            backFromLoginUseCase.startSession(action)
        }
    }

    /**
     * The flag true makes onLoggedIn also set up the messaging contact.
     */
    fun startFreshLogIn() =
        viewModelScope.launch(dispatcher) {
            onLoggedIn(true)
        }

    /**
     * A member switch emits success with auto-login off and skips the onLoggedIn side effects.
     */
    fun switchMember(memberId: String) =
        viewModelScope.launch {
            sharedPrefs.setMemberId(memberId)
            sessionInvalidator.reloadSessionData()
            loginResultEvent.emit(LoginSuccess(shouldAutoLogin = false))
        }

    fun logInWithStoredToken(deviceToRemove: String? = null) {
        viewModelScope.launch(dispatcher) {
            // A blank token counts as missing. For example, "  " becomes null, so login data is
            // cleared and LoginError is emitted.
            val ssoToken = sharedPrefs.getSsoToken()?.takeIf(String::isNotBlank)

            if (ssoToken == null) {
                sharedPrefs.clearLoginData()
                loginResultEvent.emit(LoginError)
                return@launch
            }

            // deviceToRemove is passed through to the repository, so a call made after the removal
            // prompt can name the device to drop.
            when (val result = provisionAndLogIn(ssoToken, deviceToRemove)) {
                is SuccessResult -> onLoggedIn(isFreshLogIn = false)

                else -> {
                    // The device-removal prompt is shown only when a NorvatorErrorResult carries a
                    // device list.
                    val deviceList = (result as? NorvatorErrorResult)?.error?.solution?.deviceList
                    if (result is NorvatorErrorResult && deviceList != null) {
                        emitRemoveDeviceEvent(result.error.label, deviceList)
                    } else {
                        // Any other failure: reset the backoff and offer a retry
                        backoffEvent.emitBackoffOsd(BackoffOSDData(null, -1))
                        // When the result has no notification label, a generic error key is shown
                        // instead.
                        val retryEveny = RetryOSDData(
                            result.getNotificationLabel() ?: "sg.ui.error.something.wrong")
                            {
                                // The action runs later from outside this coroutine, so it
                                // launches its own. It first clears the backoff display and then
                                // reruns the login without a device to remove.
                                viewModelScope.launch(dispatcher) {
                                    backoffEvent.emitBackoffOsd(null)
                                    logInWithStoredToken()
                                }
                            }

                        _retryEvent.emit(retryEveny)
                    }
                }
            }
        }
    }
}
