/*
 * Runs a landing screen: on creation it fetches the session provision, publishes a LandingModel of
 * authentication functions and session properties, and sets a translated welcome banner. Demo
 * logins go through authenticator, and a Success or Proceed result with an SSO token is handed to
 * the inherited logIn. Failures go to the inherited error handlers. The progress flag is raised
 * and lowered around login and translation loading.
 */
package landing

import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.auth.DemoLoginApi
import app.auth.SsoLoginRepository
import app.auth.xml.createSsoTokenStrategy
import app.auth.xml.getTvapiSsoAuthenticator
import app.auth.xml.hasSignupOrRegisterItems
import app.base2.BackoffEvent
import app.di3.TranslationService
import app.zenvoto.ZenvotoHelper
import app.language.LanguageSettings
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.landing.LandingModel
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.translations.StringFlowDelegate
import app.translations.TranslationsLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LandingViewModel(
        provisionRepository: ConsentManager,
        sharedPrefs: UserPreferences,
        translator: TranslationService,
        logInUseCase: SsoLoginRepository,
        private val authenticator: DemoLoginApi,
        private val langHelper: LanguageSettings,
        private val translationsUseCase: TranslationsLoader,
        val newTranslationsEvent: StringFlowDelegate,
        zenvotoHelper: ZenvotoHelper,
        backoffEvent: BackoffEvent,
        messageQueue: NotificationSocket
) : LoginViewModel(
        provisionRepository,
        logInUseCase,
        sharedPrefs,
        translator,
        zenvotoHelper,
        backoffEvent,
        messageQueue
) {

    private val _model: MutableStateFlow<LandingModel> = MutableStateFlow(LandingModel())
    val languagesModel: Flow<LanguagesModel> = langHelper.getModel()
    val model: Flow<LandingModel> = _model

    /**
     * Reads _model.value at call time, so before the init fetch publishes a model it sees the
     * default LandingModel. An empty function list, or one without signup or register items, gives
     * the sign-in key.
     */
    suspend fun getAuthActionKey() = with(_model.value) {
        if (authenticationFunctions.isEmpty() || !authenticationFunctions.hasSignupOrRegisterItems()) {
            translateArrayAsync("sg.ui.action.signin")
        } else {
            translateArrayAsync("sg.ui.action.signup")
        }
    }

    suspend fun getSignUpLabel(): String? {
        return translateArrayAsync("sg.ui.signup.signin")
    }

    suspend fun getSignInLabel(): String? {
        return translateArrayAsync("sg.ui.action.signin")
    }

    /**
     * A null username returns at once, without touching the progress flag.
     */
    fun login(username: String?, sessionProperties: SessionProperties) {
        if (username == null) return

        viewModelScope.launch {
            mutableShowProgress.emit(true)

            // Any result other than SuccessResult, and a SuccessResult whose data is null, both go
            // to handleResultError.
            when (val result = authenticator.requestDemoLogin(username, sessionProperties.provisionData)) {
                is SuccessResult -> {
                    val data = result.data

                    if (data == null) {
                        handleResultError(result)
                    } else when (data.authenticationResult) {
                        // Proceed and Success both continue with the SSO token, while Invalid,
                        // Error and Fatal go to handleAuthenticationError. Any other result does
                        // nothing beyond clearing progress.
                        AuthenticationResult.Proceed,
                        AuthenticationResult.Success -> loginWithSsoToken(data, sessionProperties)

                        AuthenticationResult.Invalid,
                        AuthenticationResult.Error,
                        AuthenticationResult.Fatal -> handleAuthenticationError(data)

                        else -> {}
                    }
                }
                else -> handleResultError(result)
            }

            mutableShowProgress.emit(false)
        }
    }

    /**
     * The language is switched only when loading the translations gives a non-null model. The
     * launched Job is returned.
     */
    fun loadTranslations(langCode: String) = viewModelScope.launch {
        mutableShowProgress.emit(true)
        val languagesModel = translationsUseCase.loadTranslations(langCode)
        if (languagesModel != null) {
            langHelper.setLanguage(langCode, true)
        }

        mutableShowProgress.emit(false)
    }

    private suspend fun loginWithSsoToken(data: AuthenticationResponse, sessionProperties: SessionProperties) {
        // Without a token the login stops silently, and the caller still clears progress
        // afterwards.
        val ssoToken = data.ssoToken ?: return
        logIn(SSOTokenStrategy.SSOToken(ssoToken), sessionProperties)
    }

    /**
     * Builds the strategy from the session provision that provisionRepository holds now.
     */
    override fun buildSsoTokenStrategy(token: String): SSOTokenStrategy {
        return provisionRepository.getSessionProvision().createSsoTokenStrategy(token)
    }

    /**
     * A successful login turns autoplay on in the shared preferences.
     */
    override fun onLoginSucceeded() {
        sharedPrefs.setAutoPlay(true)
    }

    private fun updateLandingModel(provision: Provision) {
        val provider = provision.getTvapiSsoAuthenticator()
        // Throws IllegalArgumentException inside the init coroutine if the provision has no such
        // authenticator or its functions are null.
        val authenticationFunctions = requireNotNull(provider?.authenticationFunctions)

        _model.value = LandingModel(
                authenticationFunctions = authenticationFunctions,
                sessionProperties = provision.session ?: SessionProperties(null, null)
        )
    }

    init {
        viewModelScope.launch {
            // A null provision leaves the default model and the banner as they are.
            provisionRepository.fetchProvision()?.also { provision ->
                updateLandingModel(provision)
                // The banner becomes null when there is no welcome image, and otherwise holds the
                // translation of that key.
                mutableBanner.value = provision.system?.parameters?.welcomeImage?.let {
                    translator.translateKeyAsync(it)
                }
            }
        }
    }
}
