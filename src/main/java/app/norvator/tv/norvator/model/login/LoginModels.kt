package app.norvator.tv.norvator.model.login

import java.io.Serializable

/** The IDX pairing challenge answer; error is set (for example "invalid_grant") when it failed. */
data class PairHash(
    val id: String?,
    val error: String?,
    /** With error "toomany": the devices already paired, one of which the user may replace. */
    val devices: List<app.norvator.tv.norvator.model.logged_device.LoggedDevice>? = null,
    val secret: String? = null
) : Serializable

/** The SSO token that the IDX capi call returns for this device. */
data class SSOToken(
    val token: String?
)

data class ZenvotoCredentials(
    val applicationId: String,
    val fieldId: Int
)

/** Credentials without an application id can't register with Zenvoto. */
fun ZenvotoCredentials.isEmpty(): Boolean = applicationId.isBlank()

/** A web page to open; finish tells whether the log-in screen closes afterwards. */
data class UrlData(
    val url: String,
    val finish: Boolean
)

/** Body of the TV API reverse pairing confirm: the scanned QR data and this device's id. */
data class ReversePairingConfirmParams(
    val data: String,
    val deviceId: String?
)

data class ReversePairingConfirmResponse(
    val deviceId: String?
)
