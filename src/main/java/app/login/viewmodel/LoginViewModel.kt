/*
 * Supplies the login bottom sheet with its button choices and records which action the user
 * picked. buildButtonModels reads the stored authentication API and the provision's register and
 * signup flags. trackLogAction maps actions to analytics parameters.
 */
package app.login.viewmodel

import androidx.lifecycle.ViewModel
import app.actions.AnalyticsTracker
import app.auth.xml.hasRegisterAuthentication
import app.auth.xml.hasSignupAuthentication
import app.auth.xml.hasSignupOrRegisterAuthentication
import app.login.viewmodel.GenericActionsBottomSheet.ButtonsModel
import app.login.viewmodel.GenericActionsBottomSheet.ButtonsModel.ButtonModel
import app.login.viewmodel.GenericActionsBottomSheet.LogAction
import app.prefs2.UserPreferences
import api.ProvisionRepository
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.ui.AppComponentHolder

class LoginViewModel(
    private val sharedPrefs: UserPreferences,
    private val provisionRepository: ProvisionRepository
) : ViewModel() {

    /**
     * Taken from AppComponentHolder when the view model is constructed, not passed in.
     */
    private val analyticsAgentHelper: AnalyticsTracker =
        AppComponentHolder.getApiComponent()

    /**
     * Both sign-in kinds track "signin", while REGISTER and SIGNUP track "create". SUBMIT and
     * CANCEL track nothing.
     */
    fun trackLogAction(logAction: LogAction) {
        when (logAction) {
            LogAction.SIGN_IN_SAPI,
            LogAction.SIGN_IN_TVAPI -> analyticsAgentHelper.trackParam("signin")
            LogAction.REGISTER,
            LogAction.SIGNUP -> analyticsAgentHelper.trackParam("create")
            else -> {}
        }
    }

    suspend fun buildButtonModels(): ButtonsModel {
        val authApi = sharedPrefs.getAuthenticationApi2()

        // Exhaustive over the two API values, so adding one breaks compilation here.
        val loginLogAction = when (authApi) {
            AuthenticationApi.SAPI -> LogAction.SIGN_IN_SAPI
            AuthenticationApi.TVAPI -> LogAction.SIGN_IN_TVAPI
        }

        val primaryButtonModel = ButtonModel("sg.ui.action.signin", loginLogAction)
        var secondaryButtonModel: ButtonModel? = null

        // Register is checked first, so a provision with both flags yields REGISTER.
        when {
            provisionRepository.fetchProvision().hasRegisterAuthentication ->
                secondaryButtonModel = ButtonModel("sg.ui.action.signup", LogAction.REGISTER)
            provisionRepository.fetchProvision().hasSignupAuthentication ->
                secondaryButtonModel = ButtonModel("sg.ui.action.signup", LogAction.SIGNUP)
        }

        // SAPI always returns sign-in alone, whatever the provision says. Example: TVAPI with
        // register enabled gives a primary signup/REGISTER button and a secondary
        // sign-in/SIGN_IN_TVAPI button.
        return when (authApi) {
            AuthenticationApi.SAPI -> {
                return ButtonsModel(primaryButtonModel, null)
            }
            AuthenticationApi.TVAPI -> {
                // This is a further fetchProvision call after those above, so each build can fetch
                // the provision up to three times.
                val hasSignupAuth = provisionRepository.fetchProvision().hasSignupOrRegisterAuthentication

                // The signup button takes the primary place, sign-in moves to secondary
                if (hasSignupAuth && secondaryButtonModel != null) {
                    ButtonsModel(secondaryButtonModel, primaryButtonModel)
                } else {
                    ButtonsModel(primaryButtonModel, null)
                }
            }
        }
    }
}
