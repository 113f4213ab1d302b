package app.norvator.tv.norvator.model.tvapi_login.action

/** How an authentication flow ended. */
sealed class AuthenticationFinishResult {
    class Success : AuthenticationFinishResult()

    class Error(val label: String? = null) : AuthenticationFinishResult()

    /** The session was ended; messageKey is the translation key of the message to show first. */
    class LogOut(val messageKey: String? = null) : AuthenticationFinishResult()
}
