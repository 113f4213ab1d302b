package app.norvator.tv.norvator.model.tvapi.provision.auth

/** The reply of the SOAP AuthenticateSSOUser call. */
data class XmlAuthResponse(
    val userToken: String?,
    val result: XmlAuthResponseState?,
    val message: String?
) {
    /** The M7 SSO token of the user. */
    val m7sSSOToken: String? get() = userToken

    val response: XmlAuthResponseState? get() = result
}

enum class XmlAuthResponseState {
    SUCCESS,
    FAILURE
}

/** "Success" (any case) is SUCCESS; any other result is FAILURE. */
fun String.parseXmlAuthResponseState(): XmlAuthResponseState =
    if (equals("success", ignoreCase = true)) XmlAuthResponseState.SUCCESS else XmlAuthResponseState.FAILURE
