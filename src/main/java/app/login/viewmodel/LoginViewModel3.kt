package app.login.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.auth.LoginService
import app.auth.LogoutHandler
import app.auth.SsoAuthService
import app.auth.SsoLoginRepository
import app.auth.xml.createSsoTokenStrategy
import app.auth.xml.getAuthenticationFunctions
import app.base2.BackoffEvent
import app.di3.TranslationService
import app.messagequeue.NotificationSocket
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.prefs2.UserPreferences
import app.validation.FormValidator
import app.zenvoto.ZenvotoHelper
import kotlinx.coroutines.launch

/**
 * The TV API log-in forms: each provisioned function (Login, Register, Recover, Account, ...) is
 * opened at its endpoint and then driven step by step with the ticket of the last response until
 * the server answers Success, with an SSO token for a log-in.
 */
@Suppress("LongParameterList")
class LoginViewModel3(
    provisionRepository: ConsentManager,
    sharedPrefs: UserPreferences,
    translator: TranslationService,
    logInUseCase: SsoLoginRepository,
    authenticator: LoginService,
    logOutUseCase: LogoutHandler,
    m7Authenticator: SsoAuthService,
    inputValidator: FormValidator,
    zenvotoHelper: ZenvotoHelper,
    savedStateHandle: SavedStateHandle,
    backoffEvent: BackoffEvent,
    messageQueue: NotificationSocket
) : LoginViewModel2(
    inputValidator,
    savedStateHandle,
    provisionRepository,
    logInUseCase,
    authenticator,
    logOutUseCase,
    m7Authenticator,
    sharedPrefs,
    translator,
    zenvotoHelper,
    backoffEvent,
    messageQueue
) {
    // Read from the saved state, so the values are there even while the base class restores it.
    // Null until a function has been opened.
    override val currentFunction: AuthenticationFunction?
        get() = savedStateHandle.get<AuthenticationFunction>(KEY_CURRENT)
    override val currentField: String?
        get() = savedStateHandle.get<String>(KEY_FIELD)

    override fun onLoginSucceeded() {
    }

    override fun buildSsoTokenStrategy(token: String): SSOTokenStrategy =
        provisionRepository.getSessionProvision().createSsoTokenStrategy(token)

    override fun setFunction(function: AuthenticationFunction) {
        savedStateHandle[KEY_FUNCTION] = function
        savedStateHandle.remove<AuthenticationResponse>(KEY_RESPONSE)
        viewModelScope.launch { proceedWithFunction(function, null) }
    }

    /**
     * Opens the function at its provisioned endpoint; a [field] opens the account change of that
     * field. Without a provision or endpoint the flow ends with an error.
     */
    override suspend fun proceedWithFunction(function: AuthenticationFunction, field: String?) {
        mutableShowProgress.emit(true)
        val provision = getProvision()
        val url = provision.getAuthenticationFunctions()?.get(function)?.endpoint
        if (url == null) {
            mutableShowProgress.emit(false)
            emitFinishEvent(AuthenticationFinishResult.Error())
            return
        }
        endpoint = url
        ticket = ""
        savedStateHandle[KEY_CURRENT] = function
        savedStateHandle[KEY_FIELD] = field
        val result = if (field != null) {
            authenticator.changeAccount(url, field)
        } else {
            authenticator.firstLogin(url, provision?.session?.provisionData.orEmpty())
        }
        handleAuthResult(result)
        mutableShowProgress.emit(false)
    }

    /**
     * Sends the form. A registration without a smartcard number first asks the user, unless
     * [force] says the user already agreed.
     */
    override fun proceedWithInput(force: Boolean) {
        viewModelScope.launch {
            if (!force && currentFunction == AuthenticationFunction.Register && inputValidator.isSmartcardBlank()) {
                mutableShowSmartCardInfo.emit(Unit)
                return@launch
            }
            mutableShowProgress.emit(true)
            handleAuthResult(authenticator.proceedLogin(endpoint, ticket, inputMap))
            mutableShowProgress.emit(false)
        }
    }

    override suspend fun handleAuthResult(result: Result<AuthenticationResponse>) {
        val data = (result as? SuccessResult<AuthenticationResponse>)?.data
        if (data == null) {
            handleResultError(result)
            return
        }
        data.ticket?.let { ticket = it }
        when (data.authenticationResult) {
            AuthenticationResult.Proceed -> applyAuthResponse(data)
            AuthenticationResult.Success -> onFunctionSucceeded(data)
            AuthenticationResult.Invalid -> {
                // The form stays; the messages go to their fields and the form message is shown.
                mutableValidation.emit(data.validation?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap())
                data.label?.let { showAuthResponse(data) }
            }
            AuthenticationResult.Error -> showAuthResponse(data)
            AuthenticationResult.Fatal, null -> handleAuthenticationError(data)
        }
    }

    private suspend fun onFunctionSucceeded(data: AuthenticationResponse) {
        savedStateHandle.remove<AuthenticationResponse>(KEY_RESPONSE)
        val token = data.ssoToken
        when {
            token != null -> logIn(buildSsoTokenStrategy(token), getProvision()?.session)
            // A recovered password is used at the log-in form next.
            currentFunction == AuthenticationFunction.Recover -> {
                data.label?.let { showAuthResponse(data) }
                setFunction(AuthenticationFunction.Login)
            }
            else -> emitFinishEvent(AuthenticationFinishResult.Success())
        }
    }

    private fun applyAuthResponse(response: AuthenticationResponse) {
        response.formInputs?.let { inputValidator.setFormInputs(it) }
        mutableProceedResponse.value = response
        // Kept in the saved state, so the step survives recreation of the process.
        savedStateHandle[KEY_RESPONSE] = response
        if (response.renderType == RenderType.Otp) {
            // A new code may be asked for once the countdown has run out.
            if (sharedPrefs.getResendTime() <= System.currentTimeMillis()) {
                sharedPrefs.setResendTime(System.currentTimeMillis() + RESEND_DELAY_MILLIS)
            }
            startTimer()
        }
    }

    companion object {
        private const val KEY_FUNCTION = "key_function"
        private const val KEY_RESPONSE = "key_response"
        private const val KEY_CURRENT = "key_current_function"
        private const val KEY_FIELD = "key_field"
        private const val RESEND_DELAY_MILLIS = 60_000L
    }
}
