/*
 * Sorts a reverse-pairing confirmation into error or success by its pairingResult. A result
 * outside both sets makes both checks return false.
 */
package app.norvator.tv.norvator.model.login.reverpairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult

fun ReversePairingConfirmTVAPIResponse.isErrorResponse(): Boolean =
    pairingResult == AuthenticationResult.Error ||
            pairingResult == AuthenticationResult.Fatal ||
            pairingResult == AuthenticationResult.Invalid

/**
 * Proceed counts as success alongside Success.
 */
fun ReversePairingConfirmTVAPIResponse.isSuccessResponse(): Boolean =
    pairingResult == AuthenticationResult.Success || pairingResult == AuthenticationResult.Proceed
