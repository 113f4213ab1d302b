/*
 * A sign-in view model that runs an SSO login, registration or password-recovery flow on top of
 * LoginViewModel2. setFunction loads the provision, stores the matching authentication item and
 * function, and then dispatches. Login builds a response from the translated recover link.
 * Register and Recover emit a web page URL. proceedWithInput reads that stored item, sends the
 * escaped username and password as a SOAP request, and turns a successful reply's token into an
 * M7SSOToken strategy for logIn. handleAuthResult later restarts as Login after Recover or
 * Register, or applies a Proceed response to the form.
 */
package app.login.viewmodel

import android.util.Log

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import app.auth.LoginService
import app.auth.SsoLoginRepository
import app.auth.LogoutHandler
import app.auth.SsoAuthService
import app.auth.xml.buildLoginResponse
import app.auth.xml.buildSoapAuthRequest
import app.auth.xml.getAuthenticationFunctions
import app.base2.BackoffEvent
import app.zenvoto.ZenvotoHelper
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import api.ConsentManager
import app.norvator.tv.norvator.model.login.UrlData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponseState
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.di3.TranslationService
import app.validation.FormValidator
import kotlinx.coroutines.launch
import org.apache.commons.text.StringEscapeUtils

/**
 * All constructor dependencies are passed straight to LoginViewModel2, which this class extends.
 */
