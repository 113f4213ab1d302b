/*
 * Base view model that logs in with an SSO token and reports the outcome to the UI through flows.
 * logIn asks the login repository for a result. On success it calls the subclass hook
 * onLoginSucceeded, emits a success finish event and tracks the login state. A Norvator error
 * leads to a remove-device event, a notification, or a backoff OSD followed by a replayed retry
 * offer whose callback runs logIn again. Every shown message is sent three ways: an app-message
 * event, a notification or OSD flow, and an error to the message queue.
 */
package landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getNotificationLabel
import app.norvator.tv.norvator.model.tvapi.getSsoTokenStrategy
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse

import app.base2.BackoffEvent

import app.ui.AppComponentHolder

import app.auth.SsoLoginRepository

import api.ConsentManager

import app.messagequeue.NotificationSocket

import app.di3.TranslationService

import app.zenvoto.ZenvotoHelper

import app.actions.AnalyticsTracker

import app.prefs2.UserPreferences

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Translation calls such as translateAsync and translate are delegated to translator. Subclasses
 * must supply buildSsoTokenStrategy and onLoginSucceeded.
 */
abstract class LoginViewModel(
    protected val provisionRepository: ConsentManager,
    private val logInUseCase: SsoLoginRepository,
    val sharedPrefs: UserPreferences,
    protected val translator: TranslationService,
    private val zenvotoHelper: ZenvotoHelper,
    private val backoffEvent: BackoffEvent,
    private val messageQueue: NotificationSocket,
) : ViewModel(),
    TranslationService by translator {

    /**
     * Starts false; removeDeviceAndLogIn sets it true while its login runs, and subclasses can set
     * it through mutableShowProgress.
     */
    private val _showProgress = MutableStateFlow(false)
    private val _banner = MutableStateFlow(null as String?)

    /**
     * With no replay and no buffer, an emit made while nothing collects is dropped, and an emit
     * made while collectors exist suspends until they take it.
     */
    private val _removeDeviceEvent = MutableSharedFlow<RemoveDeviceModel>()
    private val _notification = MutableSharedFlow<String>()
    private val _notificationOSD = MutableSharedFlow<OSDData>()
    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    private val _finishEvent = MutableSharedFlow<AuthenticationFinishResult>()

    /**
     * Replay of one lets a collector that subscribes after the emit still receive the latest retry
     * offer.
     */
    private val _retryEvent = MutableSharedFlow<RetryOSDData>(replay = 1)

    /**
     * Read-only view of the banner; subclasses write it through mutableBanner.
     */
    val banner: SharedFlow<String?> = _banner.asStateFlow()
    val removeDeviceEvent: SharedFlow<RemoveDeviceModel> = _removeDeviceEvent

    val showProgress: SharedFlow<Boolean> = _showProgress
    val notification: SharedFlow<String> = _notification
    val notificationOSD: SharedFlow<OSDData> = _notificationOSD
    val appMessageEvent: SharedFlow<AppMessageEvent> = _appMessageEvent
    val finishEvent: SharedFlow<AuthenticationFinishResult> = _finishEvent

    val retryEvent: SharedFlow<RetryOSDData> = _retryEvent

    protected val mutableBanner: MutableStateFlow<String?> get() = _banner

    protected val mutableShowProgress: MutableStateFlow<Boolean> get() = _showProgress

    /**
     * The getter resolves the tracker from AppComponentHolder on every access.
     */
    val analytics: AnalyticsTracker get() = AppComponentHolder.getApiComponent()

    suspend fun getProvision(): Provision? = provisionRepository.fetchProvision()

    suspend fun getUnsubscribeToken() = sharedPrefs.getTranslated(translator, "unsubscribe")
    abstract fun buildSsoTokenStrategy(token: String): SSOTokenStrategy

    abstract fun onLoginSucceeded()

    protected suspend fun emitFinishEvent(result: AuthenticationFinishResult) {
        _finishEvent.emit(result)
    }

    /**
     * Device-list and non-retryable errors go to [handleResultError]; retryable ones wait for the
     * backoff and then offer a retry.
     */
    private suspend fun handleNorvatorError(
        result: NorvatorErrorResult<*>,
        ssoToken: SSOTokenStrategy,
        sessionProperties: SessionProperties?
    ) {
        // The device-list check runs before the retry flag, so a retryable error that carries a
        // device list still leads to the removal dialog and not to a retry.
        if (result.error.solution?.deviceList != null) {
            handleResultError(result)
            return
        }

        if (!result.error.retry) {
            handleResultError(result)
            return
        }

        // Shows the backoff OSD before the retry is offered; the retry callback clears it by
        // emitting null.
        backoffEvent.emitBackoffOsd(BackoffOSDData(null, -1L))

        // Falls back to a generic label key when the error yields no notification label.
        val errorText = result.getNotificationLabel() ?: "sg.ui.error.something.wrong"

        // The callback is not suspending, so it launches in viewModelScope. It uses the token
        // strategy carried by the error when there is one, else the strategy from the failed
        // attempt.
        val retrySso: () -> Unit = {
            viewModelScope.launch {
                backoffEvent.emitBackoffOsd(null)
                val tokenStrategy = result.error.getSsoTokenStrategy() ?: ssoToken
                logIn(tokenStrategy, sessionProperties)
            }
        }
        _retryEvent.emit(
            RetryOSDData(
                text = errorText, retrySso
            )
        )
    }


    /**
     * If the error has a device list, a remove-device event is emitted, else the error text is shown.
     */
    protected suspend fun <T> handleResultError(result: Result<T>) {
        when (result) {
            is NorvatorErrorResult -> {
                // Only removable devices are offered. The return skips the notification, so a
                // device-list error shows just the removal dialog.
                result.error.solution?.deviceList?.let {
                    _removeDeviceEvent.emit(
                        RemoveDeviceModel(
                            result.error.label, it.currentDeviceId, it.devices
                                .filter { entry -> entry.removable }
                        )
                    )
                    return
                }
                // An error with no notification label shows nothing and sends nothing to the
                // message queue.
                result.getNotificationLabel()
                    ?.let {
                        showNotification(
                            it,
                            statusCode = result.error.userCode,
                            apiMessage = result.error.message,
                            errorLevel = result.error.errorLevel
                        )
                    }
            }

            else -> {
                // Results that are not Norvator errors carry no status code, API message or error
                // level, so only the label is passed.
                result.getNotificationLabel()
                    ?.let {
                        showNotification(it)
                    }
            }
        }
    }

    protected suspend fun showAuthResponse(result: AuthenticationResponse) {
        // A missing label falls back to the generic error key, so a notification is always shown.
        showNotification(
            label = result.label ?: "sg.ui.error.something.wrong",
            statusCode = result.statusCode,
            formatArgs = result.labelParams,
            apiMessage = result.message,
        )
    }

    protected suspend fun handleAuthenticationError(result: AuthenticationResponse) {
        showOSD(
            label = result.label ?: "sg.ui.error.something.wrong",
            statusCode = result.statusCode,
            formatArgs = result.labelParams,
            apiMessage = result.message,
        )
        // The finish event is emitted after the OSD and the queue error, and carries the label,
        // which may be null.
        emitFinishEvent(AuthenticationFinishResult.Error(result.label))
    }

    protected suspend fun showNotification(
        label: String,
        statusCode: String? = null,
        formatArgs: List<String>? = null,
        apiMessage: String? = null,
        errorLevel: ErrorLevel? = null,
    ) {
        // The app-message event gets the translated text without the code, while the notification
        // flow gets the code-aware translation. A null status code is passed on as an empty
        // string, and a null translation becomes an empty notification.
        _appMessageEvent.emit(AppMessageEvent(statusCode, translateAsync(label, formatArgs.orEmpty())))
        _notification.emit(translateWithErrorCodeAsync(label, statusCode.orEmpty(), formatArgs.orEmpty()).orEmpty())
        // The queued error title is translated without formatArgs.
        messageQueue.sendError(
            code = statusCode,
            message = apiMessage,
            title = translate(label),
            context = MessageQueryContext.API,
            errorLevel = errorLevel,
        )
    }

    protected suspend fun showOSD(
        label: String,
        title: String? = null,
        statusCode: String? = null,
        formatArgs: List<String>? = null,
        apiMessage: String? = null,
    ) {
        // Unlike showNotification, this method hands the OSD the raw label and format args, and it
        // sends no error level to the queue.
        _appMessageEvent.emit(AppMessageEvent(statusCode, translateAsync(label, formatArgs.orEmpty())))
        _notificationOSD.emit(
            OSDData(
                label = label,
                title = title,
                code = statusCode,
                formatArgs = formatArgs,
                apiMessage = apiMessage,
                context = MessageQueryContext.API,
            )
        )
        messageQueue.sendError(
            code = statusCode,
            message = apiMessage,
            title = translate(label),
            context = MessageQueryContext.API,
        )
    }

    /**
     * Attempts to log in. It is called
     * - on retry, after [awaitBackoff] has finished
     * - by [removeDeviceAndLogIn] after a device from a dialog was chosen for removal
     *
     * @param deviceToRemove - removes device from the device list
     */
    protected suspend fun logIn(
        ssoTokenStrategy: SSOTokenStrategy,
        sessionProperties: SessionProperties?,
        deviceToRemove: String? = null,
    ) {
        // deviceToRemove is forwarded so the repository can drop that device as part of this
        // login.
        val result = logInUseCase.loginWithSsoToken(
            ssoTokenStrategy,
            sessionProperties,
            deviceToRemove = deviceToRemove
        )

        if (result is SuccessResult) {
            onLoginSucceeded()
            emitFinishEvent(AuthenticationFinishResult.Success())
            // A null demo flag counts as not demo, so that login is tracked.
            val demo = result.data.demo == true
            if (!demo) analytics.trackLoginStateChanged(true)
            return
        }
        // Norvator errors can lead to a device-removal dialog or a retry. Any other failure only
        // shows its notification label.
        if (result is NorvatorErrorResult) {
            // The token strategy and session are passed on so that a retry can repeat this same
            // login.
            handleNorvatorError(result, ssoTokenStrategy, sessionProperties)
            return
        }
        // Non-Norvator failures only show their label through the else branch of
        // handleResultError.
        handleResultError(result)
    }

    /**
     * Call when user wants to logout another device ("removes" the device from the list)
     */
    fun removeDeviceAndLogIn(deviceToRemove: String) {
        viewModelScope.launch {
            // Progress is switched on before the stored token is read, so the early exit below
            // must switch it off again.
            _showProgress.emit(true)
            // Without a stored token no login is attempted; the UI gets an Error finish event with
            // no label.
            val token = sharedPrefs.getSsoToken() ?: run {
                _showProgress.emit(false)
                emitFinishEvent(AuthenticationFinishResult.Error())
                return@launch
            }
            // The session comes from the merged provision model and is null when that model is
            // missing.
            logIn(buildSsoTokenStrategy(token), provisionRepository.getMergedProvisionModel()?.session, deviceToRemove)
            // Cleared once logIn returns, whatever its result. A retry launched later from the
            // retry event does not toggle progress.
            _showProgress.emit(false)
        }
    }

    fun sendEvent(name: String, params: Map<String, String>? = null) {
        // Each event goes to both the zenvoto helper and the analytics tracker.
        zenvotoHelper.sendEvent(name, params)
        analytics.trackEvent(name, params)
    }

    /** The text of an error label, with its status code where there is one. */
    suspend fun translateError(label: String, errorCode: String?, formatArgs: List<Any?>): String? =
        errorCode?.let { translateWithErrorCodeAsync(label, it, formatArgs) } ?: translateAsync(label, formatArgs)

    /**
     * Suspending wrapper over the delegated translateKeyAsync.
     */
    suspend fun translateKey(key: String): String = translateKeyAsync(key)
}
