/*
 * Builds the login view model for a SavedStateHandle, choosing the subclass from the session
 * provision held by the ConsentManager. When isM7SsoType() is true for that provision, an
 * AuthViewModel is created; otherwise, including when there is no provision, a LoginViewModel3 is
 * made. Both receive the same dependencies in the same argument order, with the handle placed
 * after the ZenvotoHelper.
 */
package app.login.viewmodel

import androidx.lifecycle.SavedStateHandle
import api.ConsentManager
import app.auth.xml.isM7SsoType
import app.base2.BackoffEvent
import app.zenvoto.ZenvotoHelper
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.di3.TranslationService
import app.auth.LogoutHandler
import app.auth.LoginService
import app.auth.SsoAuthService
import app.auth.SsoLoginRepository
import app.validation.FormValidator
import app.viewmodel.ViewModelCreator

class LoginViewModelFactory(
    private val provisionRepository: ConsentManager,
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
    private val logInUseCase: SsoLoginRepository,
    private val authenticator: LoginService,
    private val m7Authenticator: SsoAuthService,
    private val inputValidator: FormValidator,
    private val logOutUseCase: LogoutHandler,
    private val zenvotoHelper: ZenvotoHelper,
    private val backoffEvent: BackoffEvent,
    private val messageQueue: NotificationSocket
) : ViewModelCreator<LoginViewModel2> {

    override fun createViewModel(handle: SavedStateHandle): LoginViewModel2 {
        // Read on each call, so the choice follows the provision at the moment the view model is
        // created.
        val provision = provisionRepository.getSessionProvision()
        // The == true check sends a null provision to the else branch.
        return if (provision?.isM7SsoType() == true) AuthViewModel(
            provisionRepository,
            sharedPrefs,
            translator,
            logInUseCase,
            authenticator,
            logOutUseCase,
            m7Authenticator,
            inputValidator,
            zenvotoHelper,
            handle,
            backoffEvent,
            messageQueue
        ) else LoginViewModel3(
            provisionRepository,
            sharedPrefs,
            translator,
            logInUseCase,
            authenticator,
            logOutUseCase,
            m7Authenticator,
            inputValidator,
            zenvotoHelper,
            handle,
            backoffEvent,
            messageQueue
        )
    }
}
