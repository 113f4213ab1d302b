/*
 * Holds the shared state of a login form view model: subclasses supply the steps for input,
 * functions and results, while this base keeps the endpoint and ticket in the SavedStateHandle,
 * exposes read-only flows over its mutable ones, and counts down to the stored resend time. On
 * creation it loads the progress banner from the session provision, restores any saved response or
 * function, and forwards every validation map from the FormValidator into the validation flow.
 * When restoring, a saved response takes precedence over a saved function.
 */
package app.login.viewmodel

import app.actions.getEmailRegex
import app.actions.getPhoneRegex
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.norvator.tv.norvator.model.login.UrlData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import app.base2.BackoffEvent
import app.base2.NetworkResultMapper
import app.zenvoto.ZenvotoHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import landing.LoginViewModel
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.di3.TranslationService
import app.auth.LogoutHandler
import app.auth.LoginService
import app.auth.SsoAuthService
import app.auth.SsoLoginRepository
import app.validation.FormValidator
import viewmodel.SavedStateDelegates

abstract class LoginViewModel2(
    protected val inputValidator: FormValidator,
    protected val savedStateHandle: SavedStateHandle,
    provisionRepository: ConsentManager,
    logInUseCase: SsoLoginRepository,
    protected val authenticator: LoginService,
    protected val logOutUseCase: LogoutHandler,
    protected val m7Authenticator: SsoAuthService,
    sharedPrefs: UserPreferences,
    translator: TranslationService,
    zenvotoHelper: ZenvotoHelper,
    backoffEvent: BackoffEvent,
    messageQueue: NotificationSocket
) : LoginViewModel(provisionRepository, logInUseCase, sharedPrefs, translator, zenvotoHelper, backoffEvent, messageQueue) {
    companion object

    /**
     * Holds the running countdown, so a new start can cancel the previous one rather than run two
     * loops writing the same timer value.
     */
    protected var timerJob: Job? = null
    // Both values are kept in the saved state handle
    protected var endpoint: String by SavedStateDelegates.stringState(savedStateHandle, "")
    protected var ticket: String by SavedStateDelegates.stringState(savedStateHandle, "")

    /**
     * Starts at null, and proceedResponse drops nulls, so collectors only see a response once one
     * has been set.
     */
    protected val mutableProceedResponse = MutableStateFlow<AuthenticationResponse?>(null)
    /**
     * Has no replay, so a validation map emitted while nothing collects is lost.
     */
    protected val mutableValidation = MutableSharedFlow<Map<String, List<ValidationMessage>>?>()
    /**
     * -1 means no countdown has run yet; startTimer writes the positive seconds left and finally
     * 0.
     */
    protected val mutableTimer = MutableStateFlow(-1L)
    protected val mutableShowSmartCardInfo = MutableSharedFlow<Unit>()
    /**
     * replay = 1 keeps the last URL, so a collector that subscribes later still receives it.
     */
    protected val mutableWebPageUrl = MutableSharedFlow<UrlData>(replay = 1)

    abstract val currentFunction: AuthenticationFunction?
    abstract val currentField: String?

    val proceedResponse: Flow<AuthenticationResponse> = mutableProceedResponse.filterNotNull()
    val canProceed = inputValidator.canProceed
    val validation: Flow<Map<String, List<ValidationMessage>>?> = mutableValidation
    val timer: Flow<Long> = mutableTimer
    val showSmartCardInfo: Flow<Unit> = mutableShowSmartCardInfo
    val webPageUrl: Flow<UrlData> = mutableWebPageUrl
    val inputMap: Map<String, String> get() = inputValidator.getNotBlankValues()

    init {
        viewModelScope.launch {
            // Without a provision the banner is left unchanged.
            val provision = getProvision() ?: return@launch
            mutableBanner.value = provision.system?.parameters?.progressImage?.let {
                translator.translateKeyAsync(it)
            }
        }
        // restoreSavedState launches its own coroutine, so it does not wait for the banner lookup
        // above.
        restoreSavedState()
        inputValidator.validation
            .onEach { mutableValidation.emit(it) }
            .launchIn(viewModelScope)
    }

    // Resumes a pending response or function kept in the saved state
    fun restoreSavedState(
        handle: SavedStateHandle = savedStateHandle
    ): Job = viewModelScope.launch {
        handle.get<AuthenticationResponse>("key_response")?.apply {
            // A saved response wins: it is wrapped as a success result and handed to
            // handleAuthResult, and the saved function is then skipped.
            handleAuthResult(NetworkResultMapper.toSuccessResult(this))
            return@launch
        }
        handle.get<AuthenticationFunction>("key_function")?.apply {
            // Nothing to restore if the saved function is already the current one
            if (currentFunction == this) return@launch

            // The field may be absent and is then passed on as null.
            val field = handle.get<String>("key_field")
            proceedWithFunction(this, field)
        }
    }

    abstract fun proceedWithInput(force: Boolean = false)
    fun updateInput(key: String, value: String, singleInput: Boolean = false) {
        inputValidator.updateInput(key, value, singleInput)
    }
    abstract fun setFunction(function: AuthenticationFunction)
    abstract suspend fun proceedWithFunction(function: AuthenticationFunction, field: String?)
    abstract suspend fun handleAuthResult(result: Result<AuthenticationResponse>)

    /**
     * The checks run in order, so a name containing both parts gets _adjust; a null name or no
     * match gives null.
     */
    fun adjustEventSuffix(eventBase: String?): String? = when {
        eventBase?.contains("login_forgot_pass") == true -> "_adjust"
        eventBase?.contains("create_account") == true -> "_adjust_mobile"
        else -> null
    }

    /**
     * The phone pattern is tried first, so an input matching both patterns is classified as phone.
     */
    fun classifyInput(input: String?): String? = when {
        input?.matches(getPhoneRegex()) == true -> "phone"
        input?.matches(getEmailRegex()) == true -> "mail"
        else -> null
    }

    /**
     * Uses only the first non-blank value in the map's iteration order; an empty map gives null.
     */
    fun getInputType() = classifyInput(inputMap.values.firstOrNull())

    /**
     * The form is shown again: the one-time-password countdown goes on from the stored resend
     * time.
     */
    fun onResumed() {
        startTimer()
    }

    /** Counts the seconds down to the stored resend time, one a second, ending at 0. */
    protected fun startTimer() {
        // Cancelling first makes repeated onResumed calls restart the countdown instead of
        // stacking loops.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Example: a resend time 4500 ms ahead gives 4 by integer division, so the flow shows
            // 4, 3, 2, 1 and then 0; a resend time already past gives 0 or less, and 0 is written
            // at once.
            var left = (sharedPrefs.getResendTime() - System.currentTimeMillis()) / 1000
            while (left > 0) {
                mutableTimer.value = left
                delay(1000)
                left--
            }
            mutableTimer.value = 0
        }
    }
}
