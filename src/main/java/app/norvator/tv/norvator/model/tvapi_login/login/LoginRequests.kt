package app.norvator.tv.norvator.model.tvapi_login.login

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

/** First request of the log-in function. */
data class FirstLoginRequest(
    val provisionData: String,
    val deviceInfo: DeviceInfo,
    val loginRequestData: String?
)

/** Next request of a log-in in progress: the step's ticket and the user's input by key. */
data class ProceedLoginRequest(
    val ticket: String,
    val input: Map<String, Any?>
)

data class LoginByTokenRequest(
    val token: String,
    val deviceInfo: DeviceInfo,
    val cpesUrl: String?
)

/** Outcome of logging in with the stored token. */
sealed class LoginResult

/** shouldAutoLogin comes from the member selection: when true, the member picker opens after log-in. */
data class LoginSuccess(val shouldAutoLogin: Boolean) : LoginResult() {
    val pickMember: Boolean get() = shouldAutoLogin
}

object LoginError : LoginResult()