@Suppress("LongParameterList")
class AuthViewModel(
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
    /**
     * Null until setFunction finds the function in the provision's map; while null,
     * proceedWithInput does nothing.
     */
    private var authItem: AuthenticationFunctionItem? = null
    /**
     * Read by handleAuthResult to tell a recover or register reply apart from a login reply.
     */
    var authenticationFunction: AuthenticationFunction? = null
    override val currentFunction: AuthenticationFunction? get() = authenticationFunction
    override val currentField: String? get() = userName
    private val userName: String? = null

    override fun onLoginSucceeded() {
    }

    override fun setFunction(function: AuthenticationFunction) {
        // Progress is shown only while the provision is fetched and the dispatch runs.
        viewModelScope.launch {
            // Stays false when no provision is available, which ends the flow with an error
            var handled = false
            mutableShowProgress.emit(true)
            val provision = getProvision()
            if (provision != null) {
                val authItems = provision.getAuthenticationFunctions()
                // Null when the provision has no function map or no entry for this function.
                authItem = authItems?.get(function)
                authenticationFunction = function
                // The one-argument private overload does the dispatch, not the two-argument
                // override.
                proceedWithFunction(function)
                handled = true
            }
            mutableShowProgress.emit(false)
            // The progress indicator is hidden before the error finish event is emitted.
            if (!handled) {
                emitFinishEvent(AuthenticationFinishResult.Error())
            }
        }
    }

    private suspend fun showSsoFailure() {
        showOSD("sg.ui.error.sso.failed", "sg.ui.signin.title")
    }

    /**
     * Only a null field restarts the flow through setFunction; a non-null field is ignored.
     */
    override suspend fun proceedWithFunction(function: AuthenticationFunction, field: String?) {
        if (field == null) {
            setFunction(function)
        }
    }

    override fun proceedWithInput(force: Boolean) {
        viewModelScope.launch {
            // Returns silently when setFunction has not stored an item or the item has no SSO
            // service.
            val item = authItem ?: return@launch
            val ssoService = item.ssoService ?: return@launch
            val inputs = inputMap
            val login = inputs["username"] ?: ""
            // Escaping keeps the values valid inside the XML body, so "a<b&c" becomes
            // "a&lt;b&amp;c"; a missing input is sent as an empty string.
            val xmlPass = StringEscapeUtils.escapeXml11(inputs["password"] ?: "")
            val xmlLog = StringEscapeUtils.escapeXml11(login)
            val xmlAuthRequest = buildSoapAuthRequest(authItem, xmlLog, xmlPass)
            // Only data that getData does not return as null reaches handleXmlAuth.
            m7Authenticator.authenticate(ssoService, xmlAuthRequest).getData()
                ?.let {
                    handleXmlAuth(it)
                }
        }
    }

    private suspend fun proceedWithFunction(authenticationFunction: AuthenticationFunction) {
        // Login fetches the recover link, and any function without a branch does nothing.
        when (authenticationFunction) {
            AuthenticationFunction.Login -> fetchRecoverLink()
            AuthenticationFunction.Register -> openRegisterPage()
            AuthenticationFunction.Recover -> openRecoverPage()
            else -> {}
        }
    }

    private suspend fun handleXmlAuth(xmlResponse: XmlAuthResponse) {
        val token = xmlResponse.m7sSSOToken
        // A token alone is not enough: the response state must also be SUCCESS, otherwise an OSD
        // with the SSO failure keys is shown.
        if (token == null || xmlResponse.response != XmlAuthResponseState.SUCCESS) {
            showSsoFailure()
            return
        }

        mutableShowProgress.emit(true)
        val ssoTokenStrategy = SSOTokenStrategy.M7SSOToken(token)
        val provision = getProvision()
        // The session is null when no provision is available at this point.
        logIn(ssoTokenStrategy, provision?.session)
        mutableShowProgress.emit(false)
    }

    /**
     * Tokens handed over by the base class are treated as refresh tokens, unlike the M7SSOToken
     * built from a fresh XML reply.
     */
    override fun buildSsoTokenStrategy(token: String): SSOTokenStrategy {
        return SSOTokenStrategy.RefreshToken(token)
    }

    override suspend fun handleAuthResult(result: Result<AuthenticationResponse>) {
        when (result) {
            is SuccessResult<AuthenticationResponse> -> {
                // A success that carries no data is handled as an error.
                val data = result.data ?: let { return handleResultError(result) }
                // After Recover or Register, the session is cleared and setFunction restarts the
                // flow as Login, which fetches the provision again.
                if (authenticationFunction == AuthenticationFunction.Recover || authenticationFunction == AuthenticationFunction.Register) {
                    authenticator.clearSession()
                    setFunction(AuthenticationFunction.Login)
                } else { // login
                    // Only Proceed results are applied; every other result is logged and dropped.
                    if (data.authenticationResult == AuthenticationResult.Proceed) {
                        applyAuthResponse(data)
                    } else {
                        Log.e("AUTHENTICATION RESULT", "unsupported AuthenticationResult")
                    }
                }
            }

            else -> handleResultError(result)
        }
    }

    private fun applyAuthResponse(result: AuthenticationResponse) {
        result.formInputs?.let { inputValidator.setFormInputs(it) }
        mutableProceedResponse.value = result
        // Also stored in the SavedStateHandle under "key_response", so the response can be read
        // back from saved state.
        savedStateHandle["key_response"] = result
    }

    private suspend fun openRecoverPage() {
        openLink(RECOVER, false)
    }

    private suspend fun openRegisterPage() {
        openLink(SIGNUP, true)
    }

    /**
     * When no translation exists for the key, no URL is emitted.
     */
    private suspend fun openLink(linkType: String, finishFragment: Boolean) {
        sharedPrefs.getTranslated(translator, linkType)?.let {
            mutableWebPageUrl.emit(UrlData(it, finishFragment))
        }
    }

    private suspend fun fetchRecoverLink() {
        val link = sharedPrefs.getTranslated(translator, RECOVER)
        // The translated link is wrapped as a login response and sent through handleAuthResult,
        // the same path a server reply takes.
        handleAuthResult(link.buildLoginResponse())
    }

    companion object {
        /**
         * These are translation keys looked up through sharedPrefs, not URLs themselves.
         */
        private const val RECOVER = "forgotPassword"
        private const val SIGNUP = "signup"
    }
}
