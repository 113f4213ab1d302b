package app.norvator.tv.norvator.model.login.reverpairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult

/** Body of the provisioned ReversePairingConfirm function. */
data class ReversePairingConfirmTVAPIParams(
    val brandId: String?,
    val deviceKey: String?,
    val pin: String?
)

/** The pairing result, with the error texts to show when it failed. */
data class ReversePairingConfirmTVAPIResponse(
    val pairingResult: AuthenticationResult?,
    val label: String?,
    val message: String?,
    val userCode: String?
)
