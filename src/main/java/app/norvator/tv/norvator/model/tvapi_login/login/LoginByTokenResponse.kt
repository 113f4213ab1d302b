package app.norvator.tv.norvator.model.tvapi_login.login

/** Answer of the LoginByToken function: the SSO token to log in with. */
data class LoginByTokenResponse(
    val ssoToken: String?
)
