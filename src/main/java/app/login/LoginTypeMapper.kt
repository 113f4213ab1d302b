/*
 * Maps each login type both to translated button text and to the activity class that performs that
 * login. Both methods use exhaustive when expressions, so adding a LoginType value fails to
 * compile until both mappings cover it.
 */
package app.login

import app.di3.TranslationService
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity

class LoginTypeMapper(private val translator: TranslationService) : LoginTypeLabels {

    override fun getLabel(type: LoginType): String {
        // Each type has its own translation key, and the result passes through orEmpty so the
        // method always returns a non-null String.
        return when (type) {
            LoginType.DIGIT_LOGIN -> translator.translate("sg.ui.action.login.pairing")
            LoginType.PASS_LOGIN -> translator.translate("sg.ui.action.login.loginpass")
            LoginType.SMS -> translator.translate("sg.ui.signin.sms.long")
            LoginType.SSO -> translator.translate("sg.ui.sso.button.login")
        }.orEmpty()
    }

    /**
     * The returned class is the activity to start for the chosen login type.
     */
    fun getActivityClass(type: LoginType): Class<*> {
        return when (type) {
            LoginType.SSO -> SSOLoginActivity::class.java
            LoginType.SMS -> SmsLoginMsisdnActivity::class.java
            LoginType.PASS_LOGIN -> PassLoginActivity::class.java
            LoginType.DIGIT_LOGIN -> DigitLoginActivity::class.java
        }
    }
}
